/*
 * Opens the about page from the advanced options and checks its four items, then fires its
 * open-link command and waits for the platform request for the link's own text; Back returns to
 * the advanced options.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;

import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class AboutTest {

    @Test
    public void aboutShowsTheSuiteAndOpensTheHomePage() throws Exception {
        CopiagendaApplication midlet = Phone.start("contacts.vcf");
        // Item 2 of the main menu opens the advanced options and item 3 there opens about, as the
        // view type checked at the end bears out.
        Phone.select(Phone.await(midlet, MainView.class), 2);
        Phone.select(Phone.await(midlet, MainView.class), 3);

        InformationView about = Phone.await(midlet, InformationView.class);
        assertEquals(InformationView.ABOUT, about.iType);
        assertEquals("Lordalin", ((StringItem) about.get(0)).getText());
        assertEquals("CopiAgenda", ((StringItem) about.get(1)).getText());
        assertEquals("1.25", ((StringItem) about.get(2)).getText());
        StringItem link = (StringItem) about.get(3);
        // The open-link command is private, so reflection fetches it to call commandAction the way
        // a key press would.
        Field open = InformationView.class.getDeclaredField("iOpenLinkCmd");
        open.setAccessible(true);
        about.commandAction((Command) open.get(about), link);
        Phone.awaitPlatformRequest(link.getText());

        Phone.press(midlet, "backCommand");
        assertEquals(MainView.ADVANCED_OPTIONS_VIEW, Phone.await(midlet, MainView.class).iViewType);
    }
}

/*
 * Starts with contacts.vcf and checks the main menu's type, title, first and help entries, and
 * last-sync line before any sync.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.copiagenda.ui.MainMenuItem;
import com.lordalin.copiagenda.ui.MainView;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheMainMenuWithItsFourEntries() throws Exception {
        CopiagendaApplication midlet = Phone.start("contacts.vcf");
        MainView menu = Phone.await(midlet, MainView.class);

        assertEquals(MainView.MAIN_MENU_VIEW, menu.iViewType);
        assertEquals("CopiAgenda", menu.getTitle());
        // Five items: the four menu entries, then the last-sync StringItem at position 4.
        assertEquals(5, menu.size());
        assertEquals("Copy contacts", ((MainMenuItem) menu.get(0)).getLabelText());
        assertEquals("Help", ((MainMenuItem) menu.get(3)).getLabelText());
        StringItem lastSync = (StringItem) menu.get(4);
        assertTrue(lastSync.getLabel().contains("Last synchronized:"));
        // With no sync done yet, the line reads "Not synchronized" with a three-space indent.
        assertEquals("   Not synchronized", lastSync.getText());
    }
}

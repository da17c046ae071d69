/*
 * Opens the help from the main menu, checks the help text, then goes back to the main menu with
 * the back command.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpShowsItsTextAndBackReturnsToTheMenu() throws Exception {
        CopiagendaApplication midlet = Phone.start("contacts.vcf");
        // The entry with index 3 opens the help, shown as an InformationView of type HELP.
        Phone.select(Phone.await(midlet, MainView.class), 3);

        InformationView help = Phone.await(midlet, InformationView.class);
        assertEquals(InformationView.HELP, help.iType);
        String text = ((StringItem) help.get(0)).getText();
        assertTrue(text.startsWith("Copy contacts: keeps a copy"));
        // The help text joins its sections with newlines, so the copy section's last word,
        // "server.", comes right before the restore section.
        assertTrue(text.contains("server.\nRestore contacts:"));
        // Phone.press looks up the command by this field name on the MIDlet and gives it on the
        // current screen.
        Phone.press(midlet, "backCommand");
        assertEquals(MainView.MAIN_MENU_VIEW, Phone.await(midlet, MainView.class).iViewType);
    }
}

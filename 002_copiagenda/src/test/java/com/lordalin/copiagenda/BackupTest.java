package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import stubs.server.SyncServer;

public class BackupTest {

    @Test
    public void backupPutsThePhonesContactsOnTheServerAndStatusCountsThem() throws Exception {
        SyncServer server = Phone.server("125");
        CopiagendaApplication midlet = Phone.start(Phone.jad(server), "contacts.vcf");
        // First use: the legal notice, whose Accept registers the SIM and copies.
        Phone.select(Phone.await(midlet, MainView.class), 0);
        assertEquals(InformationView.LEGAL_NOTICE, Phone.await(midlet, InformationView.class).iType);
        Phone.press(midlet, "acceptCommand");
        assertEquals("Your contacts have been copied.", Phone.awaitAlert(midlet, ConfirmationView.INFORMATION).getString());
        assertEquals(2, server.contacts(Phone.USER).size());
        assertTrue(server.contacts(Phone.USER).get(0).contains("FN:Ana Garcia"));

        // Status, in the advanced options: the first copy added both contacts on the server.
        Phone.press(midlet, "continueCommand");
        assertEquals("Added: 2\nUpdated: 0\nRemoved: 0\n|Added: 0\nUpdated: 0\nRemoved: 0\n", Phone.status(midlet));

        // Later copies ask for confirmation, and a one-way copy (202) is what the last-sync line names.
        Phone.select(Phone.await(midlet, MainView.class), 0);
        Phone.awaitAlert(midlet, ConfirmationView.BACKUP_WARNING);
        Phone.press(midlet, "continueCommand");
        Phone.awaitAlert(midlet, ConfirmationView.INFORMATION);
        Phone.press(midlet, "continueCommand");
        MainView menu = Phone.await(midlet, MainView.class);
        assertEquals(MainView.MAIN_MENU_VIEW, menu.iViewType);
        StringItem lastSync = (StringItem) menu.get(menu.size() - 1);
        assertTrue(lastSync.getLabel(), lastSync.getLabel().contains("(copy)"));
        assertTrue(lastSync.getText().matches("   \\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d"));
    }
}

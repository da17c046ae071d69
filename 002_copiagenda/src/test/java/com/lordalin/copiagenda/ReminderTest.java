/*
 * Checks the reminder shown at start after enough contacts changed since the last sync. A first
 * copy sets the sync baseline, three contacts are added directly to the phone's PIM list, and the
 * MIDlet is exited and started again. Its record stores are file-backed, so the register survives
 * the restart. The reminder's Synchronize command then leads through the two-way warning to a
 * finished sync.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

import org.junit.Test;

import stubs.server.SyncServer;

public class ReminderTest {

    @Test
    public void enoughChangesSinceTheLastSyncShowTheReminderAtTheNextStart() throws Exception {
        // A fresh home directory under target, so the file-backed stores and the emulated file
        // system start empty.
        System.setProperty("user.home", Files.createTempDirectory(new File("target").toPath(), "home").toString());
        SyncServer server = Phone.server("125");
        // Replaces the ReminderTrigger line in the JAD so that three changes are enough to trigger
        // the reminder.
        File jad = Phone.jad(server, "ReminderTrigger: 3");
        // The "file" record stores, instead of the memory ones, are what Phone.restart reopens.
        CopiagendaApplication midlet = Phone.start(jad, "contacts.vcf", "file");

        // Entry 0 copies the contacts; the first time, the legal notice comes first and is
        // accepted.
        Phone.select(Phone.await(midlet, MainView.class), 0);
        Phone.await(midlet, InformationView.class);
        Phone.press(midlet, "acceptCommand");
        Phone.awaitAlert(midlet, ConfirmationView.INFORMATION);

        // Three contacts added on the phone, then the phone restarts CopiAgenda.
        ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        for (int i = 0; i < 3; i++) {
            String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:New " + i + "\r\nEND:VCARD\r\n";
            list.importContact((Contact) PIM.getInstance().fromSerialFormat(
                    new ByteArrayInputStream(card.getBytes("UTF-8")), "UTF-8")[0]).commit();
        }
        midlet.exitMIDlet();
        // Phone.restart clears the Locale and LogViewer singletons before launching again.
        midlet = Phone.restart(jad);

        InformationView reminder = Phone.await(midlet, InformationView.class);
        assertEquals(InformationView.REMINDER, reminder.iType);
        assertEquals("CopiAgenda", reminder.getTitle());

        // Its Synchronize command runs a two-way sync (the SIM is registered, so the confirmation).
        Phone.press(midlet, "synchronizeCmd");
        Phone.awaitAlert(midlet, ConfirmationView.BIDIRECTIONAL_WARNING);
        Phone.press(midlet, "continueCommand");
        Phone.awaitAlert(midlet, ConfirmationView.INFORMATION);
        // Five contacts: the two from contacts.vcf copied earlier plus the three added here.
        assertEquals(5, server.contacts(Phone.USER).size());
        Phone.press(midlet, "continueCommand");
        MainView menu = Phone.await(midlet, MainView.class);
        // After the sync, the last menu item's label names the kind of sync.
        assertTrue(menu.get(menu.size() - 1).getLabel().contains("(synchronization)"));
    }
}

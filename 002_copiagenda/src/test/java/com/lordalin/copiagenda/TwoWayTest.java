/*
 * Runs three two-way syncs against a stub server. The first merges the two phone contacts with one
 * server contact. The second carries a contact added on the phone up to the server and a number
 * changed on the server down to the phone. The third finds no changes and leaves both sides as
 * they are. The status counts after each later sync show which side received what.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;

import java.io.ByteArrayInputStream;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;

import org.junit.Test;

import stubs.server.SyncServer;

public class TwoWayTest {

    /**
     * A card for one contact with the mobile number left as %s, so the server copy can be replaced
     * with a new number.
     */
    private static final String EVA = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Ruiz;Eva\r\nFN:Eva Ruiz\r\nTEL;CELL:%s\r\nEND:VCARD\r\n";

    @Test
    public void twoWaySyncMergesAChangeFromEachSide() throws Exception {
        SyncServer server = Phone.server("125");
        // The returned id is kept so the server's copy of this contact can be replaced later.
        String eva = server.addContact(Phone.USER, String.format(EVA, "+34600000001"));
        CopiagendaApplication midlet = Phone.start(Phone.jad(server), "contacts.vcf");

        // Two phone contacts plus one server contact give three on each side.
        sync(midlet, true);
        assertEquals(3, server.contacts(Phone.USER).size());
        assertEquals(3, count(Phone.book(), "BEGIN:VCARD"));

        // A contact added on the phone and a number changed on the server.
        ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        PIMItem[] marta = PIM.getInstance().fromSerialFormat(new ByteArrayInputStream(
                "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Gil;Marta\r\nFN:Marta Gil\r\nEND:VCARD\r\n".getBytes("UTF-8")), "UTF-8");
        list.importContact((Contact) marta[0]).commit();
        // Replaces the contact's card on the server, changing its number from the one ending in 1
        // to the one ending in 2.
        server.replaceContact(Phone.USER, eva, String.format(EVA, "+34600000002"));

        sync(midlet, false);
        // The phone's new contact is added on the server: three plus one gives four.
        assertEquals(4, server.contacts(Phone.USER).size());
        assertTrue(server.contacts(Phone.USER).toString().contains("FN:Marta Gil"));
        String book = Phone.book();
        assertEquals(4, count(book, "BEGIN:VCARD"));
        assertTrue(book.contains("+34600000002"));
        // The server's new number replaced the old one on the phone instead of both being kept.
        assertTrue(!book.contains("+34600000001"));
        // Server side: one contact added, Marta. Phone side: one contact updated, Eva.
        assertEquals("Added: 1\nUpdated: 0\nRemoved: 0\n|Added: 0\nUpdated: 1\nRemoved: 0\n", Phone.status(midlet));

        // Nothing changed since: the next sync sends nothing and keeps the server's edit.
        sync(midlet, false);
        assertEquals("Added: 0\nUpdated: 0\nRemoved: 0\n|Added: 0\nUpdated: 0\nRemoved: 0\n", Phone.status(midlet));
        assertTrue(server.contacts(Phone.USER).toString().contains("+34600000002"));
        assertEquals(book, Phone.book());
    }

    /** Two-way sync from the advanced options, through the legal notice the first time. */
    private static void sync(CopiagendaApplication aMidlet, boolean aFirst) throws Exception {
        Phone.select(Phone.await(aMidlet, MainView.class), 2);
        Phone.select(Phone.await(aMidlet, MainView.class), 0);
        if (aFirst) {
            Phone.await(aMidlet, InformationView.class);
            Phone.press(aMidlet, "acceptCommand");
        } else {
            Phone.awaitAlert(aMidlet, ConfirmationView.BIDIRECTIONAL_WARNING);
            Phone.press(aMidlet, "continueCommand");
        }
        assertEquals("Synchronization complete.", Phone.awaitAlert(aMidlet, ConfirmationView.INFORMATION).getString());
        Phone.press(aMidlet, "continueCommand");
    }

    /**
     * A negative limit keeps trailing empty parts, so a match at the end still counts. For
     * example, "aXbX" split on "X" gives "a", "b" and "", and three minus one is two.
     */
    private static int count(String aText, String aPart) {
        return aText.split(aPart, -1).length - 1;
    }
}

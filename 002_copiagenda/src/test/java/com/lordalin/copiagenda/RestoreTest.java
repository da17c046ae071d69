/*
 * Restores contacts from a stub server into a phone that starts with no contacts file. The first
 * restore goes through the legal notice and brings in both server contacts. After one of them is
 * removed on the server, the second restore goes through the restore warning and takes that
 * contact off the phone. The status view then counts the removal on the phone side.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;

import java.util.concurrent.Callable;

import org.junit.Test;

import stubs.server.SyncServer;

public class RestoreTest {

    @Test
    public void restoreBringsTheServersContactsIntoAnEmptyPhone() throws Exception {
        SyncServer server = Phone.server("125");
        server.addContact(Phone.USER, "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Ruiz;Eva\r\nFN:Eva Ruiz\r\nTEL;CELL:+34600999888\r\nEND:VCARD\r\n");
        // addContact returns the contact's id on the server, kept so the contact can be removed
        // later.
        String pablo = server.addContact(Phone.USER, "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Sanz;Pablo\r\nFN:Pablo Sanz\r\nEND:VCARD\r\n");
        final CopiagendaApplication midlet = Phone.start(Phone.jad(server), null);

        // With an empty book the restore entry comes first.
        Phone.select(Phone.await(midlet, MainView.class), 1);
        // On the first restore, the legal notice is shown and must be accepted.
        Phone.await(midlet, InformationView.class);
        Phone.press(midlet, "acceptCommand");
        assertEquals("Your contacts have been restored.", Phone.awaitAlert(midlet, ConfirmationView.INFORMATION).getString());

        String book = Phone.book();
        // Two cards give three parts when split on "BEGIN:VCARD": the empty text before the first
        // card, then one part per card. Three minus one is two.
        assertEquals(2, book.split("BEGIN:VCARD").length - 1);
        assertTrue(book.contains("FN:Eva Ruiz\r\nTEL;CELL:+34600999888"));
        assertTrue(book.contains("FN:Pablo Sanz"));
        // The menu's count of contacts is taken once the result shows.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return midlet.getItemCount() == 1;
            }
        });

        // A contact removed on the server leaves the phone on the next restore; the other stays.
        Phone.press(midlet, "continueCommand");
        server.removeContact(Phone.USER, pablo);
        Phone.select(Phone.await(midlet, MainView.class), 1);
        // Once the legal notice has been accepted, a restore asks for confirmation with the
        // restore warning instead.
        Phone.awaitAlert(midlet, ConfirmationView.RESTORE_WARNING);
        Phone.press(midlet, "continueCommand");
        assertEquals("Your contacts have been restored.", Phone.awaitAlert(midlet, ConfirmationView.INFORMATION).getString());
        Phone.press(midlet, "continueCommand");
        book = Phone.book();
        assertEquals(1, book.split("BEGIN:VCARD").length - 1);
        assertTrue(book.contains("FN:Eva Ruiz"));
        // The status gives the server counts and then the phone counts, split by "|". The server
        // side has nothing, and the phone side has one contact removed.
        assertEquals("Added: 0\nUpdated: 0\nRemoved: 0\n|Added: 0\nUpdated: 0\nRemoved: 1\n", Phone.status(midlet));
    }
}

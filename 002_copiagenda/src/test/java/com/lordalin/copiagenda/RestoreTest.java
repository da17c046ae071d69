package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;

import org.junit.Test;

import stubs.server.SyncServer;

public class RestoreTest {

    @Test
    public void restoreBringsTheServersContactsIntoAnEmptyPhone() throws Exception {
        SyncServer server = Phone.server("125");
        server.addContact(Phone.USER, "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Ruiz;Eva\r\nFN:Eva Ruiz\r\nTEL;CELL:+34600999888\r\nEND:VCARD\r\n");
        server.addContact(Phone.USER, "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Sanz;Pablo\r\nFN:Pablo Sanz\r\nEND:VCARD\r\n");
        CopiagendaApplication midlet = Phone.start(Phone.jad(server), null);

        // With an empty book the restore entry comes first.
        Phone.select(Phone.await(midlet, MainView.class), 1);
        Phone.await(midlet, InformationView.class);
        Phone.press(midlet, "acceptCommand");
        assertEquals("Your contacts have been restored.", Phone.awaitAlert(midlet, ConfirmationView.INFORMATION).getString());

        String book = Phone.book();
        assertEquals(2, book.split("BEGIN:VCARD").length - 1);
        assertTrue(book.contains("FN:Eva Ruiz\r\nTEL;CELL:+34600999888"));
        assertTrue(book.contains("FN:Pablo Sanz"));
        assertEquals(1, midlet.getItemCount());
    }
}

/*
 * Gives the JAD a wrong password and checks that accepting the legal notice for a copy ends in the
 * sync error alert, with nothing stored on the server.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;

import org.junit.Test;

import stubs.server.SyncServer;

public class SyncErrorTest {

    @Test
    public void aWrongPasswordEndsInTheSyncErrorAlert() throws Exception {
        SyncServer server = Phone.server("125");
        // Replaces the JAD's passWord line; the stub server only knows the test user's password
        // "secret".
        CopiagendaApplication midlet = Phone.start(Phone.jad(server, "passWord: wrong"), "contacts.vcf");

        Phone.select(Phone.await(midlet, MainView.class), 0);
        Phone.await(midlet, InformationView.class);
        Phone.press(midlet, "acceptCommand");
        assertEquals("An error occurred during synchronization.",
                Phone.awaitAlert(midlet, ConfirmationView.ERROR).getString());
        // The failed login leaves the server without any of the phone's contacts.
        assertEquals(0, server.contacts(Phone.USER).size());
    }
}

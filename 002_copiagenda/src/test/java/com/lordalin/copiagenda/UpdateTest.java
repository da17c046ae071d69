/*
 * Checks the update offer that comes up on the first main-menu choice when the server reports a
 * newer version. Declining returns to the main view. Accepting asks the platform to open the
 * download link, after which the main view shows again.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.MainView;

import org.junit.Test;

import stubs.server.SyncServer;

public class UpdateTest {

    @Test
    public void aNewerServerVersionOffersTheUpdate() throws Exception {
        SyncServer server = Phone.server("130");
        CopiagendaApplication midlet = Phone.start(Phone.jad(server), "contacts.vcf");

        Phone.select(Phone.await(midlet, MainView.class), 0);
        ConfirmationView offer = Phone.awaitAlert(midlet, ConfirmationView.UPDATE_AVAILABLE);
        assertEquals("Update available", offer.getTitle());
        Phone.press(midlet, "iDontUpdateCommand");
        Phone.await(midlet, MainView.class);

        // Update opens the download link; the platform keeps the MIDlet running, so back to the menu.
        Phone.select(Phone.await(midlet, MainView.class), 0);
        Phone.awaitAlert(midlet, ConfirmationView.UPDATE_AVAILABLE);
        Phone.press(midlet, "iUpdateCommand");
        Phone.awaitPlatformRequest("http://127.0.0.1/copiagenda.jad");
        Phone.await(midlet, MainView.class);
        // Neither answer to the offer sends any contacts: the server still holds none for the
        // user.
        assertEquals(0, server.contacts(Phone.USER).size());
    }
}

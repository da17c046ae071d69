/*
 * Sets an SMS text of "sync" before the MIDlet starts and checks that it goes straight to the
 * legal notice, in two-way sync mode and without building the main menu. It then checks that
 * accepting completes a sync that puts both phone contacts on the server.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;

import org.junit.Test;

import stubs.server.SyncServer;

public class SmsStartTest {

    @Test
    public void aMessageOnTheSmsPortStartsStraightIntoATwoWaySync() throws Exception {
        SyncServer server = Phone.server("125");
        // The property is set before start, so the launch sees the message.
        System.setProperty("sms.text", "sync");
        CopiagendaApplication midlet = Phone.start(Phone.jad(server), "contacts.vcf");

        InformationView notice = Phone.await(midlet, InformationView.class);
        assertEquals(InformationView.LEGAL_NOTICE, notice.iType);
        assertEquals(2, midlet.iSyncMode);
        assertNull(midlet.iMainView);
        Phone.press(midlet, "acceptCommand");
        assertEquals("Synchronization complete.", Phone.awaitAlert(midlet, ConfirmationView.INFORMATION).getString());
        // The two contacts from contacts.vcf end up on the server.
        assertEquals(2, server.contacts(Phone.USER).size());
    }
}

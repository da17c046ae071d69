/*
 * Points the JAD at a local port where nothing listens and checks that copying contacts ends in
 * the error alert, and that continuing returns to the main menu.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.MainView;

import java.net.ServerSocket;

import org.junit.Test;

public class ServerDownTest {

    @Test
    public void noServerMeansNoClientInformation() throws Exception {
        // Binding port 0 gets a free port from the system; closing the socket right away leaves
        // nothing listening on it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        CopiagendaApplication midlet = Phone.start(Phone.jad("http://127.0.0.1:" + port), "contacts.vcf");

        Phone.select(Phone.await(midlet, MainView.class), 0);
        // The client information is asked for before the legal notice would show, so the error
        // comes first.
        assertEquals("Client information not available. Please try again later.",
                Phone.awaitAlert(midlet, ConfirmationView.ERROR).getString());
        Phone.press(midlet, "continueCommand");
        Phone.await(midlet, MainView.class);
    }
}

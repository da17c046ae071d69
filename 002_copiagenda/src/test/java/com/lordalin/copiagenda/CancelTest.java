/*
 * Checks that cancelling during a sync ends in the error alert. A local HTTP proxy stands between
 * the MIDlet and the stub sync server and holds the request whose body starts with SYNC, so the
 * test can press Cancel while the progress view shows and only then let the request through.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;
import com.lordalin.copiagenda.ui.ProgressView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.server.SyncServer;

public class CancelTest {

    /** Holds the sync request between the phone and the server until the test lets it go. */
    private final CountDownLatch iHeld = new CountDownLatch(1);
    /**
     * iHeld tells the test the SYNC request has arrived; this latch is what the proxy waits on
     * before forwarding it.
     */
    private final CountDownLatch iRelease = new CountDownLatch(1);

    @Test
    public void cancelDuringASyncEndsInTheErrorAlert() throws Exception {
        final SyncServer server = Phone.server("125");
        // Port 0 lets the system pick a free port, read back below to put the proxy's address in
        // the JAD.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", new HttpHandler() {
            public void handle(HttpExchange aExchange) {
                forward(aExchange, server.getPort());
            }
        });
        proxy.start();
        CopiagendaApplication midlet = Phone.start(Phone.jad("http://127.0.0.1:" + proxy.getAddress().getPort()), "contacts.vcf");

        Phone.select(Phone.await(midlet, MainView.class), 0);
        Phone.await(midlet, InformationView.class);
        Phone.press(midlet, "acceptCommand");
        // Waits until the proxy holds the SYNC request, so Cancel lands while the sync is still
        // under way.
        iHeld.await(Phone.TIMEOUT, TimeUnit.MILLISECONDS);
        Phone.await(midlet, ProgressView.class);
        Phone.press(midlet, "cancelCommand");
        // Released only after Cancel, so the server's answer reaches a sync that has already been
        // cancelled.
        iRelease.countDown();

        ConfirmationView alert = Phone.awaitAlert(midlet, ConfirmationView.ERROR);
        assertEquals("An error occurred during synchronization.", alert.getString());
        Phone.press(midlet, "continueCommand");
        Phone.await(midlet, MainView.class);
        proxy.stop(0);
    }

    private void forward(HttpExchange aExchange, int aPort) {
        try {
            byte[] body = read(aExchange.getRequestBody());
            // Requests whose body does not start with SYNC pass straight through.
            if (new String(body, "UTF-8").startsWith("SYNC")) {
                iHeld.countDown();
                // Waits at most TIMEOUT for the test, then forwards anyway.
                iRelease.await(Phone.TIMEOUT, TimeUnit.MILLISECONDS);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + aPort
                    + aExchange.getRequestURI()).openConnection();
            connection.setRequestMethod(aExchange.getRequestMethod());
            // Of the request headers, only Authorization is passed on to the server.
            String authorization = aExchange.getRequestHeaders().getFirst("Authorization");
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (body.length > 0) {
                connection.setDoOutput(true);
                connection.getOutputStream().write(body);
            }
            byte[] answer = read(connection.getInputStream());
            // An empty answer sends length 0, which HttpExchange takes as a chunked response of
            // unknown length.
            aExchange.sendResponseHeaders(connection.getResponseCode(), answer.length);
            OutputStream out = aExchange.getResponseBody();
            out.write(answer);
            out.close();
        } catch (Exception e) {
            // Wrapped unchecked because this handle declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream aStream) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int read; (read = aStream.read(chunk)) > 0;) {
            bytes.write(chunk, 0, read);
        }
        return bytes.toByteArray();
    }
}

/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.syncml.spds;

import com.funambol.syncml.client.BaseSyncSource;
import com.funambol.util.SyncListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs a sync of one source against the sync server at SyncConfig.syncUrl, over HTTP with the
 * configured user name and password. The exchange takes three plain-text requests, one command a
 * line, contents in Base64:
 * <pre>
 * alert:  ALERT mode lastAnchor            answer: MODE mode (the server may force a slow sync, 201)
 * sync:   SYNC mode nextAnchor             answer: STATUS key code
 *         ADD key content                          ADD serverId content
 *         REPLACE key content                      REPLACE serverId key content
 *         DELETE key                               DELETE key
 * map:    MAP serverId key                 answer: OK
 * </pre>
 */
public class SyncManager {

    /** The status endSession reports for a sync that went through. */
    private static final int SUCCESS = 128;

    private final SyncConfig iConfig;

    public SyncManager(SyncConfig aConfig) {
        iConfig = aConfig;
    }

    /** Syncs the source in the mode asked for; throws SyncException when the sync fails. */
    public void sync(BaseSyncSource aSource, int aSyncMode) throws SyncException {
        SyncListener listener = aSource.getListener();
        listener.startSession();
        listener.startConnecting();
        String[] answer = post("ALERT " + aSyncMode + " " + aSource.getLastAnchor() + "\n");
        int mode = Integer.parseInt(field(answer[0], "MODE", 1));
        listener.endConnecting(mode);

        if (!listener.startSyncing(mode)) {
            throw new SyncException(SyncException.CANCELLED, "Sync stopped");
        }
        aSource.beginSync(mode);

        StringBuilder request = new StringBuilder("SYNC " + mode + " " + aSource.getNextAnchor() + "\n");
        send(aSource, listener, request);
        String[] reply = post(request.toString());

        Map<String, String> map = new HashMap<String, String>();
        int received = 0;
        for (int i = 0; i < reply.length; i++) {
            received += reply[i].startsWith("STATUS") || reply[i].length() == 0 ? 0 : 1;
        }
        listener.startReceiving(received);
        for (int i = 0; i < reply.length; i++) {
            String[] parts = reply[i].split(" ");
            if (parts[0].equals("STATUS")) {
                aSource.setItemStatus(parts[1], Integer.parseInt(parts[2]));
            } else if (parts[0].equals("ADD")) {
                SyncItem item = item(parts[1], parts[2]);
                if (aSource.addItem(item) < 300) {
                    map.put(parts[1], item.getKey());
                }
                listener.itemReceived(item);
            } else if (parts[0].equals("REPLACE")) {
                SyncItem item = item(parts[2], parts[3]);
                if (aSource.updateItem(item) < 300) {
                    map.put(parts[1], item.getKey());
                }
                listener.itemUpdated(item);
            } else if (parts[0].equals("DELETE")) {
                aSource.deleteItem(parts[1]);
                listener.itemDeleted(parts[1]);
            } else if (parts[0].length() > 0) {
                throw new SyncException(SyncException.SERVER_ERROR, "Unexpected answer: " + reply[i]);
            }
        }
        listener.endReceiving();

        listener.startMapping();
        StringBuilder mapping = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            mapping.append("MAP ").append(entry.getKey()).append(' ').append(entry.getValue()).append('\n');
        }
        post(mapping.toString());
        listener.endMapping();

        aSource.endSync();
        listener.endSyncing();
        listener.endSession(SUCCESS);
    }

    /** Adds the items the source gathered for its sync mode to the request. */
    private void send(BaseSyncSource aSource, SyncListener aListener, StringBuilder aRequest) {
        List<SyncItem> added = new ArrayList<SyncItem>();
        List<SyncItem> replaced = new ArrayList<SyncItem>();
        List<SyncItem> deleted = new ArrayList<SyncItem>();
        for (SyncItem item; (item = aSource.getNextItem()) != null;) {
            added.add(item);
        }
        for (SyncItem item; (item = aSource.getNextNewItem()) != null;) {
            added.add(item);
        }
        for (SyncItem item; (item = aSource.getNextUpdatedItem()) != null;) {
            replaced.add(item);
        }
        for (SyncItem item; (item = aSource.getNextDeletedItem()) != null;) {
            deleted.add(item);
        }
        aListener.startSending(added.size(), replaced.size(), deleted.size());
        for (SyncItem item : added) {
            aRequest.append("ADD ").append(item.getKey()).append(' ').append(encode(item)).append('\n');
            aListener.itemAddSent(item);
        }
        for (SyncItem item : replaced) {
            aRequest.append("REPLACE ").append(item.getKey()).append(' ').append(encode(item)).append('\n');
            aListener.itemReplaceSent(item);
        }
        for (SyncItem item : deleted) {
            aRequest.append("DELETE ").append(item.getKey()).append('\n');
            aListener.itemDeleteSent(item);
        }
        aListener.endSending();
    }

    private static String encode(SyncItem aItem) {
        return Base64.getEncoder().encodeToString(aItem.getContent());
    }

    private static SyncItem item(String aKey, String aContent) {
        SyncItem item = new SyncItem(aKey);
        item.setType("text/x-vcard");
        item.setContent(Base64.getDecoder().decode(aContent));
        return item;
    }

    private static String field(String aLine, String aCommand, int aIndex) {
        String[] parts = aLine.split(" ");
        if (!parts[0].equals(aCommand) || parts.length <= aIndex) {
            throw new SyncException(SyncException.SERVER_ERROR, "Unexpected answer: " + aLine);
        }
        return parts[aIndex];
    }

    /** Posts a request to the server and returns the lines of its answer. */
    private String[] post(String aBody) throws SyncException {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(iConfig.syncUrl, Connector.READ_WRITE, true);
            connection.setRequestMethod(HttpConnection.POST);
            String credentials = iConfig.userName + ":" + iConfig.password;
            connection.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = connection.openOutputStream();
            out.write(aBody.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            if (code == HttpConnection.HTTP_UNAUTHORIZED) {
                throw new SyncException(SyncException.AUTH_ERROR, "Invalid user name or password");
            } else if (code != HttpConnection.HTTP_OK) {
                throw new SyncException(SyncException.SERVER_ERROR, "The server answered " + code);
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int read; (read = in.read(chunk)) > 0;) {
                body.write(chunk, 0, read);
            }
            in.close();
            return body.toString("UTF-8").split("\n");
        } catch (IOException e) {
            throw new SyncException(SyncException.CONNECTION_ERROR, "Cannot reach the server: " + e.getMessage());
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Stand-in for CopiAgenda's sync and download server, which cannot be had here. It keeps each
 * user's contacts as vCards under its own ids, maps them to the phone's keys, and answers the
 * plain-text sync exchange of the SyncManager stand-in (com.funambol.syncml.spds.SyncManager), and
 * serves the version text the client's version check reads. See the README.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncServer {

    /** One user's contacts on the server. */
    private static class Account {
        final String iPassword;
        /** Server id to vCard. */
        final Map<String, String> iItems = new LinkedHashMap<String, String>();
        /** Server id to the phone's key for it. */
        final Map<String, String> iKeys = new HashMap<String, String>();
        /** Ids added or changed on the server since the phone last received its changes. */
        final Set<String> iChanged = new LinkedHashSet<String>();
        /** Phone keys of items removed on the server since the phone last received its changes. */
        final Set<String> iRemovedKeys = new LinkedHashSet<String>();
        /** The anchor of the last sync, or -1 before the first. */
        long iAnchor = -1;
        int iNextId = 1;

        Account(String aPassword) {
            iPassword = aPassword;
        }

        String idOf(String aKey) {
            for (Map.Entry<String, String> entry : iKeys.entrySet()) {
                if (entry.getValue().equals(aKey)) {
                    return entry.getKey();
                }
            }
            return null;
        }
    }

    private final Map<String, Account> iAccounts = new HashMap<String, Account>();
    private final String iVersion;
    private final String iDownloadUrl;
    private final HttpServer iHttp;

    /** A server on 127.0.0.1 and the given port (0 for a free one), offering the given client version. */
    public SyncServer(int aPort, String aVersion, String aDownloadUrl) throws IOException {
        iVersion = aVersion;
        iDownloadUrl = aDownloadUrl;
        iHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", aPort), 0);
        iHttp.createContext("/sync", new HttpHandler() {
            public void handle(HttpExchange aExchange) throws IOException {
                sync(aExchange);
            }
        });
        iHttp.createContext("/version", new HttpHandler() {
            public void handle(HttpExchange aExchange) throws IOException {
                answer(aExchange, 200, "version=" + iVersion + "&&url=" + iDownloadUrl + "&&");
            }
        });
    }

    public void start() {
        iHttp.start();
    }

    public void stop() {
        iHttp.stop(0);
    }

    public int getPort() {
        return iHttp.getAddress().getPort();
    }

    public synchronized void addUser(String aUser, String aPassword) {
        iAccounts.put(aUser, new Account(aPassword));
    }

    /** The user's contacts as vCards. */
    public synchronized List<String> contacts(String aUser) {
        return new ArrayList<String>(iAccounts.get(aUser).iItems.values());
    }

    /** Adds a contact on the server side; returns its id. */
    public synchronized String addContact(String aUser, String aVCard) {
        Account account = iAccounts.get(aUser);
        String id = String.valueOf(account.iNextId++);
        account.iItems.put(id, aVCard);
        account.iChanged.add(id);
        return id;
    }

    /** Changes a contact on the server side. */
    public synchronized void replaceContact(String aUser, String aId, String aVCard) {
        Account account = iAccounts.get(aUser);
        account.iItems.put(aId, aVCard);
        account.iChanged.add(aId);
    }

    /** Removes a contact on the server side. */
    public synchronized void removeContact(String aUser, String aId) {
        Account account = iAccounts.get(aUser);
        account.iItems.remove(aId);
        account.iChanged.remove(aId);
        String key = account.iKeys.remove(aId);
        if (key != null) {
            account.iRemovedKeys.add(key);
        }
    }

    private void sync(HttpExchange aExchange) throws IOException {
        Account account = authenticate(aExchange.getRequestHeaders().getFirst("Authorization"));
        if (account == null) {
            answer(aExchange, 401, "Unauthorized");
            return;
        }
        String[] request = read(aExchange.getRequestBody()).split("\n");
        String reply;
        synchronized (this) {
            String[] first = request[0].split(" ");
            if (first[0].equals("ALERT")) {
                int mode = Integer.parseInt(first[1]);
                boolean incremental = mode == 200 || mode == 202 || mode == 204;
                reply = "MODE " + (incremental && Long.parseLong(first[2]) != account.iAnchor ? 201 : mode) + "\n";
            } else if (first[0].equals("SYNC")) {
                reply = sync(account, Integer.parseInt(first[1]), request);
                account.iAnchor = Long.parseLong(first[2]);
            } else {
                for (String line : request) {
                    String[] parts = line.split(" ");
                    if (parts[0].equals("MAP")) {
                        account.iKeys.put(parts[1], parts[2]);
                    }
                }
                reply = "OK\n";
            }
        }
        answer(aExchange, 200, reply);
    }

    /** Applies what the phone sent in the given mode; returns the statuses and the server's items. */
    private String sync(Account aAccount, int aMode, String[] aRequest) {
        StringBuilder reply = new StringBuilder();
        boolean slow = aMode == 201;
        if (slow) {
            aAccount.iKeys.clear();
            aAccount.iRemovedKeys.clear();
        }
        for (int i = 1; i < aRequest.length; i++) {
            String[] parts = aRequest[i].split(" ");
            String key = parts.length > 1 ? parts[1] : null;
            String id = key == null ? null : aAccount.idOf(key);
            int status = 200;
            if (parts[0].equals("ADD") || parts[0].equals("REPLACE")) {
                String vcard = new String(Base64.getDecoder().decode(parts[2]), StandardCharsets.UTF_8);
                if (slow && (id = match(aAccount, vcard)) != null) {
                    status = 418;
                } else if (id == null) {
                    id = String.valueOf(aAccount.iNextId++);
                    status = 201;
                }
                aAccount.iItems.put(id, vcard);
                aAccount.iKeys.put(id, key);
                aAccount.iChanged.remove(id);
            } else if (parts[0].equals("DELETE")) {
                if (id != null) {
                    aAccount.iItems.remove(id);
                    aAccount.iKeys.remove(id);
                    aAccount.iChanged.remove(id);
                }
            } else {
                continue;
            }
            reply.append("STATUS ").append(key).append(' ').append(status).append('\n');
        }
        if (aMode == 202) {
            return reply.toString();
        }
        Set<String> send = slow ? aAccount.iItems.keySet() : aAccount.iChanged;
        for (String id : send) {
            String content = Base64.getEncoder().encodeToString(
                    aAccount.iItems.get(id).getBytes(StandardCharsets.UTF_8));
            String key = aAccount.iKeys.get(id);
            if (key == null) {
                reply.append("ADD ").append(id).append(' ').append(content).append('\n');
            } else if (!slow) {
                reply.append("REPLACE ").append(id).append(' ').append(key).append(' ').append(content).append('\n');
            }
        }
        for (String key : aAccount.iRemovedKeys) {
            reply.append("DELETE ").append(key).append('\n');
        }
        aAccount.iChanged.clear();
        aAccount.iRemovedKeys.clear();
        return reply.toString();
    }

    /** In a slow sync, the id of an unmapped server item with the same content, or null. */
    private static String match(Account aAccount, String aVCard) {
        String wanted = normalize(aVCard);
        for (Map.Entry<String, String> entry : aAccount.iItems.entrySet()) {
            if (!aAccount.iKeys.containsKey(entry.getKey()) && normalize(entry.getValue()).equals(wanted)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The vCard's property lines without its UID and VERSION, for comparing contents. */
    private static String normalize(String aVCard) {
        StringBuilder lines = new StringBuilder();
        for (String line : aVCard.split("\r?\n")) {
            String upper = line.trim().toUpperCase();
            if (!upper.startsWith("UID") && !upper.startsWith("VERSION") && upper.length() > 0) {
                lines.append(line.trim()).append('\n');
            }
        }
        return lines.toString();
    }

    private synchronized Account authenticate(String aHeader) {
        if (aHeader == null || !aHeader.startsWith("Basic ")) {
            return null;
        }
        String credentials = new String(Base64.getDecoder().decode(aHeader.substring(6)), StandardCharsets.UTF_8);
        int colon = credentials.indexOf(':');
        Account account = colon < 0 ? null : iAccounts.get(credentials.substring(0, colon));
        return account != null && account.iPassword.equals(credentials.substring(colon + 1)) ? account : null;
    }

    private static String read(InputStream aStream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int read; (read = aStream.read(chunk)) > 0;) {
            bytes.write(chunk, 0, read);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange aExchange, int aStatus, String aBody) throws IOException {
        byte[] body = aBody.getBytes(StandardCharsets.UTF_8);
        aExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        aExchange.sendResponseHeaders(aStatus, body.length);
        OutputStream out = aExchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Starts a server: PORT VERSION DOWNLOAD_URL USER:PASSWORD [CONTACTS.vcf]. The vCard file gives
     * the user's starting contacts on the server.
     */
    public static void main(String[] aArgs) throws IOException {
        if (aArgs.length < 4) {
            System.err.println("usage: SyncServer PORT VERSION DOWNLOAD_URL USER:PASSWORD [CONTACTS.vcf]");
            System.exit(2);
        }
        SyncServer server = new SyncServer(Integer.parseInt(aArgs[0]), aArgs[1], aArgs[2]);
        String user = aArgs[3].substring(0, aArgs[3].indexOf(':'));
        server.addUser(user, aArgs[3].substring(aArgs[3].indexOf(':') + 1));
        if (aArgs.length > 4) {
            String text = new String(Files.readAllBytes(Paths.get(aArgs[4])), StandardCharsets.UTF_8);
            for (String card : text.split("(?<=END:VCARD)\\s*")) {
                if (card.trim().length() > 0) {
                    server.addContact(user, card.trim() + "\r\n");
                }
            }
        }
        server.start();
        System.out.println("Sync server on http://127.0.0.1:" + server.getPort());
    }
}

/*
 * Stand-in for the phone's SMS (JSR 120) connections and its push registry, which MicroEmulator does
 * not provide: messages wait in an inbox per port until a MIDlet receives them, the push registry
 * lists the connections with messages waiting, and alarms are recorded. See the README.
 */
package stubs.phone;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;
import org.microemu.microedition.io.PushRegistryDelegate;

public class PhoneServices implements PushRegistryDelegate, ConnectorDelegate {

    private static PhoneServices sInstance;

    /** Messages waiting, by connection address such as "sms://:5000". */
    private final Map<String, LinkedList<Message>> iInbox = new HashMap<String, LinkedList<Message>>();
    /** The next start each MIDlet class asked for. */
    private final Map<String, Long> iAlarms = new HashMap<String, Long>();

    /** Installs the services into MicroEmulator, once; must run before the emulator starts. */
    public static synchronized PhoneServices install() {
        if (sInstance == null) {
            sInstance = new PhoneServices();
            ImplFactory.register(PushRegistryDelegate.class, sInstance);
            ImplFactory.registerGCF("sms", sInstance);
        }
        return sInstance;
    }

    /** Delivers a message to the phone, as the network does, on the given port. */
    public synchronized void deliver(int aPort, Message aMessage) {
        String address = "sms://:" + aPort;
        if (!iInbox.containsKey(address)) {
            iInbox.put(address, new LinkedList<Message>());
        }
        iInbox.get(address).add(aMessage);
        notifyAll();
    }

    /** Waits for the next message on the address and takes it. */
    synchronized Message receive(String aAddress, SmsConnection aConnection) throws IOException {
        while (iInbox.get(aAddress) == null || iInbox.get(aAddress).isEmpty()) {
            if (aConnection.isClosed()) {
                throw new IOException("The connection is closed");
            }
            try {
                wait(100);
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }
        return iInbox.get(aAddress).removeFirst();
    }

    /** The connections with a message waiting (CopiAgenda asks only for those). */
    public synchronized String[] listConnections(boolean aAvailable) {
        List<String> connections = new ArrayList<String>();
        for (Map.Entry<String, LinkedList<Message>> entry : iInbox.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                connections.add(entry.getKey());
            }
        }
        return connections.toArray(new String[connections.size()]);
    }

    /** The push registry's other members, which nothing here calls: nothing is registered. */
    public void registerConnection(String aConnection, String aMidlet, String aFilter) throws IOException {
        throw new IOException("Push connections are not registered here");
    }

    public boolean unregisterConnection(String aConnection) {
        return false;
    }

    public String getMIDlet(String aConnection) {
        return null;
    }

    public String getFilter(String aConnection) {
        return null;
    }

    /** Records the MIDlet's next start; returns the one it replaces, 0 when none. */
    public synchronized long registerAlarm(String aMidlet, long aTime) throws ConnectionNotFoundException {
        Long previous = iAlarms.put(aMidlet, aTime);
        return previous == null ? 0 : previous.longValue();
    }

    public Connection open(String aName) throws IOException {
        if (!aName.startsWith("sms://:")) {
            throw new ConnectionNotFoundException("Only server connections such as sms://:5000 are served: " + aName);
        }
        return new SmsConnection(this, aName);
    }

    public Connection open(String aName, int aMode) throws IOException {
        return open(aName);
    }

    public Connection open(String aName, int aMode, boolean aTimeouts) throws IOException {
        return open(aName);
    }

    public DataInputStream openDataInputStream(String aName) throws IOException {
        throw new IOException("An SMS connection has no streams");
    }

    public DataOutputStream openDataOutputStream(String aName) throws IOException {
        throw new IOException("An SMS connection has no streams");
    }

    public InputStream openInputStream(String aName) throws IOException {
        throw new IOException("An SMS connection has no streams");
    }

    public OutputStream openOutputStream(String aName) throws IOException {
        throw new IOException("An SMS connection has no streams");
    }
}

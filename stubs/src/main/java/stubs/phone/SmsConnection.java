/*
 * Stand-in for the phone's SMS (JSR 120) connections: a server connection such as "sms://:5000"
 * that receives the messages delivered to its port. See PhoneServices and the README.
 */
package stubs.phone;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

class SmsConnection implements MessageConnection {

    private final PhoneServices iPhone;
    private final String iAddress;
    private volatile boolean iClosed;

    SmsConnection(PhoneServices aPhone, String aAddress) {
        iPhone = aPhone;
        iAddress = aAddress;
    }

    public Message receive() throws IOException {
        if (iClosed) {
            throw new IOException("The connection is closed");
        }
        return iPhone.receive(iAddress, this);
    }

    /** Messages are taken with receive; this stand-in tells no listener of them. */
    public void setMessageListener(MessageListener aListener) throws IOException {
        if (iClosed) {
            throw new IOException("The connection is closed");
        }
    }

    public void close() {
        iClosed = true;
    }

    boolean isClosed() {
        return iClosed;
    }
}

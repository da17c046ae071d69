/*
 * Stand-in for the phone's JSR 120 wireless messaging API (javax.wireless.messaging), which no
 * registry serves. Only the members CopiAgenda calls; see the README's list of stand-ins.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection that receives messages, such as "sms://:5000". */
public interface MessageConnection extends Connection {

    /** Waits for the next message and returns it. */
    Message receive() throws IOException;

    /** Registers the listener told of arriving messages, or none with null. */
    void setMessageListener(MessageListener aListener) throws IOException;
}

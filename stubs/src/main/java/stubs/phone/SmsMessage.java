/*
 * Stand-in for the phone's SMS (JSR 120) messages: a text or binary message as the network delivers
 * it to the phone. See PhoneServices and the README.
 */
package stubs.phone;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.TextMessage;

public final class SmsMessage {

    private SmsMessage() {
    }

    public static TextMessage text(final String aText) {
        return new TextMessage() {
            public String toString() {
                return aText;
            }
        };
    }

    public static BinaryMessage binary(final byte[] aData) {
        return new BinaryMessage() {
            public String toString() {
                return aData.length + " bytes";
            }
        };
    }
}

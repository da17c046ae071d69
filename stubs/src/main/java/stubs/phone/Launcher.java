/*
 * Stand-in for the phone around MicroEmulator: installs the SMS connections and push registry of
 * PhoneServices, delivers the message the system properties give as waiting on the SMS port (as the
 * network would), points fileconn.dir.photos at MicroEmulator's file system when it is not set, then
 * starts MicroEmulator's window, or with --headless no window.
 *
 *   Launcher [--headless] MICROEMULATOR_ARGUMENTS...
 *   -Dsms.text=TEXT or -Dsms.binary=BASE64: a text or binary message waiting; -Dsms.port=PORT (5000)
 */
package stubs.phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.microemu.app.Headless;
import org.microemu.app.Main;

public class Launcher {

    private Launcher() {
    }

    public static void main(String[] aArgs) {
        PhoneServices phone = PhoneServices.install();
        if (System.getProperty("fileconn.dir.photos") == null) {
            System.setProperty("fileconn.dir.photos", "file:///c/");
        }
        int port = Integer.parseInt(System.getProperty("sms.port", "5000"));
        String text = System.getProperty("sms.text", "");
        String data = System.getProperty("sms.binary", "");
        if (text.length() > 0) {
            phone.deliver(port, SmsMessage.text(text));
        }
        if (data.length() > 0) {
            phone.deliver(port, SmsMessage.binary(Base64.getDecoder().decode(data)));
        }
        List<String> emulator = new ArrayList<String>(Arrays.asList(aArgs));
        boolean headless = emulator.remove("--headless");
        String[] rest = emulator.toArray(new String[emulator.size()]);
        if (headless) {
            Headless.main(rest);
        } else {
            Main.main(rest);
        }
    }
}

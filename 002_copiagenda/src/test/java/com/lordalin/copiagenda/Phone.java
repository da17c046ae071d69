package com.lordalin.copiagenda;

import java.io.File;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CopiAgenda in MicroEmulator, headless and in this JVM, as its JAD describes it, and
 * waits on what it shows. Each test class runs in a JVM of its own, so the MIDlet starts once.
 */
final class Phone {

    static final long TIMEOUT = 20000;

    private Phone() {
    }

    /** Starts the MIDlet; aContacts names the vCard file the address book starts with, or null. */
    static CopiagendaApplication start(File aJad, String aContacts) throws Exception {
        System.setProperty("microedition.locale", System.getProperty("microedition.locale", "en"));
        if (aContacts != null) {
            System.setProperty("pim.contacts", new File("src/test/resources", aContacts).getPath());
        }
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
                "--propertiesjad", aJad.getAbsolutePath(), CopiagendaApplication.class.getName() });
        return (CopiagendaApplication) MIDletBridge.getCurrentMIDlet();
    }

    static CopiagendaApplication start(String aContacts) throws Exception {
        return start(new File("target/copiagenda.jad"), aContacts);
    }

    /** Waits until the MIDlet shows a screen of the given class, and returns it. */
    static <T extends Displayable> T await(CopiagendaApplication aMidlet, final Class<T> aScreen) throws Exception {
        final Display display = Display.getDisplay(aMidlet);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return aScreen.isInstance(display.getCurrent());
            }
        });
        return aScreen.cast(display.getCurrent());
    }

    static void waitFor(Callable<Boolean> aCondition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!aCondition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}

package com.lordalin.copiagenda;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.LogViewer;
import com.lordalin.copiagenda.ui.MainMenuItem;
import com.lordalin.copiagenda.ui.MainView;
import com.lordalin.copiagenda.ui.RegisterView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;

import org.microemu.MIDletBridge;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

import stubs.phone.Launcher;
import stubs.server.SyncServer;

/**
 * Starts CopiAgenda in MicroEmulator, headless and in this JVM, as its JAD describes it, waits on
 * what it shows and gives its commands. Each test class runs in a JVM of its own.
 */
final class Phone {

    static final long TIMEOUT = 20000;
    static final String USER = "user";
    static final String PASSWORD = "secret";
    /** What MicroEmulator logged, such as the URLs the MIDlet asked the platform to open. */
    static final List<String> LOG = new CopyOnWriteArrayList<String>();

    private Phone() {
    }

    /**
     * Starts the MIDlet through the phone's launcher; aContacts names the vCard file the address
     * book starts with, or null.
     */
    static CopiagendaApplication start(File aJad, String aContacts, String aRms) throws Exception {
        System.setProperty("microedition.locale", System.getProperty("microedition.locale", "en"));
        if (aContacts != null) {
            System.setProperty("pim.contacts", new File("src/test/resources", aContacts).getPath());
        }
        String[] args = { "--headless", "--appclassloader", "system", "--rms", aRms, "--impl",
                "org.microemu.cldc.file.FileSystem", "--propertiesjad", aJad.getAbsolutePath(),
                CopiagendaApplication.class.getName() };
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent aEvent) {
                LOG.add(aEvent.getMessage());
            }
        });
        Launcher.main(args);
        return (CopiagendaApplication) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Starts the MIDlet again after it exited, with the phone's file record stores. Its classes stay
     * loaded in this JVM, so it starts without the singletons of the last run.
     */
    static CopiagendaApplication restart(File aJad) throws Exception {
        for (Class<?> singleton : new Class<?>[] { Locale.class, LogViewer.class }) {
            Field instance = singleton.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return start(aJad, null, "file");
    }

    static CopiagendaApplication start(File aJad, String aContacts) throws Exception {
        return start(aJad, aContacts, "memory");
    }

    static CopiagendaApplication start(String aContacts) throws Exception {
        return start(new File("target/copiagenda.jad"), aContacts);
    }

    /** A running sync server on a free port with the test user, offering the given client version. */
    static SyncServer server(String aVersion) throws Exception {
        SyncServer server = new SyncServer(0, aVersion, "http://127.0.0.1/copiagenda.jad");
        server.addUser(USER, PASSWORD);
        server.start();
        return server;
    }

    /** A copy of the suite's JAD whose addresses point at aBaseUrl, with "name: value" lines replaced. */
    static File jad(String aBaseUrl, String... aProperties) throws Exception {
        String text = new String(Files.readAllBytes(new File("target/copiagenda.jad").toPath()), StandardCharsets.UTF_8);
        text = text.replace("http://127.0.0.1:8765", aBaseUrl);
        for (String property : aProperties) {
            String name = property.substring(0, property.indexOf(':') + 1);
            text = text.replaceAll("(?m)^" + name + ".*$", property);
        }
        File jad = File.createTempFile("copiagenda", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return jad;
    }

    static File jad(SyncServer aServer, String... aProperties) throws Exception {
        return jad("http://127.0.0.1:" + aServer.getPort(), aProperties);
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

    /** Waits until the MIDlet shows its confirmation alert of the given type, and returns it. */
    static ConfirmationView awaitAlert(CopiagendaApplication aMidlet, final int aType) throws Exception {
        final Display display = Display.getDisplay(aMidlet);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Displayable current = display.getCurrent();
                return current instanceof ConfirmationView && ((ConfirmationView) current).iType == aType;
            }
        });
        return (ConfirmationView) display.getCurrent();
    }

    static void waitFor(Callable<Boolean> aCondition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!aCondition.call()) {
            if (System.currentTimeMillis() > end) {
                Displayable current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
                throw new AssertionError("Timed out waiting; showing " + current + (current instanceof ConfirmationView
                        ? " type " + ((ConfirmationView) current).iType + ": " + ((ConfirmationView) current).getString() : ""));
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the MIDlet asked the platform to open the URL. */
    static void awaitPlatformRequest(final String aUrl) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (String message : LOG) {
                    if (message.endsWith("MIDlet requests that the device handle the following URL: " + aUrl)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** The phone's address book, as vCards one after the other. */
    static String book() throws Exception {
        StringBuilder book = new StringBuilder();
        Enumeration items = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE).items();
        while (items.hasMoreElements()) {
            ByteArrayOutputStream card = new ByteArrayOutputStream();
            PIM.getInstance().toSerialFormat((PIMItem) items.nextElement(), card, "UTF-8", "VCARD/2.1");
            book.append(card.toString("UTF-8"));
        }
        return book.toString();
    }

    /** The status view's server and phone counts, from the advanced options and back to the main menu. */
    static String status(CopiagendaApplication aMidlet) throws Exception {
        select(await(aMidlet, MainView.class), 2);
        select(await(aMidlet, MainView.class), 1);
        RegisterView status = await(aMidlet, RegisterView.class);
        String counts = ((StringItem) status.get(1)).getText() + "|" + ((StringItem) status.get(2)).getText();
        press(aMidlet, "backCommand");
        await(aMidlet, MainView.class);
        press(aMidlet, "backCommand");
        return counts;
    }

    /** Selects the menu entry with the given index, as its select command does. */
    static void select(MainView aMenu, int aIndex) throws Exception {
        for (int i = 0; i < aMenu.size(); i++) {
            Item item = aMenu.get(i);
            if (item instanceof MainMenuItem && ((MainMenuItem) item).iIndex == aIndex) {
                aMenu.commandAction(null, item);
                settle();
                return;
            }
        }
        throw new AssertionError("No menu entry " + aIndex);
    }

    /** Gives the MIDlet's command held in the named field, on what it shows now. */
    static void press(CopiagendaApplication aMidlet, String aCommandField) throws Exception {
        Field field = CopiagendaApplication.class.getDeclaredField(aCommandField);
        field.setAccessible(true);
        aMidlet.commandAction((Command) field.get(aMidlet), Display.getDisplay(aMidlet).getCurrent());
        settle();
    }

    /** Waits until the display has shown what a command asked for: MicroEmulator queues screen changes. */
    static void settle() throws Exception {
        final CountDownLatch shown = new CountDownLatch(1);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                shown.countDown();
            }
        });
        if (!shown.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
            throw new AssertionError("The display did not settle");
        }
    }
}

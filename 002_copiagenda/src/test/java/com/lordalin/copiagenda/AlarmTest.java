/*
 * Checks that exiting after a sync schedules the next start through PushRegistry only while the
 * reminder is on. A first run on file stores in a fresh home turns the reminder off, syncs and
 * exits; a restart on the same stores turns it on for 7 days and exits again, and the alarm is
 * checked against the time around that exit.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.copiagenda.ui.ConfigurationView;
import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import stubs.server.SyncServer;

public class AlarmTest {

    /**
     * A day in milliseconds, the unit registerAlarm times use.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void exitAfterASyncRegistersTheNextStartOnlyWhileTheReminderIsOn() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory(new File("target").toPath(), "home").toString());
        SyncServer server = Phone.server("125");
        File jad = Phone.jad(server);
        CopiagendaApplication midlet = Phone.start(jad, "contacts.vcf", "file");

        // The reminder off, then a copy, then Exit: no alarm.
        configure(midlet, 1, "7");
        Phone.select(Phone.await(midlet, MainView.class), 0);
        Phone.await(midlet, InformationView.class);
        Phone.press(midlet, "acceptCommand");
        Phone.awaitAlert(midlet, ConfirmationView.INFORMATION);
        Phone.press(midlet, "continueCommand");
        exit(midlet);
        // registerAlarm returns the time of the alarm it replaces, or 0 when none was registered,
        // so 0 here means the first exit set none.
        assertEquals(0, PushRegistry.registerAlarm(CopiagendaApplication.class.getName(), 0));

        // The next start keeps the sync; the reminder on every 7 days, and Exit asks for that start.
        midlet = Phone.restart(jad);
        configure(midlet, 0, "7");
        long before = System.currentTimeMillis();
        exit(midlet);
        long alarm = PushRegistry.registerAlarm(CopiagendaApplication.class.getName(), 0);
        // The alarm must fall 7 days after the exit: no earlier than 7 days past the time taken
        // before it and no later than 7 days past now, 604800000 ms in each case.
        assertTrue(alarm >= before + 7 * DAY && alarm <= System.currentTimeMillis() + 7 * DAY);
    }

    /** Sets the reminder (0 on, 1 off) and its days in the configuration, and goes back. */
    private static void configure(CopiagendaApplication aMidlet, int aReminder, String aDays) throws Exception {
        // Item 2 twice: the main menu's advanced options, then the configuration there.
        Phone.select(Phone.await(aMidlet, MainView.class), 2);
        Phone.select(Phone.await(aMidlet, MainView.class), 2);
        ConfigurationView settings = Phone.await(aMidlet, ConfigurationView.class);
        ((ChoiceGroup) settings.get(0)).setSelectedIndex(aReminder, true);
        ((TextField) settings.get(1)).setString(aDays);
        // Two Backs leave the configuration and the advanced options, back to the main menu that
        // exit waits for.
        Phone.press(aMidlet, "backCommand");
        Phone.press(aMidlet, "backCommand");
    }

    /** Exit, then its confirmation. */
    private static void exit(CopiagendaApplication aMidlet) throws Exception {
        Phone.await(aMidlet, MainView.class);
        Phone.press(aMidlet, "exitCommand");
        Phone.awaitAlert(aMidlet, ConfirmationView.EXIT);
        Phone.press(aMidlet, "exitConfirmationCommand");
    }
}

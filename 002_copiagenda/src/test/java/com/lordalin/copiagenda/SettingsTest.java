/*
 * Changes the two settings, one a choice and one a number of days, and checks that they are kept
 * after leaving and reopening the configuration. An empty or negative number of days comes back as
 * 30. It then writes a sync register record by hand, with its entries in a different order, and
 * checks that CopiAgendaSyncRegister reads the values by name.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;

import com.lordalin.copiagenda.datasync.source.CopiAgendaSyncRegister;
import com.lordalin.copiagenda.ui.ConfigurationView;
import com.lordalin.copiagenda.ui.MainView;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void settingsAreStoredAndBadDaysFallBackToThirty() throws Exception {
        CopiagendaApplication midlet = Phone.start("contacts.vcf");
        Phone.select(Phone.await(midlet, MainView.class), 2);

        ConfigurationView settings = open(midlet);
        // Defaults: the first choice is selected and the days field reads 30.
        assertEquals(0, ((ChoiceGroup) settings.get(0)).getSelectedIndex());
        assertEquals("30", ((TextField) settings.get(1)).getString());
        ((ChoiceGroup) settings.get(0)).setSelectedIndex(1, true);
        ((TextField) settings.get(1)).setString("12");
        // Going back from the configuration keeps its values; reopening shows choice 1 and 12
        // days.
        Phone.press(midlet, "backCommand");
        settings = open(midlet);
        assertEquals(1, ((ChoiceGroup) settings.get(0)).getSelectedIndex());
        assertEquals("12", ((TextField) settings.get(1)).getString());

        // Both the empty text and "-5" are replaced by 30 when the screen is left and reopened.
        for (String days : new String[] { "", "-5" }) {
            ((TextField) settings.get(1)).setString(days);
            Phone.press(midlet, "backCommand");
            settings = open(midlet);
            assertEquals("30", ((TextField) settings.get(1)).getString());
        }

        // A register whose entries were written in another order reads back.
        RecordStore store = RecordStore.openRecordStore("CopiAgendaSyncRegister", true);
        // Entries are name=value pairs. Here Sync=5 is read as the last sync time, AlarmDelta=12
        // as the alarm delta and Alarm=1 as the alarm mode.
        byte[] saved = "{Sync=5, SyncMode=200, Client=3|1|0|, Server=0|0|0|, Alarm=1, AlarmDelta=12}".getBytes();
        store.addRecord(saved, 0, saved.length);
        store.closeRecordStore();
        // A new register reads the record just added to the CopiAgendaSyncRegister store.
        CopiAgendaSyncRegister register = new CopiAgendaSyncRegister();
        assertEquals(5, register.getLastSyncTime());
        assertEquals(12, register.getAlarmDelta());
        assertEquals(1, register.getAlarmMode());
    }

    /** Opens the configuration from the advanced options. */
    private static ConfigurationView open(CopiagendaApplication aMidlet) throws Exception {
        MainView advanced = Phone.await(aMidlet, MainView.class);
        assertEquals(MainView.ADVANCED_OPTIONS_VIEW, advanced.iViewType);
        Phone.select(advanced, 2);
        return Phone.await(aMidlet, ConfigurationView.class);
    }
}

package com.lordalin.copiagenda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lordalin.copiagenda.datasync.source.CopiAgendaSyncRegister;
import com.lordalin.copiagenda.ui.MainView;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SyncRegisterTest {

    @Test
    public void theRegisterReadsBackItsTextInAnyKeyOrder() throws Exception {
        Phone.await(Phone.start(null), MainView.class);
        // The key order Java SE's Hashtable gives four keys.
        byte[] text = "{Server=0|2|0|, SyncMode=202, Client=1|0|3|, Sync=5}".getBytes();
        RecordStore store = RecordStore.openRecordStore("CopiAgendaSyncRegister", true);
        store.addRecord(text, 0, text.length);
        store.closeRecordStore();

        CopiAgendaSyncRegister register = new CopiAgendaSyncRegister();
        assertEquals(5, register.getLastSyncTime());
        assertEquals(202, register.getLastSyncMode());
        assertArrayEquals(new long[] { 1, 0, 3 }, register.getClientModifications());
        assertArrayEquals(new long[] { 0, 2, 0 }, register.getServerModifications());
        assertEquals(30, register.getAlarmDelta());
    }
}

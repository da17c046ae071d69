/*
 * Keeps sync statistics in an RMS record store: the last sync time and mode, an alarm mode and
 * delta, and counts of added, updated and deleted items for the client and server sides. The
 * constructor parses the stored text into the counter arrays and the iRegister table. During a
 * sync, itemAdded, itemUpdated and itemDeleted raise the arrays, and updateLastSync copies them
 * into the table and rewrites the store as a single record. The alarm setters change only the
 * table, so save or updateLastSync must follow to persist them. Every getter reads the table, not
 * the arrays, so new counts appear only after updateLastSync.
 */
package com.lordalin.copiagenda.datasync.source;

import com.lordalin.copiagenda.ui.LogViewer;

import java.util.Date;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Class responsible of counting the successfully synchronized items
 * 
 * 
 * 
 */
public class CopiAgendaSyncRegister {
    /** RMS database */
    private RecordStore iRms = null;
    /** Register name */
    private final String SYNC_REGISTER = "CopiAgendaSyncRegister";
    /**
     * Set only from a stored "Sync" entry, so it stays 0 when the store is empty.
     */
    private long iLastSyncTime = 0;
    /** Counters for client modifications */
    private long[] iClientModifications = new long[3];
    /** Counters for server modifications */
    private long[] iServerModifications = new long[3];

    /** Modifications register */
    private Hashtable iRegister = null;

    /** Default alarm delta time */
    public final long DEFAULT_ALARM_DELTA = 30;

    /**
     * Constructor
     */
    public CopiAgendaSyncRegister() {
        // These hold values found in the store and stay 0 for any key that is missing.
        long alarmMode = 0;
        long alarmDelta = 0;
        int syncMode = 0;

        try {
            // The store holds the text of iRegister.toString(), such as "{Sync=0, SyncMode=0,
            // Client=3|1|0|, ...}", its entries in any order. Each value is read up to the next
            // comma, the closing brace taken as one. Every record is parsed, and a later one
            // overwrites earlier values.
            iRms = RecordStore.openRecordStore(SYNC_REGISTER, true);
            // The argument is only the initial capacity; the table grows to hold the six keys put
            // below.
            iRegister = new Hashtable(3);
            RecordEnumeration re = iRms
                    .enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                // Turning the closing brace into a comma gives the last entry a terminator, so
                // "AlarmDelta=30}" becomes "AlarmDelta=30," and indexOf(",", i) finds its end.
                String records = new String(re.nextRecord()).replace('}', ',');
                int i = records.indexOf("Client=");
                // A key at index 0 is skipped by this test, but Hashtable.toString text begins
                // with "{", so a stored key never sits there.
                if (i > 0) {
                    i += "Client=".length();
                    String client = records.substring(i, records.indexOf(",", i));

                    int pos = client.indexOf("|");
                    // Each value must end with "|". For "3|1|0|" the loop reads 3, leaves "1|0|",
                    // reads 1, leaves "0|", then reads 0.
                    for (int a = 0; a < 3; a++) {
                        iClientModifications[a] = Long.parseLong(client
                                .substring(0, pos));
                        client = client.substring(pos + 1);
                        pos = client.indexOf("|");
                    }
                }

                i = records.indexOf("Server=");
                if (i > 0) {
                    i += "Server=".length();
                    String server = records.substring(i, records.indexOf(",", i));

                    int pos = server.indexOf("|");
                    for (int a = 0; a < 3; a++) {
                        iServerModifications[a] = Long.parseLong(server
                                .substring(0, pos));
                        server = server.substring(pos + 1);
                        pos = server.indexOf("|");
                    }
                }
                // "SyncMode=" does not match here, because in it "Sync" is followed by "M", not
                // "=".
                i = records.indexOf("Sync=");
                if (i > 0) {
                    i += "Sync=".length();
                    iLastSyncTime = Long.parseLong(records.substring(i, records
                            .indexOf(',', i)));
                }
                // Likewise "AlarmDelta=" does not contain "Alarm=", so the two keys are read
                // apart.
                i = records.indexOf("Alarm=");
                if (i > 0) {
                    i += "Alarm=".length();
                    alarmMode = Long
                            .parseLong(records.substring(i, records.indexOf(',',
                                    i)));
                }
                i = records.indexOf("AlarmDelta=");
                if (i > 0) {
                    i += "AlarmDelta=".length();
                    alarmDelta = Long.parseLong(records.substring(i, records
                            .indexOf(',', i)));
                }
                i = records.indexOf("SyncMode=");
                if (i > 0) {
                    i += "SyncMode=".length();
                    syncMode = Integer.parseInt(records.substring(i, records
                            .indexOf(',', i)));
                }
            }
            // A stored 0 and a missing entry are treated alike, both becoming DEFAULT_ALARM_DELTA
            // (30).
            if (alarmDelta == 0) {
                alarmDelta = DEFAULT_ALARM_DELTA;
            }
            // The counters are rebuilt in the same "a|b|c|" form that getClientModifications and
            // getServerModifications parse.
            String clientMods = iClientModifications[0] + "|"
                    + iClientModifications[1] + "|" + iClientModifications[2]
                    + "|";
            String serverMods = iServerModifications[0] + "|"
                    + iServerModifications[1] + "|" + iServerModifications[2]
                    + "|";

            // The wrapper types matter: the getters cast "Sync", "Alarm" and "AlarmDelta" to Long
            // and "SyncMode" to Integer.
            iRegister.put("Sync", new Long(iLastSyncTime));
            iRegister.put("SyncMode", new Integer(syncMode));
            iRegister.put("Client", clientMods);
            iRegister.put("Server", serverMods);
            iRegister.put("Alarm", new Long(alarmMode));
            iRegister.put("AlarmDelta", new Long(alarmDelta));

            iRms.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        // If the store could not be opened, an empty table is used, and getLastSyncTime,
        // getLastSyncMode, getAlarmMode and getAlarmDelta then return 0.
        if (iRegister == null) {
            iRegister = new Hashtable(3);
        }

    }

    /**
     * Modifications accessor
     * 
     * @param aIsClientModification
     *            true if client modification
     */
    public void itemAdded(boolean aIsClientModification) {
        LogViewer.debug("itemAdded: " + aIsClientModification);
        // Index 0 counts additions, 1 updates and 2 deletions; true counts the client side, false
        // the server side.
        if (aIsClientModification)
            iClientModifications[0] += 1;
        else
            iServerModifications[0] += 1;

    }

    /**
     * Modifications accessor
     * 
     * @param aIsClientModification
     *            true if client modification
     */
    public void itemUpdated(boolean aIsClientModification) {
        LogViewer.debug("itemUpdated: " + aIsClientModification);

        if (aIsClientModification)
            iClientModifications[1] += 1;
        else
            iServerModifications[1] += 1;
    }

    /**
     * Modifications accessor
     * 
     * @param aIsClientModification
     *            true if client modification
     */
    public void itemDeleted(boolean aIsClientModification) {
        LogViewer.debug("itemDeleted: " + aIsClientModification);

        if (aIsClientModification)
            iClientModifications[2] += 1;
        else
            iServerModifications[2] += 1;
    }

    /**
     * Resets the counters
     */
    public void resetCounters() {
        // Only the arrays are zeroed; the table keeps the old strings until updateLastSync copies
        // the new counts in.
        for (int i = 0; i < iClientModifications.length; i++) {
            iClientModifications[i] = 0;
            iServerModifications[i] = 0;
        }
    }

    /**
     * Updates the last sync time
     * 
     * @param aTimestamp
     *            last sync time
     * @param aSyncMode
     *            sync mode used in the last sync
     */
    public void updateLastSync(long aTimestamp, int aSyncMode) {
        LogViewer.debug("updateLastSync: " + new Date(aTimestamp).toString());

        try {
            // Passing true creates the store if it does not exist yet.
            iRms = RecordStore.openRecordStore(SYNC_REGISTER, true);

            // Alarm and AlarmDelta stay as configured; the sync's own entries are replaced.
            iRegister.put("Sync", new Long(aTimestamp));
            iRegister.put("SyncMode", new Integer(aSyncMode));

            // The counts are rebuilt into strings here, so the counts written are the ones current
            // when this runs.
            String clientMods = iClientModifications[0] + "|"
                    + iClientModifications[1] + "|" + iClientModifications[2]
                    + "|";
            String serverMods = iServerModifications[0] + "|"
                    + iServerModifications[1] + "|" + iServerModifications[2]
                    + "|";

            iRegister.put("Client", clientMods);
            iRegister.put("Server", serverMods);

            LogViewer.debug("register: " + iRegister.toString());

            // Every old record is deleted before one is added, so the store holds a single record
            // afterwards; the constructor still parses all records it finds.
            RecordEnumeration re = iRms
                    .enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                iRms.deleteRecord(id);
            }

            // The text is written with the platform default encoding, which is the one the
            // constructor decodes with.
            byte[] bytes = iRegister.toString().getBytes();
            iRms.addRecord(bytes, 0, bytes.length);
            iRms.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accesor to the last sync time
     * 
     * @return the last sync time
     */
    public long getLastSyncTime() {
        // The "Sync" value is a Long, put by the constructor or by updateLastSync.
        Long lastSync = (Long) iRegister.get("Sync");
        if (lastSync != null)
            LogViewer.debug("getLastSyncTime: " + lastSync);
        // Returns 0 when no "Sync" entry exists.
        return (lastSync != null) ? lastSync.longValue() : 0;
    }

    /**
     * Accesor to the last sync mode
     * 
     * @return last sync mode
     */
    public int getLastSyncMode() {
        Integer syncMode = (Integer) iRegister.get("SyncMode");
        // Returns 0 when no "SyncMode" entry exists.
        return (syncMode != null) ? syncMode.intValue() : 0;
    }

    /**
     * Client modifications accesor
     * 
     * @return client modificaitons
     */
    public long[] getClientModifications() {
        long[] tmp = new long[3];

        String clientData = (String) iRegister.get("Client");
        // The pos > 0 test leaves all three results at 0 when the string has no "|" or begins with
        // one.
        int pos = clientData.indexOf("|");

        if (pos > 0) {
            for (int i = 0; i < iClientModifications.length; i++) {
                // Parses the same "a|b|c|" text the constructor reads, each count cut at the next
                // "|".
                tmp[i] = Long.parseLong(clientData.substring(0, pos));
                LogViewer.debug("Client:" + tmp[i]);
                clientData = clientData.substring(pos + 1);
                pos = clientData.indexOf("|");
            }
        }
        return tmp;
    }

    /**
     * Server modifications accesor
     * 
     * @return server modifications
     */
    public long[] getServerModifications() {
        long[] tmp = new long[3];

        String serverData = (String) iRegister.get("Server");
        int pos = serverData.indexOf("|");
        // Same guard as for the client counts: with no "|", or one at the start, the array stays
        // all zeros.
        if (pos > 0) {
            for (int i = 0; i < iServerModifications.length; i++) {
                tmp[i] = Long.parseLong(serverData.substring(0, pos));
                LogViewer.debug("Server:" + tmp[i]);
                serverData = serverData.substring(pos + 1);
                pos = serverData.indexOf("|");
            }
        }
        return tmp;
    }

    /**
     * Alarm mode mutator
     * 
     * @param aMode
     *            alarm mode
     */
    public void setAlarmMode(int aMode) {
        // Stored as a Long, so the cast in getAlarmMode holds; the change lives only in memory
        // until save or updateLastSync writes the store.
        iRegister.remove("Alarm");
        iRegister.put("Alarm", new Long(aMode));
    }

    /**
     * Register saving
     */
    public void save() {
        try {
            iRms = RecordStore.openRecordStore(SYNC_REGISTER, true);

            RecordEnumeration re = iRms
                    .enumerateRecords(null, null, false);
            // As in updateLastSync, all records are removed first, so the store keeps one record
            // holding the whole table.
            while (re.hasNextElement()) {
                int id = re.nextRecordId();
                iRms.deleteRecord(id);
            }

            // The whole table text is written, including the Alarm and AlarmDelta values set since
            // the last write.
            byte[] bytes = iRegister.toString().getBytes();
            iRms.addRecord(bytes, 0, bytes.length);

            iRms.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Alarm delta time mutator
     * 
     * @param aTime
     *            alarm delta time
     */
    public void setAlarmDeltaTime(long aTime) {
        // Stored as a Long so that getAlarmDelta can cast it back.
        iRegister.remove("AlarmDelta");
        iRegister.put("AlarmDelta", new Long(aTime));

    }

    /**
     * Alarm mode accesor
     * 
     * @return alarm mode
     */
    public int getAlarmMode() {
        Long mode = (Long) iRegister.get("Alarm");
        // The stored long is narrowed to int; 0 when no "Alarm" entry exists.
        return mode != null ? (int) mode.longValue() : 0;
    }

    /**
     * Alarm delta time accesor
     * 
     * @return alarm delta time
     */
    public long getAlarmDelta() {
        Long delta = (Long) iRegister.get("AlarmDelta");
        // Returns 0 only when no entry exists; the constructor puts an entry whenever it succeeds.
        return delta != null ? delta.longValue() : 0;
    }
}

package com.lordalin.copiagenda.controllers;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Stores / enquiries information about known SIM cards.
 * This way it is possible to see if a given SIM has already been used or not.
 */
public class SIMRegistry {
    
    /** Reference to Persistent storage mechanism */
    private RecordStore iRms = null;
    /** RMS where the SIM's are stored */
    private final String SIM_REGISTER = "CopiagendaSimDb";
    
    /**
     * Default constructor
     */
    public SIMRegistry() {
        
    }
    
    /**
     * Adds a MSISDN to the registry
     * @param aMSISDN The MSISDN to add
     */
    public void registerSim(final String aMSISDN) {
        byte[] ba;
        if (aMSISDN == null)
            return;
        try {
            // Passing true creates the store on first use. Every call appends a record, so
            // registering the same MSISDN twice stores it twice.
            iRms = RecordStore.openRecordStore(SIM_REGISTER, true);
            ba = aMSISDN.getBytes();
            iRms.addRecord(ba, 0, ba.length);
            iRms.closeRecordStore();
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Checks if a given MSISDN exists in the registry
     * @param aMSISDN The MSISDN to check
     * @return <code>true</code> if the MSISDN exists in the registry, <code>false</code> otherwise
     */
    public boolean isSIMRegistered(final String aMSISDN) {
        RecordEnumeration e = null;
        String tmp= null;
        boolean found = false;
        
        // A null MSISDN, as when no version check has run, always counts as not registered.
        if (aMSISDN == null)
            return found;
        
        try {
            // Opening with create=true means an empty store is made on first query, so a new
            // device returns false rather than throwing.
            iRms = RecordStore.openRecordStore(SIM_REGISTER, true);
            e = iRms.enumerateRecords(null, null, true);
            while (e.hasNextElement()) {
                tmp = new String(e.nextRecord());
                // Records hold the MSISDN bytes from registerSim(); the scan stops at the first
                // match, so duplicate records do no harm.
                if (tmp.equals(aMSISDN) == true) {
                    found = true;
                    break;
                }
            }
            iRms.closeRecordStore();
        }catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotFoundException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        
        return found;
    }
}

package com.lordalin.copiagenda.controllers;

import com.lordalin.copiagenda.CopiagendaApplication;

import javax.microedition.pim.PIMException;

/**
 * Interface that declares the functionality needed from a phonebook data host.
 */
public interface DataController {
    /** Backs up the phonebook contacts */
    public String backupContacts();

    /** Restores contacts from the server */
    public String restoreContacts();

    /** Syncs contacts */
    public String bidirectionalSync();

    /** Cancels ongoing operation */
    public void cancelOperation();
    
    /** Initializes the SyncFramework */
    public void initSyncFramework(CopiagendaApplication aMIDlet) throws PIMException;

    /** Checks the number of modifications since last sync */
    public int[] modificationCount();

    /**
     * Informs that the terms were displayed during first use
     * aIsAccepted if the terms were accepted by the user
     */
    public void termsDisplayed(boolean aIsAccepted);

    /** Fetches the latest version and url for it */
    public String[] latestVersion();

    /** Returns total number of contacts */
    public int getItemCount();

    /** Tells if SIM is already registered or not */
    public boolean isSIMRegistered();
}

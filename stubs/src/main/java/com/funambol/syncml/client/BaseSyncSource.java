/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.syncml.client;

import com.funambol.syncml.spds.SourceConfig;
import com.funambol.syncml.spds.SyncException;
import com.funambol.syncml.spds.SyncItem;
import com.funambol.util.SyncListener;

/**
 * A sync source: gathers the items to send for a sync mode (all of them for a slow sync, the new,
 * updated and deleted ones for an incremental one), hands them out one at a time with their
 * content, and keeps the anchors (the times of the last and of the running sync).
 */
public abstract class BaseSyncSource {

    protected SyncItem[] allItems;
    protected SyncItem[] newItems;
    protected SyncItem[] updItems;
    protected SyncItem[] delItems;
    protected int allIndex;
    protected int newIndex;
    protected int updIndex;
    protected int delIndex;
    /** The last failure status the server gave an item in this sync, 0 for none. */
    protected int globalStatus;

    private SourceConfig iConfig;
    private SyncListener iListener;
    private long iLastAnchor;
    private long iNextAnchor;
    private int iServerItemsNumber = -1;

    public BaseSyncSource(SourceConfig aConfig) {
        iConfig = aConfig;
    }

    public SourceConfig getConfig() {
        return iConfig;
    }

    public void setConfig(SourceConfig aConfig) {
        iConfig = aConfig;
    }

    public SyncListener getListener() {
        return iListener;
    }

    public void setListener(SyncListener aListener) {
        iListener = aListener;
    }

    public long getLastAnchor() {
        return iLastAnchor;
    }

    public void setLastAnchor(long aAnchor) {
        iLastAnchor = aAnchor;
    }

    public long getNextAnchor() {
        return iNextAnchor;
    }

    public void setNextAnchor(long aAnchor) {
        iNextAnchor = aAnchor;
    }

    public int getServerItemsNumber() {
        return iServerItemsNumber;
    }

    public void setServerItemsNumber(int aNumber) {
        iServerItemsNumber = aNumber;
    }

    /** Starts a sync in the given mode: the next anchor is now, and the items to send are read. */
    public void beginSync(int aSyncMode) throws SyncException {
        iNextAnchor = System.currentTimeMillis();
        globalStatus = 0;
        allItems = newItems = updItems = delItems = null;
        allIndex = newIndex = updIndex = delIndex = 0;
        if (aSyncMode == 201) {
            initAllItems();
        } else if (aSyncMode == 200 || aSyncMode == 202) {
            initNewItems();
            initUpdItems();
            initDelItems();
        }
    }

    /** The number of items this sync sends. */
    public int getClientItemsNumber() {
        return length(allItems) + length(newItems) + length(updItems) + length(delItems);
    }

    public SyncItem getNextItem() throws SyncException {
        return allItems != null && allIndex < allItems.length ? getItemContent(allItems[allIndex++]) : null;
    }

    public SyncItem getNextNewItem() throws SyncException {
        return newItems != null && newIndex < newItems.length ? getItemContent(newItems[newIndex++]) : null;
    }

    public SyncItem getNextUpdatedItem() throws SyncException {
        return updItems != null && updIndex < updItems.length ? getItemContent(updItems[updIndex++]) : null;
    }

    public SyncItem getNextDeletedItem() throws SyncException {
        return delItems != null && delIndex < delItems.length ? delItems[delIndex++] : null;
    }

    /** The server's answer for a sent item. */
    public void setItemStatus(String aKey, int aStatus) throws SyncException {
        if (aStatus >= 300 && aStatus != 418) {
            globalStatus = aStatus;
        }
    }

    /** Ends a successful sync: its anchor becomes the last one. */
    public void endSync() throws SyncException {
        iLastAnchor = iNextAnchor;
    }

    private static int length(SyncItem[] aItems) {
        return aItems == null ? 0 : aItems.length;
    }

    protected abstract SyncItem getItemContent(SyncItem aItem) throws SyncException;

    protected abstract void initAllItems() throws SyncException;

    protected abstract void initNewItems() throws SyncException;

    protected abstract void initUpdItems() throws SyncException;

    protected abstract void initDelItems() throws SyncException;

    /** Stores an item the server sent; returns its status. */
    public abstract int addItem(SyncItem aItem) throws SyncException;

    public abstract int updateItem(SyncItem aItem) throws SyncException;

    public abstract int deleteItem(String aKey) throws SyncException;
}

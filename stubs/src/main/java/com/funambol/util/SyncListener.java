/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.util;

/** Told by the SyncManager how a sync goes, step by step. */
public interface SyncListener {

    void startSession();

    void startConnecting();

    /** The connection is made; aAction is the sync mode the server answered. */
    void endConnecting(int aAction);

    /** Called before the source begins; returns false to stop. */
    boolean startSyncing(int aSyncMode);

    void startSending(int aNewItems, int aUpdatedItems, int aDeletedItems);

    void itemAddSent(Object aItem);

    void itemReplaceSent(Object aItem);

    void itemDeleteSent(Object aItem);

    void endSending();

    void startReceiving(int aItems);

    void itemReceived(Object aItem);

    void itemUpdated(Object aItem);

    void itemDeleted(Object aItem);

    void endReceiving();

    void startMapping();

    void endMapping();

    void endSyncing();

    /** The session is over; 128 tells a successful one. */
    void endSession(int aStatus);
}

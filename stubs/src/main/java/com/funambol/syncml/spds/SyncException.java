/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.syncml.spds;

/** A sync that could not go on; the code tells why (one of the constants below). */
public class SyncException extends RuntimeException {

    public static final int CONNECTION_ERROR = 1;
    public static final int AUTH_ERROR = 2;
    public static final int SERVER_ERROR = 3;
    public static final int CANCELLED = 5;

    public SyncException(int aCode, String aMessage) {
        super(aMessage);
    }
}

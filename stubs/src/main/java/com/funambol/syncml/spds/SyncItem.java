/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.syncml.spds;

/** One item exchanged in a sync: its key, MIME type, content and state. */
public class SyncItem {

    private String iKey;
    private String iType;
    private byte[] iContent;
    private char iState;

    public SyncItem(String aKey) {
        iKey = aKey;
    }

    public String getKey() {
        return iKey;
    }

    public void setKey(String aKey) {
        iKey = aKey;
    }

    public void setType(String aType) {
        iType = aType;
    }

    public byte[] getContent() {
        return iContent;
    }

    public void setContent(byte[] aContent) {
        iContent = aContent;
    }

    public char getState() {
        return iState;
    }

    public void setState(char aState) {
        iState = aState;
    }
}

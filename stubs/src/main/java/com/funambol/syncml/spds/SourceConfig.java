/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.syncml.spds;

/**
 * The settings of one sync source. The sync stand-in reads none of them (SyncManager takes the mode
 * it is given), so the setters keep nothing.
 */
public class SourceConfig {

    public void setName(String aName) {
    }

    public void setType(String aType) {
    }

    public void setEncoding(String aEncoding) {
    }

    public void setRemoteUri(String aRemoteUri) {
    }

    public void setSyncMode(int aSyncMode) {
    }
}

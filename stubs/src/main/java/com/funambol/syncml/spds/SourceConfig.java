/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.syncml.spds;

/** The settings of one sync source. */
public class SourceConfig {

    private String iName;
    private String iType;
    private String iEncoding;
    private String iRemoteUri;
    private int iSyncMode;

    public void setName(String aName) {
        iName = aName;
    }

    public void setType(String aType) {
        iType = aType;
    }

    public void setEncoding(String aEncoding) {
        iEncoding = aEncoding;
    }

    public void setRemoteUri(String aRemoteUri) {
        iRemoteUri = aRemoteUri;
    }

    public void setSyncMode(int aSyncMode) {
        iSyncMode = aSyncMode;
    }
}

package com.lordalin.copiagenda.datasync.source;

import com.funambol.syncml.spds.SourceConfig;

/**
 * Configuration for the synchronization source of type contact
 * 
 */
public class ContactsSourceConfig extends SourceConfig {
    /** Remote sync URI */
    private String iRemoteUri;
    /** Sync mode */
    private int iSyncMode;

    /**
     * Constructor
     * 
     * @param aRemoteUri
     *            remote URI
     * @param aSyncMode
     *            sync mode
     */
    public ContactsSourceConfig(String aRemoteUri, int aSyncMode) {
        iRemoteUri = aRemoteUri;
        iSyncMode = aSyncMode;
        // Name, vCard type and encoding are fixed for every instance; only the remote URI and sync
        // mode come from the caller.
        setName("java-phone");
        setType("text/x-vcard");
        setEncoding("none");
        setRemoteUri(iRemoteUri);
        setSyncMode(iSyncMode);
    }
}

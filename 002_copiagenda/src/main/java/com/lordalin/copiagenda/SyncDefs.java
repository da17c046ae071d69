package com.lordalin.copiagenda;

/**
 * <code>SyncDefs</code> contains constants used in syncing
 */
public class SyncDefs {
    
    /**
     * Private constructor to prevent instantiation
     */
    private SyncDefs() {}
    
    /** Constant used when server successfully executed a sync command */
    public static final int ITEM_COMMAND_OK = 200;
    /** Constant used when server successfully added a new sync item */
    public static final int ITEM_ADDED = 201;
    /** Constant used when server successfully removed a sync item */
    public static final int ITEM_DELETED_NO_ARCHIVE = 210;
    /** Server indicates that an Add could not be done because the item already existed in the server */
    public static final int ITEM_ALREADY_EXISTS = 418;
    /** The server unsuccessfully executed a sync command. No more information is provided */
    public static final int ITEM_COMMAND_FAILED = 500;
}

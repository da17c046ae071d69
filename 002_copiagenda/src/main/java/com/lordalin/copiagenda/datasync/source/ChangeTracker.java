/*
 * Keeps a persistent cache in the MIDP record store "CopiAgendaContacts", one record per contact
 * as uid#fingerprint#, where the fingerprint is the Base64 of the MD5 of the item's content. Every
 * public method opens the store, creating it if absent, works on it and closes it again, so no
 * handle is held between calls. addItem writes or rewrites an entry, isUpdated compares a current
 * fingerprint with the stored one, isAdded and deleteContact look entries up by uid,
 * getDeletedItems lists cached uids missing from a given list, and removeAll empties the store.
 * Record store exceptions are printed and the method returns its default: false, 0, an empty
 * vector, or nothing.
 */
package com.lordalin.copiagenda.datasync.source;

import com.funambol.syncml.spds.SyncItem;
import com.funambol.util.Base64;
import com.funambol.util.MD5;
import com.lordalin.copiagenda.ui.LogViewer;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Caches uid and data checksum to know that item is in store already or 
 * not, or if item is updated on server.
 */
public class ChangeTracker {
	
	/**
	 * Reassigned at the start of every method, so no open state carries over from one call to the
	 * next.
	 */
	private RecordStore iRms = null;
    private final String RECORD_STORE = "CopiAgendaContacts";
	
	public ChangeTracker() {
	}
	
	/**
	 * Returns true only when a record with the same uid exists and its stored fingerprint differs
	 * from aItem's; an unknown uid gives false, so isAdded is needed to tell new items apart.
	 */
	public boolean isUpdated(String aUid, SyncItem aItem ) {
	    boolean updated = false;
		try {
		    iRms = RecordStore.openRecordStore(RECORD_STORE, true);
		    String tmp = null;
		    String sub = null;
		    RecordEnumeration e = iRms.enumerateRecords(null, null, false);
		    while (e.hasNextElement()) {
		        tmp = new String(e.nextRecord());
		        int index = tmp.indexOf("#");
		        sub = tmp.substring(0, index);
		        if (sub.equals(aUid)) {
			        LogViewer.debug( "Checking MD5 of " +  sub );
		            // The fingerprint lies between the first and the last '#': "abc#XYZ==#" yields
		            // "XYZ==". Base64 output contains no '#', so lastIndexOf finds the trailing
		            // separator.
		            sub = tmp.substring(index+1, tmp.lastIndexOf('#'));
		            String md5 = computeFingerprint( aItem );
			        LogViewer.debug( "compare " +  sub + " | " + md5 );
		            if (!md5.equals(sub)) {
		                updated = true;
				        LogViewer.debug( "Doesn't match" );
		                // On a match the scan goes on, so any later record with the same uid is
		                // compared as well.
		                break;
		            }
		        }
           
		    }
		   iRms.closeRecordStore();

		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		return updated;
	}
	
	/**
	 * MD5 gives 16 bytes, and Base64 turns them into 6 groups of 4 characters, 24 characters
	 * including padding.
	 */
	private String computeFingerprint( SyncItem aItem ) {
		byte[] byteContent = aItem.getContent();
        MD5 md = new MD5();
        byte[] byteContent16 = md.calculateMD5(byteContent);
		byte[] byteContent64 = Base64.encode(byteContent16);
		return new String(byteContent64);
	}
	

    /**
     * Add new entry into the RMS, or update the existing one.
     * 
     * @param aItem SyncItem to be added.
     */
	public void addItem( SyncItem aItem ) {
		try {
		    iRms = RecordStore.openRecordStore(RECORD_STORE, true);
		    RecordEnumeration e = iRms.enumerateRecords(null, null, false);
		    String tmp = null;
		    int next = 0;
		    // The item key serves both as the uid to match against and as the prefix of the record
		    // to write.
		    String data = aItem.getKey();
		    boolean isAlreadyAdded = false; 
		    //check if it is already cached
		    while (e.hasNextElement()) {
		    	// After the break, next still holds the id of the matching record, which setRecord
		    	// below overwrites.
		    	next = e.nextRecordId();
		    	tmp = new String( iRms.getRecord( next ) );
		    	// now tmp contains : uid#mdchecksum
		    	tmp = tmp.substring( 0 , tmp.indexOf( "#" ) );
		    	if ( tmp.equals( data ) ) {
		    		isAlreadyAdded = true;
		    		LogViewer.debug("addItem, already cached: " + tmp );
		    		break;
		    	}
		    }
			// Builds key#fingerprint#; the trailing '#' is required because isUpdated reads the
			// fingerprint up to the last '#'.
			data = data + "#";			
	        // add data checksum
			data = data + computeFingerprint( aItem );
			data = data + "#";			
			// A cached uid is rewritten in place rather than added a second time.
			if ( isAlreadyAdded ) {
		    	LogViewer.debug("Update: " + data );
		    	iRms.setRecord(next, data.getBytes(), 0, data.getBytes().length);				
			} else {
			    // write into rms
			    LogViewer.debug("Add: " + data );
			    iRms.addRecord(data.getBytes(), 0, data.getBytes().length);															
			}
			iRms.closeRecordStore();
			return;
		} 
		catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		}
		catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		}
		catch (RecordStoreException ex) {
			ex.printStackTrace();
		}			
	}
	
	/**
	 * Counts cached entries. Because the store is opened with create set to true, a missing store
	 * is created and yields 0.
	 */
	public int getRecordCount() {
		int recordCount = 0;
		try {
			iRms = RecordStore.openRecordStore(RECORD_STORE,true);
			recordCount = iRms.getNumRecords();
			iRms.closeRecordStore();
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		}
		catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		}
		catch (RecordStoreException ex) {
			ex.printStackTrace();
		}			
		return recordCount;
	}


	/**
     * Delete the entry of the given UID from the RMS.
     * 
     * @param aUID String UID to be deleted.
     */
	public void deleteContact(String aUID) {
		try {
		    iRms = RecordStore.openRecordStore(RECORD_STORE, true);
		    RecordEnumeration e = iRms.enumerateRecords(null, null, false);
		    String tmp = null;
		    int index = 0;
		    while (e.hasNextElement()) {
		    	index = e.nextRecordId();
		    	tmp = new String( iRms.getRecord( index ) );
		    	tmp = tmp.substring( 0 , tmp.indexOf( "#" ) );
		    	if ( tmp.equals( aUID ) ) {
		    		LogViewer.debug("delete contact #" + aUID + " , found from cache" );
		    		iRms.deleteRecord(index);
		    		break;
		    	}
		    }
			iRms.closeRecordStore();
			iRms = null;
			return;
		} 
		catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		}
		catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		}
		catch (RecordStoreException ex) {
			ex.printStackTrace();
		}			
	}


	/**
	 * Lists cached uids absent from aContactUIDs, matched with equals against the record's uid
	 * string: a cache of a, b, c against the list a, c returns b. The store is not changed; those
	 * records stay until deleteContact is called for them.
	 */
	public Vector getDeletedItems(Vector aContactUIDs) {
		Vector deleted = new Vector();
		try {
		    iRms = RecordStore.openRecordStore(RECORD_STORE, true);
		    String tmp = null;
		    String sub = null;
		    RecordEnumeration e = iRms.enumerateRecords(null, null, false);
		    int index = 0;
		    while (e.hasNextElement()) {
		        tmp = new String(e.nextRecord());
		        index = tmp.indexOf("#");
		        sub = tmp.substring(0, index);
		        if ( aContactUIDs.contains( sub ) == false ) {
		    		LogViewer.debug("found deleted, uid: " + sub );
		        	deleted.addElement( sub );
		        }
		    }
			iRms.closeRecordStore();
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		return deleted;
	}
	
	/**
	 * Returns whether is added or not
	 * 
	 * @param aUID uid of the Contact to be added
	 * @return added true or not
	 */
	public boolean isAdded(String aUID) {
		// Scans records in enumeration order and stops at the first uid that equals aUID.
		boolean found = false;
		try {
		    iRms = RecordStore.openRecordStore(RECORD_STORE, true);		    
		    String tmp = null;
		    String sub = null;
		    RecordEnumeration e = iRms.enumerateRecords(null, null, false);
		    int index = 0;
		    while (e.hasNextElement()) {
		        tmp = new String(e.nextRecord());
		        // now tmp contains : uid#mdchecksum
		        index = tmp.indexOf("#");
		        sub = tmp.substring(0, index);
		        if (sub.equals(aUID)) {
		    		LogViewer.debug("is added to cache, uid: " + sub );	        	
		        	found = true;
		        	break;
		        }
		    }
			iRms.closeRecordStore();
			iRms = null;
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
		return found;
	}
	
	
	public void removeAll() {
		try {
		    iRms = RecordStore.openRecordStore(RECORD_STORE, true);
		    // Deletes each record one by one, so the store itself remains and later opens find it
		    // empty.
		    RecordEnumeration e = iRms.enumerateRecords(null, null, true);
		    int id;
		    while (e.hasNextElement()) {
		    	id = e.nextRecordId();
		    	iRms.deleteRecord(id);
		    }
			iRms.closeRecordStore();
			iRms = null;
		} catch (RecordStoreFullException ex) {
			ex.printStackTrace();
		} catch (RecordStoreNotFoundException ex) {
			ex.printStackTrace();
		} catch (RecordStoreException ex) {
			ex.printStackTrace();
		}
	}
	
}

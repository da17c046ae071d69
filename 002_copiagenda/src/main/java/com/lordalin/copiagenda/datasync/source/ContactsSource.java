package com.lordalin.copiagenda.datasync.source;

import com.funambol.syncml.client.BaseSyncSource;
import com.funambol.syncml.spds.SourceConfig;
import com.funambol.syncml.spds.SyncException;
import com.funambol.syncml.spds.SyncItem;
import com.lordalin.copiagenda.Locale;
import com.lordalin.copiagenda.SyncDefs;
import com.lordalin.copiagenda.datasync.ContactsSyncListener;
import com.lordalin.copiagenda.ui.LogViewer;

import java.util.Date;

import javax.microedition.pim.PIMException;

/**
 * Syncronization source for contacts. Uses a {@link ContactsManager} object to
 * manager items.
 * 
 */
public class ContactsSource extends BaseSyncSource {
	/** Contacts management object */
	private ContactsManager iContactsManager = null;
	/** Last sync mode */
	private int iLastSyncMode;
	/**
	 * Set by cancelSync and checked by cancel() at the start of most callbacks. Only beginSync
	 * clears it, so a cancelled source stays cancelled until the next sync starts.
	 */
	private boolean iCancelled = false;
	/** Flag to check the sync success */
	public boolean lastSyncSuccessful = false;

	/**
	 * Constructor
	 * 
	 * @param aConfig
	 *            source configuration
	 * @param aManager
	 *            contacts manager
	 */
	public ContactsSource(SourceConfig aConfig, ContactsManager aManager) {
		super(aConfig);
		iContactsManager = aManager;
	}

	public void setAllItems(SyncItem[] items) {
		allItems = items;
	}

	/**
	 * Both flags are reset before the base class starts, so a cancel or item failure from the
	 * previous session does not carry over.
	 */
	public void beginSync(int syncMode) throws SyncException {

		iCancelled = false;
		lastSyncSuccessful = true;

		// Reset the server items to force reading
		super.setServerItemsNumber(-1);
		super.beginSync(syncMode);

		iLastSyncMode = syncMode;
		LogViewer.debug("SYNC: " + syncMode);

		LogViewer.debug("Start, Last anchor:"
				+ new Date(super.getLastAnchor()).toString());

		// Mode 201 is logged as slow sync and is the only mode that reports a total to the
		// listener. Only 205 changes local data, and modes not listed do nothing here.
		switch (syncMode) {
		case 201:
			// The listener must be a ContactsSyncListener or this cast throws ClassCastException.
			// The total is the local item count.
			LogViewer.debug("Slow sync");
			((ContactsSyncListener) getListener())
					.setTotalItems(super.getClientItemsNumber());
			break;
		case 202:
			LogViewer.debug("Start, Last anchor:"
					+ new Date(super.getLastAnchor()).toString());
			break;
		case 205:
			// Local contacts are wiped before taking the server's copy
			try {
				iContactsManager.clearContacts();
			} catch (PIMException e) {
				// A failed wipe stops the sync, so the server's copy is not added on top of the
				// old contacts.
				e.printStackTrace();
				throw new SyncException(0, e.getMessage());
			}
			setNextAnchor(0L);
			break;
		default:
			break;
		}
	}

	public int lastSyncMode() {
		return iLastSyncMode;
	}

	/**
	 * Retrieves the item's content
	 * 
	 * @param item
	 *            item key
	 * @return sync item
	 * @throws SyncException
	 *             if an error occurs
	 */
	protected SyncItem getItemContent(SyncItem item) throws SyncException {
		LogViewer.debug("getItemContent: " + item.getKey());
		// Once cancelSync has run, cancel() throws SyncException, so the sync aborts at the next
		// callback rather than partway through one.
		cancel();
		return iContactsManager.getItemWithContent(item);
	}

	/**
	 * Returns all the contact's items
	 * 
	 * @throws SyncException
	 *             if an error occurs
	 */
	protected void initAllItems() throws SyncException {
		LogViewer.debug("initAllItems");
		cancel();
		allItems = iContactsManager.getAllContacts();
	}

	/**
	 * Returns the deleted items
	 * 
	 * @throws SyncException
	 *             if an error occurs
	 */
	protected void initDelItems() throws SyncException {
		LogViewer.debug("initDelItems");
		cancel();
		delItems = iContactsManager.getDeletedContacts();
	}

	/**
	 * Returns the new items
	 * 
	 * @throws SyncException
	 *             if an error occurs
	 */
	protected void initNewItems() throws SyncException {
		LogViewer.debug("initNewItems");
		cancel();
		newItems = iContactsManager.getNewContacts();
	}

	/**
	 * Returns the updated items
	 * 
	 * @throws SyncException
	 *             if an error occurs
	 */
	protected void initUpdItems() throws SyncException {
		LogViewer.debug("initUpdItems");
		cancel();
		updItems = iContactsManager.getUpdatedContacts();
	}

	/**
	 * Adds an item to the device
	 * 
	 * @throws SyncException
	 *             if an error occurs
	 */
	public int addItem(SyncItem newItem) throws SyncException {
		// Any failure returns 500 and marks lastSyncSuccessful false without stopping the sync;
		// otherwise 200. deleteItem and updateItem follow the same rule.
		cancel();
		try {
			iContactsManager.addContact(newItem, true);
		} catch (Exception e) {
			lastSyncSuccessful = false;
			LogViewer.debug("Error in contact adding");
			return SyncDefs.ITEM_COMMAND_FAILED;
		}

		return SyncDefs.ITEM_COMMAND_OK;
	}

	/**
	 * Deletes an item from the device
	 * 
	 * @throws SyncException
	 *             if an error occurs
	 */
	public int deleteItem(String item) throws SyncException {
		cancel();
		try {
			iContactsManager.deleteContact(item, true);
		} catch (Exception e) {
			lastSyncSuccessful = false;
			LogViewer.debug("Error in contact delete");
			return SyncDefs.ITEM_COMMAND_FAILED;
		}
		return SyncDefs.ITEM_COMMAND_OK;
	}

	/**
	 * Updates an item in the device
	 * 
	 * @throws SyncException
	 *             if an error occurs
	 */
	public int updateItem(SyncItem updItem) throws SyncException {
		cancel();
		try {
			iContactsManager.updateContact(updItem);
		} catch (Exception e) {
			lastSyncSuccessful = false;
			LogViewer.debug("Error in contact update");
			return SyncDefs.ITEM_COMMAND_FAILED;
		}
		return SyncDefs.ITEM_COMMAND_OK;
	}

	/**
	 * Ends the synchronization
	 */
	public void endSync() throws SyncException {
		super.endSync();

		LogViewer.debug("ContactsSource::endSync;globalStatus "
				+ globalStatus);
	}

	/**
	 * Returns the no. of client's items
	 */
	public int getClientItemsNumber() {
		LogViewer.debug("getClientItemsNumber");
		cancel();
		return super.getClientItemsNumber();
	}

	public int getUpdIndex() {
		LogViewer.debug("getUpdIndex");
		cancel();
		return updIndex;
	}

	/**
	 * Sync cancelled
	 */
	public void cancelSync() throws SyncException {
		LogViewer.debug("ContactsSource::cancelSync");
		// This only raises the flag. A call already running completes, and the abort happens at
		// the next cancel() check.
		iCancelled = true;
	};

	public void setUpdItems(SyncItem[] aItems) {
		// aItems must not be null, since its length is read before it is stored. The array is
		// stored even after a cancel because cancel() runs afterwards; the other setters below do
		// the same.
		LogViewer.debug("setUpdItems, " + aItems.length);
		updItems = aItems;
		cancel();
	}

	public void setDelItems(SyncItem[] aItems) {
		LogViewer.debug("setDelItems, " + aItems.length);
		delItems = aItems;
		cancel();
	}

	public void setNewItems(SyncItem[] aItems) {
		LogViewer.debug("setNewItems, " + aItems.length);
		newItems = aItems;
		cancel();
	}

	public void setServerItemsNumber(int aNo) {
		LogViewer.debug("setServerItemsNumber: " + aNo);
		super.setServerItemsNumber(aNo);
	}

	public int getServerItemsNumber() {
		LogViewer.debug("getServerItemsNumber: "
				+ super.getServerItemsNumber());
		cancel();
		return super.getServerItemsNumber();
	}

	/**
	 * Sets the status of an item
	 * 
	 * @param aKey
	 *            item key
	 */
	public void setItemStatus(String aKey, int aStatus) throws SyncException {
		// The base class records the status before the cancel check, so after a cancel the base
		// sees it but the contacts manager does not.
		super.setItemStatus(aKey, aStatus);
		cancel();
		LogViewer.debug("SetItemStatus: " + aKey + " | " + aStatus);
		iContactsManager.setItemStatus(aKey, aStatus);
	}

	/**
	 * Checks if the canceled flag is activated. If so, throws an exception.
	 */
	private void cancel() {
		if (iCancelled)
			throw new SyncException(5,
					Locale.get("SYNCHRONIZATION_ERROR_DETECTED"));
	}

	public void sessionEnded(int errorCode) {
		iContactsManager.setSessionStatus(errorCode);
	}
}

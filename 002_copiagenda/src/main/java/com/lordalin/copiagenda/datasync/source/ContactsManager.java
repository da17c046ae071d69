package com.lordalin.copiagenda.datasync.source;

import com.funambol.syncml.spds.SyncItem;
import com.lordalin.copiagenda.Locale;
import com.lordalin.copiagenda.SyncDefs;
import com.lordalin.copiagenda.datasync.MessageListener;
import com.lordalin.copiagenda.ui.LogViewer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public class ContactsManager {

  	private MessageListener iMessageListener;
    private final String VCARD_TYPE = "VCARD/2.1";
    private final String VCARD_CHARACTER_ENCODING = "UTF-8";
    private final String SYNCITEM_TYPE = "text/x-vcard";
    /**
     * The four lists below stay null until their getter runs and are replaced on each call; status
     * handling matches keys against their latest contents.
     */
    private SyncItem[] allContactsList;
    private SyncItem[] deletedContactsList;
    private SyncItem[] updatedContactsList;
    private SyncItem[] newContactsList;
    private PIMList pimList = null;
    private ChangeTracker iChangeTracker = null;
    private CopiAgendaSyncRegister iSyncRegister = null;
    private Hashtable iItemStatusTable = null;
    /**
     * Stays -1 until clearStatus or setSessionStatus sets it.
     */
    private int iSessionStatus = -1;

  	// Constructor
    public ContactsManager(MessageListener aMessageListener, CopiAgendaSyncRegister aRegister)
    {
        iMessageListener = aMessageListener;
        iChangeTracker = new ChangeTracker();
        iSyncRegister = aRegister;
        // The supported formats are only logged; nothing below depends on them.
        String[] supportedSerialFormats = PIM.getInstance().supportedSerialFormats(PIM.CONTACT_LIST);
        for (int i = 0; i < supportedSerialFormats.length; i++)
        {
            LogViewer.debug("Supported: " + supportedSerialFormats[i]);
        }
        iItemStatusTable = new Hashtable();
    }

    public boolean openContactList() {
        // The list is opened once and reused. After a failure the field stays null, so the next
        // call tries again.
        if (pimList == null) {
            try {
                pimList = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
            } catch (PIMException e) {
                iMessageListener.ErrorMessage("Error in contact list open ");
            } catch (SecurityException e) {
                iMessageListener.ErrorMessage(Locale.get("PIMLIST_PERMISSION_DENIED"));
            }
        }
        // False means an error message was already sent to the listener.
        return pimList != null;

    }

    /**
      @return array con el número de contactos nuevos, modificados y borrados
     */
    public int[] getModificationCount() {

    	LogViewer.debug("getModificationCount");

    	int[] modifications = new int[3];

        // With an empty tracker this returns all zeros, even when the list holds contacts.
        if (iChangeTracker.getRecordCount() == 0) {

            LogViewer.debug("0|" + modifications[0] + " 1|"
                    + modifications[1] + " 2|" + modifications[2]);
            return modifications;
        }

        Vector contacts = loadContacts();
        Enumeration iterator = contacts.elements();

        String UID = null;

        while (iterator.hasMoreElements()) {
            Contact tmp = (Contact) iterator.nextElement();
            UID = tmp.getString(Contact.UID, 0);

            // Check if the contact is new
            if (!iChangeTracker.isAdded(UID)) {
                // A contact whose UID the tracker does not report through isAdded counts as new
                // (index 0); only tracked contacts are checked for changes (index 1).
                modifications[0]++;
                continue;
            } else {
                if (iChangeTracker.isUpdated(UID,
                        syncItemFromContact(tmp))) {
                    modifications[1]++;
                }
            }
        }
        // The total number of contacts that are deleted
        Vector contactUIDs = new Vector();
        iterator = contacts.elements();
        while (iterator.hasMoreElements()) {
            Contact tmp = (Contact) iterator.nextElement();
            contactUIDs.addElement(tmp.getString(Contact.UID, 0));
        }
        // Deleted means a UID known to the tracker that is no longer in the contact list.
        Vector deleted = iChangeTracker.getDeletedItems(contactUIDs);
        modifications[2] = deleted.size();

        return modifications;
    }

    // estructura borrar de la agenda
    /**
     * Deletes all contacts
     * 
     * @return the number of removed contacts
     * @throws PIMException
     */
    public int clearContacts()
      throws PIMException
    {

    	Vector contacts = loadContacts();
        Enumeration iterator = contacts.elements();
        Contact con = null;
        int count = 0;
        while (iterator.hasMoreElements()) {
        	con = (Contact) iterator.nextElement();
            // A PIMException stops the loop and propagates, leaving the contacts already removed
            // gone and counted.
            removeContact(con);
            count++;
        }
        
        return count;
    }

    // estructura borrar de la agenda
    /**
     * Removes the contact from the pim list
     * 
     * @param remove
     * @throws PIMException
     */
    public void removeContact(Contact remove) throws PIMException {

        if (pimList == null) {
            iMessageListener.ErrorMessage("Cannot open contact list");
            // Unlike deleteContact, this does not touch the change tracker; it only counts the
            // deletion.
            throw new PIMException("pim list open failed");
        }

        ((ContactList) pimList).removeContact(remove);
        iSyncRegister.itemDeleted(true);

    }

    // estructura añadir a la agenda
    /**
     * Adds a Contact in the native data structure of MIDP
     * 
     * @param contact
     * @return the Contact added to the data base
     * @throws PIMException
     */
    public Contact addContact(Contact contact) throws PIMException {

        if (pimList == null) {
            iMessageListener.ErrorMessage("Cannot open contact list");
            throw new PIMException("pimList open failed");
        }

        // The list returns a new item; the argument itself is not stored, and the UID is read from
        // the returned copy.
        Contact newContact = ((ContactList)pimList).importContact(contact); // importContact() is the method used to insert a new pim item in the data base

        try {
            newContact.commit(); // commit() persists the imported contact
            LogViewer.debug("Commit completed for #: " + newContact.getString(Contact.UID, 0));
        } catch (PIMException e) {
            iMessageListener.ErrorMessage("Cannot commit contact: " + e.getMessage());
            throw e;
        }

        return newContact;
    }

    // estructura añadir a la agenda, recibe datos, los convierte en contacto y añade
    /**
     * Adds an item in the native data structure of MPIP
     * 
     * @param newItem
     * @param update
     * @throws PIMException
     */
    public void addContact(SyncItem newItem, boolean update) throws PIMException {

        Contact contact = contactFromSyncItem(newItem);
        Contact newContact = addContact(contact);
        String uid = newContact.getString(Contact.UID, 0);
        // The key is rewritten to the UID the local list assigned, so later statuses and deletions
        // refer to the stored contact.
        newItem.setKey(uid);
        // The tracker keeps the vCard of the committed contact, so the next isUpdated comparison
        // is made against what was actually stored.
        iChangeTracker.addItem(syncItemFromContact(newContact));
        if (update) {
            iSyncRegister.itemAdded(true);
        }
    }

    // estructura borrar elementos de la agenda
    /**
     * Deletes a contact
     * 
     * @param itemUID
     * @param update
     * @throws PIMException
     */
    public void deleteContact(String itemUID, boolean update) throws PIMException {

        LogViewer.debug("deleteContact: " + itemUID);
        Vector contacts = loadContacts();
        Enumeration iterator = contacts.elements();
        Contact tmp = null;
        while (iterator.hasMoreElements()) {
            tmp = (Contact) iterator.nextElement();
            // Check if this is the item, and delete it.
            if (tmp.getString(Contact.UID, 0).equals(itemUID)) {
                ((ContactList)pimList).removeContact(tmp);
                iChangeTracker.deleteContact(itemUID);
                if (update) {
                    iSyncRegister.itemDeleted(true);
                }
            }
        }
    }

    // estructura update
    /**
     * Updates a contact in the contacts database
     */
    public void updateContact(SyncItem updItem)
      throws PIMException {

        LogViewer.debug("updateContact");
        try {
            LogViewer.debug("Original: " + updItem.getKey());
            // An update is a delete plus a re-add, both with update=false, so only the single
            // itemUpdated below is counted. The contact gets a new UID, which addContact writes
            // back into updItem's key.
            deleteContact(updItem.getKey(), false);
            addContact(updItem, false);
            LogViewer.debug("Modified: " + updItem.getKey());
            iSyncRegister.itemUpdated(true);
        } catch (PIMException ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    public SyncItem getItemWithContent(SyncItem item) {

        LogViewer.debug("getItemWithContent: " + item.getKey());
        // The item is returned as given, with its content unchanged.
        return item;
    }

     // estructura obtener todos los contactos de la agenda
    public SyncItem[] getAllContacts() {

        Vector contacts = loadContacts();
        allContactsList = new SyncItem[contacts.size()];
        Enumeration iterator = contacts.elements();
        int index = 0;

        while (iterator.hasMoreElements()) {
            allContactsList[index] = syncItemFromContact((Contact) iterator.nextElement());
            index++;
        }
        return allContactsList;

    }

    /**
     * Checks whether the contact list holds any contact
     *
     * @return 1 if there is at least one contact in the PIM database, 0 otherwise
     */
    public int getContactCount() {
      
      Enumeration e=null;
      
      this.openContactList();
      try {
        e = this.pimList.items();
      } catch (PIMException ex){
        ex.printStackTrace();
      } catch(SecurityException se){
        se.printStackTrace();
      } catch(NullPointerException ne){
        ne.printStackTrace();
      }
      
      // Returns 1 or 0, never a full count. The NullPointerException catch covers a pimList left
      // null by a failed open.
      int count = (e!=null && e.hasMoreElements()) ? 1 : 0;

      return count;
    }
    
    // estructura obtener los contactos borrados de la agenda
    public SyncItem[] getDeletedContacts() {

        // The total number of contacts that are deleted
        Vector contacts = loadContacts();
        Vector contactUIDs = new Vector();
        Enumeration iterator = contacts.elements();

        while (iterator.hasMoreElements()) {
            Contact tmp = (Contact) iterator.nextElement();
            contactUIDs.addElement(tmp.getString(Contact.UID, 0));
        }

        // Deleted means a UID known to the tracker that is no longer in the contact list.
        Vector deleted = iChangeTracker.getDeletedItems(contactUIDs);
        int count = deleted.size();
        deletedContactsList = new SyncItem[count];

        for (int i = 0; i < count; i++) {
            // Deleted items carry only the key, type and 'D' state, with no content.
            deletedContactsList[i] = syncItemFromUID((String) deleted.elementAt(i));
            deletedContactsList[i].setState('D');
        }
        LogViewer.debug("DELETED CONTACTS: " + deletedContactsList.length);
        return deletedContactsList;
    }

    // estructura obtener los contactos nuevos de la agenda (normal update)
    public SyncItem[] getNewContacts() {

      Vector contacts = loadContacts();  
      LogViewer.debug("getNewContacts");
      // Sized for the worst case where every contact is new, then trimmed to count below.
      SyncItem[] temp = new SyncItem[contacts.size()];  
      Enumeration iterator = contacts.elements();
      int count = 0;
      String UID = null;
        while (iterator.hasMoreElements()) {
            Contact tmp = (Contact) iterator.nextElement();
            UID = tmp.getString(Contact.UID, 0);
            // Check if the contact is new
            if (!iChangeTracker.isAdded(UID)) {
                temp[count] = syncItemFromContact(tmp);
                count++;
            }
        }
        newContactsList = new SyncItem[count];
        for (int i = 0; i < count; i++) {
            newContactsList[i] = temp[i];
            newContactsList[i].setState('N');
        }

        LogViewer.debug("NEW CONTACTS: " + newContactsList.length);
        return newContactsList;
    }

    // estructura obtener los contactos modificados de la agenda
    public SyncItem[] getUpdatedContacts() {
        Vector contacts = loadContacts();
        LogViewer.debug("getUpdatedContacts");
        // Sized for every contact, then trimmed to count below.
        SyncItem[] temp = new SyncItem[contacts.size()];
        Enumeration iterator = contacts.elements();
        int count = 0;

        while (iterator.hasMoreElements()) {
            Contact tmp = (Contact) iterator.nextElement();
            String uid = tmp.getString(Contact.UID, 0);
            // Check if the contact is an updated one
            if (iChangeTracker.isUpdated(uid, syncItemFromContact(tmp))) {
                temp[count] = syncItemFromContact(tmp);
                count++;
            }
        }
        updatedContactsList = new SyncItem[count];
        for (int i = 0; i < count; i++) {
            updatedContactsList[i] = temp[i];
            updatedContactsList[i].setState('U');
        }
        LogViewer.debug("UPDATED CONTACTS: " + updatedContactsList.length);
        return updatedContactsList;
    }

      /**
     * Converts the given Contact into an item
     * 
     * @param contact the Contact to be converted
     * @return the SyncItem converted from the given Contact
     */
    private SyncItem syncItemFromContact(Contact contact) {
        String itemUID = contact.getString(Contact.UID, 0);

        LogViewer.debug("UID: " + itemUID);

        SyncItem newItem = new SyncItem(itemUID);
        newItem.setType(SYNCITEM_TYPE);
        newItem.setContent(getVCardFromContact(contact));

        return newItem;
    }

    /**
     * Creates an item from a given UID
     * 
     * @param aUID the UID used to create the item
     * @return the SyncItem created
     */
    private SyncItem syncItemFromUID(String aUID) {
        SyncItem newItem = new SyncItem(aUID);
        newItem.setType(SYNCITEM_TYPE);
        newItem.setState('D');
        return newItem;
    }

    /**
     * Converts an item to a Contact
     * 
     * @param item SyncItem to be converted
     * @return the Contact converted from the given SyncItem
     */
    private Contact contactFromSyncItem(SyncItem item) {

        String vcard = new String(item.getContent());
        // Only when "CDATA" appears after position 0 is the text trimmed to the span from
        // BEGIN:VCARD through the end of END:VCARD.
        if (vcard.indexOf("CDATA") > 0) {
            String endTag = "END:VCARD";
            String startTag = "BEGIN:VCARD";
            vcard = vcard.substring(vcard.indexOf(startTag), vcard.indexOf(endTag) + endTag.length());
        }

        // if the original vcard had the NICKNAME data, we add X-
        // NICKNAME is not allowed in vcard 2.1 and can be inserted
        // only as X-NICKNAME, which a vcard may already use

        if (vcard.indexOf("NICKNAME") > 0 && vcard.indexOf("X-NICKNAME") < 0) {
            int index = vcard.indexOf("NICKNAME");
            String newVcard = vcard.substring(0, index);
            newVcard += "X-";
            newVcard += vcard.substring(index);
            vcard = newVcard;
        }

        LogViewer.debug("VCARD: " + vcard);
        LogViewer.debug("SyncItem: " + item.getKey() + " | state: " + item.getState());

        return contactFromVCard(vcard);
    }

    /**
     * Creates a Contact from the given vCard
     * 
     * @param vCard the vCard to be converted
     * @return the generated Contact
     */
    private Contact contactFromVCard(String vCard) {

        ByteArrayInputStream inputStream = new ByteArrayInputStream(
                vCard.getBytes());
        PIMItem[] items = null;
        try {
            items = PIM.getInstance().fromSerialFormat(inputStream,
                    VCARD_CHARACTER_ENCODING);
            // Only the first parsed item is used. Null is returned when parsing fails or yields
            // nothing, after reporting the error.
            if (items.length > 0) {
                LogViewer.debug("PIMitems: " + items.length);
                return (Contact) items[0];
            } else {
                iMessageListener.ErrorMessage("Cannot convert vcard to contact");
            }
        } catch (Exception e) {
            iMessageListener.ErrorMessage("when converting vcard to contact");

        }
        return null;

    }

    /**
     * Obtains the vCard representing the given Contact
     * 
     * @param contact the Contact to be converted
     * @return a vCard representing the contact
     */
    private byte[] getVCardFromContact(Contact contact) {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            PIM.getInstance().toSerialFormat(contact, outputStream,
                    VCARD_CHARACTER_ENCODING, VCARD_TYPE);

        } catch (Exception e) {
            iMessageListener.ErrorMessage("Error in getting vcard from a contact");

        }

        // On a serialization error this returns whatever was written before the failure, possibly
        // an empty array.
        return outputStream.toByteArray();
    }

    /**
     * Creates a vector of contacts from all the contacts present in the pim list
     * 
     * @return a Vector of the contacts present in the pim list
     */
    private Vector loadContacts() {

      Vector contactsVector = new Vector();
      ContactList contactList = null;
      Enumeration list = null;

      openContactList();
      contactList = (ContactList)pimList;

      try { // se recorre la lista y se añaden todos los contactos
        // If the list could not be opened, contactList is null, and the resulting exception is
        // caught here so an empty Vector is returned.
        list = contactList.items();
      } catch (Exception e) {
          iMessageListener.ErrorMessage("cannot get contact items");
        return contactsVector;
      }

      Contact contact = null;
      // The items are copied into a Vector, so callers may remove contacts while walking the
      // result.
      while (list.hasMoreElements()) {
        contact = (Contact)list.nextElement();

        contactsVector.addElement(contact);
      }

      return contactsVector;
    }

    // Estados
    public void clearStatus() {
        iItemStatusTable.clear();
        allContactsList = newContactsList = updatedContactsList = deletedContactsList = null;
        // Clearing also sets the session status to 149, so acceptAll resets everything unless
        // setSessionStatus later sets 128.
        iSessionStatus = 149;
    }

    public void updateStatus() {

        LogViewer.debug("updateStatus: items " + iItemStatusTable.size());

        // if we have no item statuses (at most the overall one), then we are accepting all changes
        if (iItemStatusTable.size() == 0
                || (iItemStatusTable.size() == 1 && iItemStatusTable.containsKey("Overall"))) {
            acceptAll();
            return;
        }

        // updateStatus to determine how to react
        Enumeration e = iItemStatusTable.keys();

        while (e != null && e.hasMoreElements()) {

            String key = (String) e.nextElement();
            LogViewer.debug("updateStatus: " + key);
            int status = ((Integer) iItemStatusTable.get(key)).intValue();
            LogViewer.debug("updateStatus: " + key + " | " + status);
            // Only the listed codes change the tracker or counters; any other status leaves the
            // item as it was.
            switch (status) {
                case SyncDefs.ITEM_COMMAND_OK:
                case SyncDefs.ITEM_ADDED:
                case 207:
                case 208:
                case 209:
                case SyncDefs.ITEM_DELETED_NO_ARCHIVE:
                case SyncDefs.ITEM_ALREADY_EXISTS:
                case 419:
                    // check all sync operations
                    checkAllContacts(key, status);
                    checkNewContacts(key, status);
                    checkUpdatedContacts(key, status);
                    checkDeletedContacts(key, status);
            }
        }
    }

    /**
     * Sets the corresponding status for the given Sync item
     * 
     * @param aKey
     * @param aStatus
     */
    void setItemStatus(String aKey, int aStatus) {
        LogViewer.debug("ContactsManager:setItemStatus: key: " + aKey
                + " | status: " + aStatus);
        if (aKey == null) {
            // A null key stores the session-wide status under "Overall", which acceptAll reads
            // back.
            iItemStatusTable.put("Overall", new Integer(aStatus));
        } else {
            iItemStatusTable.put(aKey, new Integer(aStatus));
        }
    }

    private void checkAllContacts(String aKey, int aStatus) {
        int count = (allContactsList != null) ? allContactsList.length : 0;
        for (int i = 0; i < count; i++) {
            if (allContactsList[i].getKey().equals(aKey)) {
                iChangeTracker.addItem(allContactsList[i]);
                // 201 and 209 count as an addition and 207 and 208 as an update; the other
                // accepted codes only record the item in the tracker.
                if ((aStatus == SyncDefs.ITEM_ADDED)
                        || (aStatus == 209)) {
                    iSyncRegister.itemAdded(false);
                } else if (aStatus == 207
                        || aStatus == 208) {
                    iSyncRegister.itemUpdated(false);
                }
                break;
            }
        }
    }

    private void checkNewContacts(String aKey, int aStatus) {
        int count = (newContactsList != null) ? newContactsList.length : 0;
        for (int i = 0; i < count; i++) {
            if (newContactsList[i].getKey().equals(aKey)) {
                iChangeTracker.addItem(newContactsList[i]);
                if ((aStatus == SyncDefs.ITEM_ADDED)
                        || (aStatus == 209)) {
                    iSyncRegister.itemAdded(false);
                }
                break;
            }
        }
    }

    private void checkUpdatedContacts(String aKey, int aStatus) {
        int count = (updatedContactsList != null) ? updatedContactsList.length
                : 0;
        for (int i = 0; i < count; i++) {
            if (updatedContactsList[i].getKey().equals(aKey)) {
                iChangeTracker.addItem(updatedContactsList[i]);
                // For updated items only 200, 207 and 208 increment the update counter.
                if ((aStatus == SyncDefs.ITEM_COMMAND_OK)
                        || (aStatus == 207)
                        || (aStatus == 208)) {
                    iSyncRegister.itemUpdated(false);
                }
                break;
            }
        }
    }

    private void checkDeletedContacts(String key, int status) {
        int count = (deletedContactsList != null) ? deletedContactsList.length
                : 0;
        for (int i = 0; i < count; i++) {
            if (deletedContactsList[i].getKey().equals(key)) {
                iChangeTracker.deleteContact(deletedContactsList[i].getKey());
                // For deleted items only 200 and 210 increment the delete counter; the tracker
                // entry is dropped for every accepted code.
                if ((status == SyncDefs.ITEM_COMMAND_OK)
                        || (status == SyncDefs.ITEM_DELETED_NO_ARCHIVE)) {
                    iSyncRegister.itemDeleted(false);
                }
                break;
            }
        }
    }

    private void acceptAll() {
        Integer status = (Integer) iItemStatusTable.get("Overall");
        int statusCode = (status != null) ? status.intValue() : 0;

        LogViewer.debug("overallStatus: " + statusCode);

        // Only session status 128 applies the per-list acceptance below, and a missing overall
        // status then counts as 200. Any other session status wipes the tracker, resets the
        // counters and records the last sync with 201.
        if (statusCode == 0 && iSessionStatus == 128) {
            statusCode = SyncDefs.ITEM_COMMAND_OK;
        } else if (iSessionStatus != 128) {
            iChangeTracker.removeAll();
            iSyncRegister.resetCounters();
            iSyncRegister.updateLastSync(0, 201);
            return;
        }

        // check statusCode
        switch (statusCode) {
            case SyncDefs.ITEM_COMMAND_OK:
            case SyncDefs.ITEM_ADDED:
            case 207:
            case 208:
            case 209:
            case SyncDefs.ITEM_DELETED_NO_ARCHIVE:
            case SyncDefs.ITEM_ALREADY_EXISTS:
            case 419:

                // Every item of every list is accepted and counted under the overall status;
                // individual item statuses are not consulted here.
                int count = (allContactsList != null) ? allContactsList.length
                        : 0;
                for (int i = 0; i < count; i++) {
                    LogViewer.debug("acceptAll, allContacts item added "
                            + allContactsList[i].getKey());
                    iChangeTracker.addItem(allContactsList[i]);
                    iSyncRegister.itemAdded(false);
                }
                count = (newContactsList != null) ? newContactsList.length : 0;
                for (int i = 0; i < count; i++) {
                    LogViewer.debug("acceptAll, newContacts item added "
                            + newContactsList[i].getKey());
                    iChangeTracker.addItem(newContactsList[i]);
                    iSyncRegister.itemAdded(false);
                }
                count = (updatedContactsList != null) ? updatedContactsList.length
                        : 0;
                for (int i = 0; i < count; i++) {
                    LogViewer.debug("acceptAll, updatedContacts item updated "
                            + updatedContactsList[i].getKey());
                    iChangeTracker.addItem(updatedContactsList[i]);
                    iSyncRegister.itemUpdated(false);
                }
                count = (deletedContactsList != null) ? deletedContactsList.length
                        : 0;
                for (int i = 0; i < count; i++) {
                    LogViewer.debug("acceptAll, deletedContacts item deleted "
                            + deletedContactsList[i].getKey());
                    iChangeTracker.deleteContact(deletedContactsList[i].getKey());
                    iSyncRegister.itemDeleted(false);
                }
        }
    }

    void setSessionStatus(int status) {
        iSessionStatus = status;
    }

}

/*
 * Stand-in for the phone's JSR 75 PIM API (javax.microedition.pim), which no registry serves.
 * The phone's address book, kept in memory for the life of the emulator.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

class AddressBook implements ContactList {

    private final Map<String, VCardContact> iContacts = new LinkedHashMap<String, VCardContact>();
    private int iNextUid = 1;

    public synchronized Enumeration items() {
        return new Vector<VCardContact>(iContacts.values()).elements();
    }

    public synchronized Contact importContact(Contact aContact) {
        return new VCardContact(((VCardContact) aContact).iLines, String.valueOf(iNextUid++), this);
    }

    public synchronized void removeContact(Contact aContact) throws PIMException {
        if (iContacts.remove(((VCardContact) aContact).iUid) == null) {
            throw new PIMException("The contact is not in the list");
        }
    }

    synchronized void store(VCardContact aContact) {
        iContacts.put(aContact.iUid, aContact);
    }
}

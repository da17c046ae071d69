/*
 * Stand-in for the phone's JSR 75 PIM API (javax.microedition.pim), which no registry serves.
 * Only the members CopiAgenda calls; see the README's list of stand-ins.
 */
package javax.microedition.pim;

/** The phone's address book. */
public interface ContactList extends PIMList {

    /** Returns a copy of the contact that belongs to this list, with a new UID; commit stores it. */
    Contact importContact(Contact aContact);

    /** Removes a stored contact. */
    void removeContact(Contact aContact) throws PIMException;
}

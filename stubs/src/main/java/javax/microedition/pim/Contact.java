/*
 * Stand-in for the phone's JSR 75 PIM API (javax.microedition.pim), which no registry serves.
 * Only the members CopiAgenda calls; see the README's list of stand-ins.
 */
package javax.microedition.pim;

/** An address book entry. */
public interface Contact extends PIMItem {

    /** The unique id the address book gives each stored contact. */
    int UID = 117;
}

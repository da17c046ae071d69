/*
 * Stand-in for the phone's JSR 75 PIM API (javax.microedition.pim), which no registry serves.
 * Only the members CopiAgenda calls; see the README's list of stand-ins.
 */
package javax.microedition.pim;

/** An entry of a PIM list. */
public interface PIMItem {

    /** Stores the item in the list it belongs to. */
    void commit() throws PIMException;

    /** Returns the value of a string field. */
    String getString(int aField, int aIndex);
}

/*
 * Stand-in for the phone's JSR 75 PIM API (javax.microedition.pim), which no registry serves.
 * Only the members CopiAgenda calls; see the README's list of stand-ins.
 */
package javax.microedition.pim;

import java.util.Enumeration;

/** A list of PIM items. */
public interface PIMList {

    /** Enumerates the items stored in the list. */
    Enumeration items() throws PIMException;
}

/*
 * Stand-in for the phone's JSR 75 PIM API (javax.microedition.pim), which no registry serves.
 * Only the members CopiAgenda calls; see the README's list of stand-ins.
 */
package javax.microedition.pim;

/** Thrown when the address book cannot do what was asked. */
public class PIMException extends Exception {

    public PIMException(String aMessage) {
        super(aMessage);
    }
}

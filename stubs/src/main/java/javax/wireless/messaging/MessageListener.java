/*
 * Stand-in for the phone's JSR 120 wireless messaging API (javax.wireless.messaging), which no
 * registry serves. Only the members CopiAgenda calls; see the README's list of stand-ins.
 */
package javax.wireless.messaging;

/** Told when a message arrives on a connection. */
public interface MessageListener {
}

/*
 * Stand-in for the phone's JSR 120 wireless messaging API (javax.wireless.messaging), which no
 * registry serves. Only the members CopiAgenda calls; see the README's list of stand-ins.
 */
package javax.wireless.messaging;

/** A message with a text payload. */
public interface TextMessage extends Message {
}

/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.storage;

/** Thrown when a log or store cannot be written. */
public class DataAccessException extends Exception {

    public DataAccessException(String aMessage) {
        super(aMessage);
    }
}

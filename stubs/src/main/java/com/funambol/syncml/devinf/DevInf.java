/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.syncml.devinf;

/** A device's description as a sync server reports it. */
public class DevInf {
}

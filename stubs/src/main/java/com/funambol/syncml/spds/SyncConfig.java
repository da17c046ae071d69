/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.syncml.spds;

/** Where and as whom to sync. */
public class SyncConfig {

    public String syncUrl;
    public String userName;
    public String password;
    public boolean compress;
    public DeviceConfig deviceConfig;
}

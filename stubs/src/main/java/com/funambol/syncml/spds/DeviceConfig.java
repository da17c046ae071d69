/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.syncml.spds;

/** What the phone tells the server about itself. */
public class DeviceConfig {

    public String man;
    public String mod;
    public String oem;
    public String fwv;
    public String devID;
    public String devType;
    public String verDTD;
    public boolean utc;
    public boolean nocSupport;
    public int maxMsgSize;
    public int maxObjSize;
}

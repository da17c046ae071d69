/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.util;

/** Base64 encoding of bytes. */
public class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] aData) {
        return java.util.Base64.getEncoder().encode(aData);
    }
}

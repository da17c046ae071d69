/*
 * Stand-in for the Java ME sync SDK (com.funambol.*), which no registry serves. Written from
 * CopiAgenda's calls; only the members it uses. See the README's list of stand-ins.
 */
package com.funambol.util;

import com.funambol.storage.DataAccessException;

/** A place log messages are written to. */
public interface Appender {

    void initLogFile();

    void openLogFile();

    void closeLogFile();

    void deleteLogFile();

    void writeLogMessage(String aLevel, String aMessage) throws DataAccessException;
}

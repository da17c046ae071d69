package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;

import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainView;

import org.junit.Test;

import stubs.server.SyncServer;

public class VersionTest {

    /** A suite version of three parts starts, and the server's number for it (105) offers no update. */
    @Test
    public void aSuiteVersionOfThreePartsIsItsMajorAndMinorTimesAHundred() throws Exception {
        SyncServer server = Phone.server("105");
        CopiagendaApplication midlet = Phone.start(Phone.jad(server, "MIDlet-Version: 1.05.1"), "contacts.vcf");

        Phone.select(Phone.await(midlet, MainView.class), 0);
        assertEquals(InformationView.LEGAL_NOTICE, Phone.await(midlet, InformationView.class).iType);
    }
}

/*
 * Runs with the es-ES locale and checks the Spanish texts in the main menu, the legal notice and
 * the copy result. It also checks that the last sync time is written with Spanish day and month
 * abbreviations.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.MainMenuItem;
import com.lordalin.copiagenda.ui.MainView;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import stubs.server.SyncServer;

public class SpanishTest {

    @Test
    public void aSpanishPhoneGetsSpanishTextsAndDates() throws Exception {
        // Phone.start keeps a locale property that is already set and only defaults to "en" when
        // it is absent, so this must come before start.
        System.setProperty("microedition.locale", "es-ES");
        SyncServer server = Phone.server("125");
        CopiagendaApplication midlet = Phone.start(Phone.jad(server), "contacts.vcf");

        MainView menu = Phone.await(midlet, MainView.class);
        assertEquals("Copiar contactos", ((MainMenuItem) menu.get(0)).getLabelText());
        // Item 4 is the last-sync line, indented by three spaces.
        assertEquals("   No sincronizado", ((StringItem) menu.get(4)).getText());

        Phone.select(menu, 0);
        assertEquals("Aviso legal", Phone.await(midlet, InformationView.class).getTitle());
        Phone.press(midlet, "acceptCommand");
        assertEquals("Sus contactos se han copiado.", Phone.awaitAlert(midlet, ConfirmationView.INFORMATION).getString());
        Phone.press(midlet, "continueCommand");
        StringItem lastSync = (StringItem) Phone.await(midlet, MainView.class).get(4);
        assertTrue(lastSync.getLabel().contains("Última sincronización:"));
        // Three spaces, a day abbreviation, a day of one or two digits, a month abbreviation and
        // hours:minutes, such as "   Lun 3 Feb 14:05".
        assertTrue(lastSync.getText(), lastSync.getText().matches(
                "   (Dom|Lun|Mar|Mie|Jue|Vie|Sab) \\d{1,2} (Ene|Feb|Mar|Abr|May|Jun|Jul|Ago|Sep|Oct|Nov|Dic) \\d\\d:\\d\\d"));
    }
}

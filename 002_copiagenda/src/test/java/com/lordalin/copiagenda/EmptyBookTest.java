/*
 * Starts CopiAgenda without setting a contacts file, so the address book is empty, and checks the
 * main menu it settles on.
 */
package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;

import com.lordalin.copiagenda.ui.MainMenuItem;
import com.lordalin.copiagenda.ui.MainView;

import org.junit.Test;

public class EmptyBookTest {

    @Test
    public void anEmptyAddressBookOffersNoBackup() throws Exception {
        CopiagendaApplication midlet = Phone.start(null);
        MainView menu = Phone.await(midlet, MainView.class);

        assertEquals(0, midlet.getItemCount());
        // Four items here, against five with a filled book, and the first one is the restore
        // entry.
        assertEquals(4, menu.size());
        assertEquals("Restore contacts", ((MainMenuItem) menu.get(0)).getLabelText());
    }
}

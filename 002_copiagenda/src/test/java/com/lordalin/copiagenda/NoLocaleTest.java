package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NoLocaleTest {

    /** A phone that names no locale: the texts load, in English. */
    @Test
    public void aPhoneWithoutALocaleGetsTheEnglishTexts() throws Exception {
        System.clearProperty("microedition.locale");
        Locale.initialize();
        assertEquals("Copy contacts", Locale.get("BACKUP_MENU_TEXT"));
    }
}

/*
 * A single reusable alert that construct resets to one of eight kinds of dialog: backup, restore,
 * two-way and exit confirmations, or error, information, update and fatal messages. The chosen
 * kind and message stay in public fields, where whoever handles the alert can read them. Only
 * ERROR, INFORMATION and FATAL show the message passed in; the other kinds take their text from
 * Locale. construct can be called again to reuse the same alert for a different dialog.
 */
package com.lordalin.copiagenda.ui;

import com.lordalin.copiagenda.Locale;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * Confirmation dialog box, for operations like backup, restore or exit, but
 * also for information and error messages.
 */
public class ConfirmationView extends Alert {

    /**
     * These values are the kinds that construct accepts; each matches one case of its switch.
     */
    public static final int BACKUP_WARNING       = 0;
    public static final int RESTORE_WARNING      = 1;
    public static final int BIDIRECTIONAL_WARNING = 2;
    public static final int ERROR                = 3;
    public static final int INFORMATION          = 4;
    public static final int UPDATE_AVAILABLE     = 5;
    public static final int EXIT                 = 6;
    public static final int FATAL                = 7;

    public int iType;
    public String iMessage;

    /**
     * A null title is allowed until construct sets one.
     */
    public ConfirmationView() {
        // The title is set later, in construct.
        super(null);
    }

    /**
     * A type outside 0 to 7 matches no case. It keeps the previous alert type, title and text, and
     * only the timeout below is applied.
     */
    public void construct(int type, String aMessage) {

        iType = type;
        iMessage = aMessage;

        switch (type) {
        case BACKUP_WARNING:

            setType(AlertType.WARNING);
            setTitle(Locale.get("BACKUP_MENU_TEXT"));
            setString(Locale.get("BACKUP_CONFIRMATION_TEXT"));
            break;

        case RESTORE_WARNING:

            setType(AlertType.WARNING);
            setTitle(Locale.get("RESTORE_MENU_TEXT"));
            setString(Locale.get("RESTORE_CONFIRMATION_TEXT"));
            break;

        case BIDIRECTIONAL_WARNING:

            setType(AlertType.WARNING);
            setTitle(Locale.get("BIDIRECTIONAL_MENU_TEXT"));
            setString(Locale.get("BIDIRECTIONAL_CONFIRMATION_TEXT"));
            break;

        case ERROR:

            setType(AlertType.ERROR);
            // This title is a fixed string, not read from Locale like the titles of the other
            // cases.
            setTitle("Error");
            setString(iMessage);
            break;

        case INFORMATION:

            setType(AlertType.INFO);
            setTitle(Locale.get("STATUS_OPERATION_COMPLETE"));
            setString(iMessage);
            break;

        case UPDATE_AVAILABLE:

            setType(AlertType.INFO);
            setTitle(Locale.get("UPDATE_NEEDED_TITLE"));
            setString(Locale.get("UPDATE_NEEDED_MESSAGE"));
            break;

        case EXIT:

            setType(AlertType.WARNING);
            setTitle(Locale.get("EXIT_COMMAND"));
            setString(Locale.get("EXIT_CONFIRMATION_TEXT"));
            break;
        case FATAL:

            setType(AlertType.ERROR);
            setTitle(Locale.get("ERROR_MESSAGE_TITLE"));
            setString(iMessage);
            break;

        }

        // FOREVER keeps the alert on screen until the user dismisses it, whatever the kind.
        setTimeout(Alert.FOREVER);
    }
}

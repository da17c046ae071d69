/*
 * A form that shows and edits two reminder settings kept in a sync register: an on/off mode chosen
 * in an exclusive choice group, and a delay in days typed in a numeric field. updateUI copies the
 * register's values into the widgets, and save copies them back. updateUI therefore has to run
 * before the form is shown, and save when the user confirms. In both directions a delay of zero
 * becomes 30 days, and save also turns negative or unreadable input into 30.
 */
package com.lordalin.copiagenda.ui;

import com.lordalin.copiagenda.Locale;
import com.lordalin.copiagenda.datasync.source.CopiAgendaSyncRegister;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * UI to display the configuration and allow the user to edit it.
 *
 */
public class ConfigurationView extends Form {

    private final CopiAgendaSyncRegister iSyncRegister;

    private final ChoiceGroup iReminderChoice;
    private final TextField iDelay;

    /**
     * Limits the days field to three characters, so the largest delay that can be typed is 999.
     */
    private final int MAX_NUMBER_LENGTH = 3;

    public ConfigurationView(CopiAgendaSyncRegister aSyncRegister) {
        super(Locale.get("CONFIGURATION_MENU_TEXT"));

        //------------------------------//
        //---SAVE THE SYNC DATA OBJECT--//
        //----------------------------//
        iSyncRegister = aSyncRegister;

        //----------------------------//
        //---CREATE THE CHOICE GROUP--//
        //--------------------------//
        iReminderChoice = new ChoiceGroup(Locale.get("CONFIGURATION_VIEW_ENABLER"), ChoiceGroup.EXCLUSIVE);
        // The append order fixes the indices: "on" is 0 and "off" is 1. These indices are
        // exchanged with the register as the alarm mode.
        iReminderChoice.append(Locale.get("CONFIGURATION_VIEW_ON"), null);
        iReminderChoice.append(Locale.get("CONFIGURATION_VIEW_OFF"), null);
        append(iReminderChoice);

        //-------------------------------//
        //--------ADD DAYS FIELD--------//
        //-----------------------------//
        iDelay = new TextField(Locale.get("CONFIGURATION_VIEW_DAYS"), null, MAX_NUMBER_LENGTH, TextField.NUMERIC);
        append(iDelay);
    }

    public void updateUI() {
        // The stored mode is used directly as a choice index, so it must be 0 or 1 here.
        iReminderChoice.setSelectedIndex(iSyncRegister.getAlarmMode(), true);
        // The delta is cast to int for display, and a stored 0 is shown as 30.
        int days = (int) iSyncRegister.getAlarmDelta();
        if (days == 0) {
            // default reminder delay, in days
            days = 30;
        }
        LogViewer.debug("Saved: " + iSyncRegister.getAlarmDelta() + " | " + iSyncRegister.getAlarmDelta());
        iDelay.setString(Integer.toString(days));
    }

    public void save() {
        String delayString = iDelay.getString();
        // A null string leaves the register's delta unchanged, but the mode below is still saved.
        if (delayString != null) {
            int delay = 0;
            try {
                delay = Integer.parseInt(delayString);
            } catch (NumberFormatException e) {
                delay = 0;
            }
            // Empty, unparsable, zero and negative input all end here as 30. For example, ""
            // parses to 0 and becomes 30, "-5" becomes 30, and "45" stays 45.
            if (delay <= 0) {
                // default reminder delay, in days
                delay = 30;
            }
            
            iSyncRegister.setAlarmDeltaTime(delay);
        }
        //get value selected in the iReminderChoice
        iSyncRegister.setAlarmMode(iReminderChoice.getSelectedIndex());

        // The saved index is 0 for on and 1 for off.
        LogViewer.debug("Selected " + iReminderChoice.getSelectedIndex());
        System.out.println("Selected " + iReminderChoice.getSelectedIndex());

    }
}

/*
 * Shows a status screen built from the sync register: the last sync time and mode, followed by
 * counts of added, updated and removed entries on the server and on the client. updateUI clears
 * the form and rebuilds every item, so it can be called each time the screen is shown to reflect
 * the register's current values.
 */
package com.lordalin.copiagenda.ui;

import com.lordalin.copiagenda.Locale;
import com.lordalin.copiagenda.datasync.source.CopiAgendaSyncRegister;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public class RegisterView extends Form{
	private StringItem lastSync = null;
	private CopiAgendaSyncRegister iSyncRegister;

	public RegisterView(CopiAgendaSyncRegister aSyncRegister) {
		super(null);
		iSyncRegister = aSyncRegister;
		setTitle(Locale.get("STATE_MENU_TEXT"));
	}

	public void updateUI(){
		
		deleteAll();
		
		long time = iSyncRegister.getLastSyncTime();
		String timeString = null;
		int syncMode = iSyncRegister.getLastSyncMode();
		StringBuffer label = new StringBuffer(Locale.get("LAST_SYNCHRONIZED_LABEL"));
		label.append(" ");
		// Unlike MainView, the mode text is appended even when no sync time is recorded; a mode
		// outside these cases leaves only the label and a trailing space.
		switch (syncMode) {
		case 0:
		case 200:
		case 201:
		case 205:
			label.append(Locale.get("LAST_SYNCHRONIZED_BIDIRECTIONAL"));
			break;
		case 202:
			label.append(Locale.get("LAST_SYNCHRONIZED_BACKUP"));
			break;
		case 204:
			label.append(Locale.get("LAST_SYNCHRONIZED_RESTORE"));
			break;
		default:
			break;
		}
		// The newline ends the label line, so the date or not-synchronized status appears beneath
		// it.
		lastSync = new StringItem(new StringBuffer().append(
				label.toString()).append("\n").toString(), null);
		if (time > 0) {
			timeString = Locale.getLocalizedDate(time);
			} else {
			timeString = Locale.get("STATUS_NOT_SYNCHRONIZED");
			}
			lastSync.setText(timeString);
			lastSync.setLayout(Item.LAYOUT_NEWLINE_AFTER);
			append(lastSync);
			
			
		Font itemFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Both arrays are read at indexes 0, 1 and 2 as added, updated and removed, so each must
		// hold at least three entries.
		long[] clientModifications = iSyncRegister.getClientModifications();
		long[] serverModifications = iSyncRegister.getServerModifications();
		
		StringItem serverLabel = new StringItem(new StringBuffer().append(
				Locale.get("STATUS_SERVER_HEADER")).append(":\n").toString(),
				null, Item.PLAIN);
		serverLabel.setFont(itemFont);
		append(serverLabel);
		label = new StringBuffer(Locale.get("STATUS_ADDED"));
		label.append(": ");
		// For example, serverModifications {3, 1, 0} gives "STATUS_ADDED: 3\nSTATUS_UPDATED:
		// 1\nSTATUS_REMOVED: 0\n".
		label.append(serverModifications[0]);
		label.append("\n");
		label.append(Locale.get("STATUS_UPDATED"));
		label.append(": ");
		label.append(serverModifications[1]);
		label.append("\n");
		label.append(Locale.get("STATUS_REMOVED"));
		label.append(": ");
		label.append(serverModifications[2]);
		label.append("\n");
		
		// setText can be called after append because the item is already on the form and the new
		// text shows in place.
		serverLabel.setText(label.toString());


		StringItem clientLabel = new StringItem(new StringBuffer().append(
				Locale.get("STATUS_CLIENT_HEADER")).append(":\n").toString(),
				null, Item.PLAIN);
		clientLabel.setFont(itemFont);
		append(clientLabel);
		// The StringBuffer is reused, so it is emptied here; otherwise the client text would start
		// with the server counts.
		label.delete(0, label.length());
		label.append(Locale.get("STATUS_ADDED"));
		label.append(": ");
		label.append(clientModifications[0]);
		label.append("\n");
		label.append(Locale.get("STATUS_UPDATED"));
		label.append(": ");
		label.append(clientModifications[1]);
		label.append("\n");
		label.append(Locale.get("STATUS_REMOVED"));
		label.append(": ");
		label.append(clientModifications[2]);
		label.append("\n");

		clientLabel.setText(label.toString());
	}
}

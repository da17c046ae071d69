/*
 * Builds a menu form of four icon-and-text entries, either the main menu or the advanced options,
 * depending on the type passed to construct. The constructor checks once whether the
 * DirectGraphics class exists and uses that to choose which item class draws each entry. When an
 * entry is selected, commandAction casts it back to the same class, stores its index, and calls
 * viewAction on the midlet, which reads the choice through getSelected. The main menu also shows
 * the last sync time and mode from the register.
 */
package com.lordalin.copiagenda.ui;

import com.lordalin.copiagenda.CopiagendaApplication;
import com.lordalin.copiagenda.Locale;
import com.lordalin.copiagenda.datasync.source.CopiAgendaSyncRegister;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public class MainView extends Form implements ItemCommandListener {

	/**
	 * These are parallel arrays: entry i pairs the localized text iMenuTexts[i] with the image
	 * resource path iMenuImages[i].
	 */
	private String[] iMenuTexts = null;
	private String[] iMenuImages = null;
	private StringItem iLastSync = null;
	private Command iSelectCommand = null;

	public static final int MAIN_MENU_VIEW = 0;
	public static final int ADVANCED_OPTIONS_VIEW = 1;

	private CopiagendaApplication iMidlet;
	private CopiAgendaSyncRegister iRegister;
	/**
	 * loadTexts switches on this field, so construct assigns it before loading the texts.
	 */
	public int iViewType;
	private int selectedIndex = 0;

	/**
	 * This is set once in the constructor, and createMenuList and commandAction both branch on it,
	 * so every item is cast back to the class that created it.
	 */
	private boolean useNokiaUI = false;
	private boolean iIsNokiaPhone = false;

	public MainView(CopiagendaApplication aMidlet,
			CopiAgendaSyncRegister aRegister) {
		super(null);
		iMidlet = aMidlet;
		iRegister = aRegister;
		iSelectCommand = new Command(Locale.get("SELECT_COMMAND"),
				Command.OK, 0);
		useNokiaUI = isDirectGraphicsAvailable();
		// When DirectGraphics is absent, iIsNokiaPhone keeps its false default.
		if (useNokiaUI) {
			iIsNokiaPhone = isNokiaPhone();
		}

	}

	public void construct(int aType) {
		iViewType = aType;
		iMenuTexts = null;
		iMenuImages = null;
		loadTexts();
		// createMenuList starts with deleteAll, so construct can be called again to switch views,
		// and the last-sync item ends up below the menu entries.
		createMenuList();
		switch (aType) {
		case MAIN_MENU_VIEW:
			setTitle(iMidlet.getAppProperty("MIDlet-Name"));
			append(getLastSync());
			break;
		case ADVANCED_OPTIONS_VIEW:
			setTitle(Locale.get("ADVANCED_OPTIONS_MENU_TEXT"));
			break;
		default:
			break;
		}
	}

	private void loadTexts() {
		iMenuTexts = null;
		iMenuImages = null;
		switch (iViewType) {
		case MAIN_MENU_VIEW:
			iMenuTexts = new String[] { Locale.get("BACKUP_MENU_TEXT"),
					Locale.get("RESTORE_MENU_TEXT"),
					Locale.get("ADVANCED_OPTIONS_MENU_TEXT"),
					Locale.get("HELP_MENU_TEXT") };
			iMenuImages = new String[] { "/copiar_contactos.png",
					"/recuperar_contactos.png", "/opciones_avanzadas.png",
					"/ayuda.png" };
			break;
		case ADVANCED_OPTIONS_VIEW:
			iMenuTexts = new String[] { Locale.get("BIDIRECTIONAL_MENU_TEXT"),
					Locale.get("STATE_MENU_TEXT"),
					Locale.get("CONFIGURATION_MENU_TEXT"),
					Locale.get("ABOUT_MENU_TEXT") };
			iMenuImages = new String[] { "/copiagenda.png", "/estado.png",
					"/configuracion.png", "/acerca_de.png" };
			break;
		default:
			break;
		}
	}

	private StringItem getLastSync() {
		// The item is created once and reused across later constructs, and every call refreshes
		// its text.
		if (iLastSync == null) {
			iLastSync = new StringItem(null, null);
			Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM);
			iLastSync.setFont(small);
		}
		updateLastSynchronizationTime();
		return iLastSync;
	}

	private void createMenuList() {
		deleteAll();
		// If an icon fails to load, that entry is skipped, but each item keeps the loop index i,
		// so the index commandAction reports still matches the menu position.
		for (int i = 0; i < iMenuTexts.length; i++) {

			try {

				Image menuIcon = Image.createImage(iMenuImages[i]);
				if (useNokiaUI) {
					MainMenuItem item = new MainMenuItem(iMenuTexts[i],
							menuIcon, getWidth(), iMidlet.getDisplay(), i,
							iIsNokiaPhone);
					item.setItemCommandListener(this);
					item.setDefaultCommand(iSelectCommand);
					append(item);
				} else {				
					MainMenuItemLCDUI item = new MainMenuItemLCDUI(iMenuTexts[i],
							menuIcon, getWidth(), iMidlet.getDisplay(), i);
					item.setItemCommandListener(this);
					item.setDefaultCommand(iSelectCommand);
					append(item);
				}

			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}
		if (iMidlet.getItemCount() == 0) {
			delete(0);
		}
	}

	private boolean isDirectGraphicsAvailable() {
		boolean isAvailable = false;
		try {
			// Only the existence of the class is tested; if the lookup throws, the flag stays
			// false.
			Class.forName("com.nokia.mid.ui.DirectGraphics");
			isAvailable = true;
			LogViewer.debug("USE NOKIA UI API");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAvailable;
	}

	/**
	 * This relies on iLastSync already having been created by getLastSync. For example, with a
	 * time greater than 0 and mode 202, the label is "   LAST_SYNCHRONIZED_LABEL\n
	 * LAST_SYNCHRONIZED_BACKUP\n" and the text is "   " plus the localized date.
	 */
	public void updateLastSynchronizationTime() {
		String timeString = null;
		long time = iRegister.getLastSyncTime();
		int syncMode = iRegister.getLastSyncMode();
		StringBuffer label = new StringBuffer("   ");
		label.append(Locale.get("LAST_SYNCHRONIZED_LABEL"));
		// The mode text is only added when a sync time was recorded; with no time, the label holds
		// just the header and a newline, and the text shows the not-synchronized status.
		if (time > 0) {
			label.append("\n   ");
			timeString = new StringBuffer().append("   ").append(
					Locale.getLocalizedDate(time)).toString();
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
		} else {
			timeString = new StringBuffer().append("   ").append(
					Locale.get("STATUS_NOT_SYNCHRONIZED")).toString();
		}
		iLastSync.setLabel(new StringBuffer().append(label.toString()).append(
				"\n").toString());
		iLastSync.setText(timeString);
	}

	public int getSelected() {
		return selectedIndex;
	}

	public void commandAction(Command aCmd, Item aItem) {
		if (useNokiaUI) {
			// iIndex is the position i assigned in createMenuList, which the midlet reads through
			// getSelected during viewAction.
			selectedIndex = ((MainMenuItem) aItem).iIndex;
		} else {
			selectedIndex = ((MainMenuItemLCDUI) aItem).iIndex;
		}
		iMidlet.viewAction();
	}

	private boolean isNokiaPhone() {
		boolean nokiaPhoneUsed = false;
		String platform = System.getProperty("microedition.platform");
		String mf_Nokia = "Nokia";
		// This is a case-sensitive substring match on the platform property, and a missing
		// property counts as not Nokia.
		if (platform != null && (platform.indexOf(mf_Nokia) >= 0)) {
			nokiaPhoneUsed = true;
		}
		return nokiaPhoneUsed;
	}

}

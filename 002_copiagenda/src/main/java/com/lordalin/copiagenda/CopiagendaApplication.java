package com.lordalin.copiagenda;

import com.lordalin.copiagenda.controllers.DataController;
import com.lordalin.copiagenda.controllers.DataHandler;
import com.lordalin.copiagenda.datasync.source.CopiAgendaSyncRegister;
import com.lordalin.copiagenda.ui.ConfigurationView;
import com.lordalin.copiagenda.ui.ConfirmationView;
import com.lordalin.copiagenda.ui.InformationView;
import com.lordalin.copiagenda.ui.LogViewer;
import com.lordalin.copiagenda.ui.MainView;
import com.lordalin.copiagenda.ui.ProgressView;
import com.lordalin.copiagenda.ui.RegisterView;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.PIMException;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Main class used to handle the CopiaAgenda View's Flow.
 */
public class CopiagendaApplication extends MIDlet implements CommandListener {
	/** Indicates if the MIDlet has been paused */
	private boolean midletPaused = false;

	/** Commands */
	private Command exitCommand, backCommand, continueCommand,
			cancelCommand = null, acceptCommand = null, synchronizeCmd;

	/** Main view instance */
	MainView iMainView = null;
	private ConfirmationView iConfirmationView = null;

	/** Auxiliary views instance */
	ProgressView iProgressView = null;

	/** Data controller */
	DataController iDataController;
	
	/** Information view */
	private InformationView iInformationView = null;

	/** Register info view */
	private RegisterView iRegisterView = null;

	/** Sync register */
	private CopiAgendaSyncRegister iSyncRegister = null;

	/** Configuration view */
	private ConfigurationView iConfigurationView;

	/** Exit confirmation command */
	private Command exitConfirmationCommand = null;

	/** Update command */
	private Command iUpdateCommand = null;

	/** Latest client version number and its download URL */
	String[] iLatestVersion = null;

	/**
	 * Current mode of the sync: 0 backup, 1 restore, 2 bidirectional sync.
	 */
	public int iSyncMode = 0;

	/** Cancel update command */
	private Command iDontUpdateCommand = null;

	/** SMS Message connection */
	private MessageConnection smsconn = null;

	/** Number of contacts in the contact list */
	int iContactCount = 0;

	/** Indicates if push has been activate */
	boolean iPushActivated = false;

	private Command iRejectCommand = null;

	/**
	 * Initializes the sync register and the data controller, showing the
	 * progress view meanwhile.
	 * 
	 * @throws PIMException
	 */
	final void initialize() throws PIMException {

		// The progress view must exist before DataHandler is built, because the handler is given
		// that instance.
		switchDisplayable(null, getProgressView());
		iSyncRegister = new CopiAgendaSyncRegister();
		iDataController = new DataHandler(iProgressView, iSyncRegister);
		iDataController.initSyncFramework(this);
		// The count is cached here and refreshed only after a sync finishes.
		iContactCount = iDataController.getItemCount();
	}

	/**
	 * Returns the number of contacts stored in the contact list.
	 * 
	 * @return Number of contacts.
	 */
	public int getItemCount() {
		return iContactCount;
	}

	/**
	 * Returns the MainView, creating it if necessary.
	 * 
	 * @param aType
	 *            View tipe
	 * @return MainView object
	 */
	final MainView getMainView(int aType) {
		if (iMainView == null) {
			iMainView = new MainView(this, iSyncRegister);
		}
		// The old back or exit command is removed before the one for the requested type is added,
		// so reusing the view never shows both.
		iMainView.removeCommand(getBackCommand());
		iMainView.removeCommand(getExitCommand());
		iMainView.construct(aType);

		switch (aType) {
		case MainView.MAIN_MENU_VIEW:
			iMainView.addCommand(getExitCommand());
			break;
		case MainView.ADVANCED_OPTIONS_VIEW:
			iMainView.addCommand(getBackCommand());
			break;

		default:
			break;
		}
		iMainView.setCommandListener(this);
		return iMainView;
	}

	/**
	 * Starts the application: a push activation goes straight to the sync,
	 * otherwise the reminder check runs before the main view is shown.
	 */
	public void startMIDlet() {
		if (iPushActivated) {
			sanActionAccepted();
		} else {
			if (dataUpToDate()) {
				switchDisplayable(null, getMainView(MainView.MAIN_MENU_VIEW));
			}
		}
	}

	/**
	 * This method performs reminder check. If the device data exceed the remind
	 * configuration, the method function shows the Backup Reminder. Otherwise
	 * the data is up to date and the application continues its execution.
	 * 
	 * @return True if the repository is up to date, false otherwise.
	 */
	private boolean dataUpToDate() {
		boolean isDataUpToDate;
		int[] mods = iDataController.modificationCount();

		// The reminder fires when the three counts together reach ReminderTrigger. For example, 3
		// + 1 + 2 = 6 against a trigger of 5 shows the reminder. A trigger of 0 shows it on every
		// start, and a missing property throws NumberFormatException.
		int total = mods[0] + mods[1] + mods[2];

		LogViewer.debug("REMIND: " + total + " | "
				+ Integer.parseInt(this.getAppProperty("ReminderTrigger")));

		if (total >= Integer.parseInt(this.getAppProperty("ReminderTrigger"))) {
			isDataUpToDate = false;
			switchDisplayable(null, getInformationView(InformationView.REMINDER, mods));
		} else {
			isDataUpToDate = true;
		}

		return isDataUpToDate;
	}

	/**
	 * Resumes the execution if the MIDlet is paused.
	 */
	public void resumeMIDlet() {
		midletPaused = false;
	}

	/**
	 * Switches display to another view.
	 * 
	 * @param alert
	 *            The alert to be shown, or null for none.
	 * @param nextDisplayable
	 *            The Displayable to be shown.
	 */
	public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
		Display display = getDisplay();

		if (alert == null) {
			display.setCurrent(nextDisplayable);
		} else {
			display.setCurrent(alert, nextDisplayable);
		}
	}

	/**
	 * Runs the operation selected by the sync mode in a background thread and
	 * shows its result.
	 */
	private void sync() {
		iProgressView.setLabel(Locale
				.get("PROGRESSVIEW_SYNCHRONIZING"));
		switchDisplayable(null, iProgressView);
		iProgressView.setValue(0);

		// The operation runs off the event thread, so the cancel command on the progress view can
		// still be delivered while it works.
		Thread sync = new Thread() {
			public void run() {
				String result = null;
				String completedMessage = null;

				switch (iSyncMode) {
				case 0:
					completedMessage = Locale
							.get("COPY_COMPLETE");
					result = iDataController.backupContacts();
					break;
				case 1:
					completedMessage = Locale
							.get("RESTORE_COMPLETE");
					result = iDataController.restoreContacts();
					break;
				case 2:
					completedMessage = Locale
							.get("SYNCHRONIZATION_COMPLETE");
					result = iDataController.bidirectionalSync();
					break;
				default:

					break;
				}

				if (result == null) {
					// A sync started by a pushed message, or from the startup reminder, can run
					// before any menu was built.
					if (iMainView == null) {
						getMainView(MainView.MAIN_MENU_VIEW);
					}
					iMainView.updateLastSynchronizationTime();
					switchDisplayable(null, getConfirmationView(
							ConfirmationView.INFORMATION,
							completedMessage));
				} else {
					switchDisplayable(null, getConfirmationView(
							ConfirmationView.ERROR,
							Locale
									.get("SYNCHRONIZATION_ERROR_DETECTED")));
				}

				// The cached count is refreshed after every operation, whether it succeeded or
				// failed.
				iContactCount = iDataController.getItemCount();
			}
		};
		sync.start();
	}

	/**
	 * Checks for a newer client version and the SIM registration, then asks
	 * the user to confirm the selected operation.
	 */
	final void initSync() {

		Thread syncInit = new Thread() {
			public void run() {

				// The version is fetched once and cached. If the fetch returns null, the next sync
				// attempt retries it and the user sees the "not available" error meanwhile.
				if (iLatestVersion == null) {
					switchDisplayable(null, iProgressView);
					iLatestVersion = iDataController.latestVersion();
				}
				if (isLatestVersion()) {
					
					if (!iDataController.isSIMRegistered()) {
						displayTerms();
					} else {

						if (iMainView == null) {
							getMainView(MainView.MAIN_MENU_VIEW);
						}

						// The confirmation view is passed as the alert, so after it is dismissed
						// the display returns to iMainView.
						switchDisplayable(getConfirmationView(iSyncMode, null),
								iMainView);
					}
				}
			}
		};
		syncInit.start();
	}

	/**
	 * MIDlet-Version read as a float and scaled to hundredths, rounded, so "1.25" becomes 125
	 * and "1.05" 105. A micro part, as in "1.2.3", is left out.
	 */
	public int getVersionNumber() {
		String version = getAppProperty("MIDlet-Version");
		if (version.indexOf('.', version.indexOf('.') + 1) > 0)
			version = version.substring(0, version.indexOf('.', version.indexOf('.') + 1));
		return (int) (Float.parseFloat(version) * 100 + 0.5f);
	}

	final boolean isLatestVersion() {
		boolean isLatest = true;
		if (iLatestVersion != null) {
			// The suite's version number is compared with iLatestVersion[0] such as "130".
			int current = getVersionNumber();
			int latest = Integer.parseInt(iLatestVersion[0]);

			LogViewer.debug("LatestVersion: " + latest + " | Current: "
					+ current);

			// An update is offered only when the server number is strictly greater and the
			// updateEnabled property is present and exactly "true". A missing property throws
			// NullPointerException here.
			if (latest > current
					&& getAppProperty("updateEnabled").equals("true")) {
				isLatest = false;
				switchDisplayable(null, getConfirmationView(ConfirmationView.UPDATE_AVAILABLE, null));
			}
		} else {
			isLatest = false;
			switchDisplayable(null, getConfirmationView(
					ConfirmationView.ERROR,
					Locale
							.get("CLIENT_INFORMATION_NOT_AVAILABLE")));
		}
		return isLatest;
	}

	/**
	 * Called by the framework to deliver a high-level user command to this
	 * <code>Displayable</code>.
	 * 
	 * @param command
	 *            the command requested by the user
	 * @param displayable
	 *            the <code>Displayable</code> where the command was issued
	 */
	public void commandAction(Command command, Displayable displayable) {
		// The exit and synchronize commands are checked before any view-based branch, so they
		// behave the same on every screen.
		if (command == exitCommand) {
			switchDisplayable(null, getConfirmationView(ConfirmationView.EXIT, null));
		} else if (command == exitConfirmationCommand) {
			exitMIDlet();
		} else if (command == synchronizeCmd) {
			iSyncMode = 2;
			initSync();
		} else if (displayable == iInformationView
				&& iInformationView.iType == InformationView.REMINDER) {
			switchDisplayable(null, getMainView(MainView.MAIN_MENU_VIEW));
		} else if (displayable == iConfirmationView
				&& iConfirmationView.iType == ConfirmationView.FATAL) {
			exitMIDlet();
		} else if (displayable == iRegisterView && command == backCommand) {
			switchDisplayable(null, getMainView(MainView.ADVANCED_OPTIONS_VIEW));
		} else {
			if (command == backCommand) {
				if (iMainView == null) {
					switchDisplayable(null, iInformationView);
				} else {
					if ((displayable == iInformationView &&
							iInformationView.iType == InformationView.ABOUT) ||
							displayable == iRegisterView) {
						switchDisplayable(null, iMainView);
					} else {
						// Going back from a submenu of the advanced options rebuilds the main menu
						// view. Going back from the configuration view first stores its
						// settings and returns to the advanced menu unchanged.
						if (iMainView.iViewType == MainView.ADVANCED_OPTIONS_VIEW &&
								displayable != iConfigurationView) {
							getMainView(MainView.MAIN_MENU_VIEW);
						}
						if (displayable == iConfigurationView) {
							iConfigurationView.save();
						}
						switchDisplayable(null, iMainView);
					}
				}
			} else if (displayable == iConfirmationView) {
				confirmationAction(command);
			} else if (displayable == iProgressView) {
				// Every command on the progress view is treated as a cancel request for the
				// running operation; before the controller exists there is none.
				if (iDataController != null)
					iDataController.cancelOperation();
			} else if (displayable == iInformationView) {
				if (iInformationView.iType == InformationView.LEGAL_NOTICE) {
					// Any command other than accept, including reject, is recorded as the terms
					// not being accepted.
					boolean accepted = (command == acceptCommand);

					iDataController.termsDisplayed(accepted);

					if (accepted) {
						switchDisplayable(null, iProgressView);
						sync();
					} else {
						if (iMainView == null) {
							getMainView(MainView.MAIN_MENU_VIEW);
						}
						switchDisplayable(null, iMainView);
					}
				} else {
					if (command == continueCommand) {
						switchDisplayable(null, getMainView(MainView.MAIN_MENU_VIEW));
					} else {
						confirmationAction(command);
					}
				}
			}
		}

	}

	/**
	 * Initializes the application and starts the sync after a push
	 * activation.
	 */
	private void sanActionAccepted() {
		Thread sync = new Thread() {
			public void run() {
				try {
					initialize();
					initSync();
				} catch (PIMException ex) {
					ex.printStackTrace();
					switchDisplayable(null, getConfirmationView(
							ConfirmationView.FATAL, ex
									.getMessage()));
				}
			}
		};
		sync.start();
	}

	private void scheduleMIDlet() throws ClassNotFoundException,
			ConnectionNotFoundException, SecurityException {
		long lastSync = iSyncRegister.getLastSyncTime();
		// The wake-up alarm is registered only after at least one sync has been recorded, and only
		// in alarm mode 0.
		if (lastSync > 0) {
			int alarmMode = iSyncRegister.getAlarmMode();
			if (alarmMode == 0) {
				long alarmDelta = iSyncRegister.getAlarmDelta();
				// This is 86,400,000 ms, which still fits in an int. Multiplying by the long
				// alarmDelta keeps the product in long, so a delta of 7 schedules the next start
				// 604,800,000 ms from now.
				long msPerDay = 24 * 60 * 60 * 1000;
				long nextStart = System.currentTimeMillis() + msPerDay
						* alarmDelta;

				String cn = this.getClass().getName();

				LogViewer.debug("Register: " + new Date(nextStart));
				// registerAlarm returns the previously scheduled start time, or 0 if there was
				// none, so the second log line shows the old alarm, not the new one.
				long t = PushRegistry.registerAlarm(cn, nextStart);

				LogViewer.debug("Registered: " + new Date(t).toString());
			}
		}
	}

	/**
	 * Handles the item selected in the main or advanced options view.
	 */
	public void viewAction() {
		int selected = iMainView.getSelected();
		if (iMainView.iViewType == MainView.MAIN_MENU_VIEW) {
			mainViewAction(selected);
		} else {
			advancedOptionsViewAction(selected);

		}
	}

	private void mainViewAction(int aSelectedItem) {
		LogViewer.debug("Selected: " + aSelectedItem);
		switch (aSelectedItem) {
		case 0:
			iSyncMode = 0;
			initSync();
			break;
		case 1:
			iSyncMode = 1;
			initSync();
			break;
		case 2:
			switchDisplayable(null, getMainView(MainView.ADVANCED_OPTIONS_VIEW));
			break;
		case 3:
			switchDisplayable(null, getInformationView(InformationView.HELP, null));
			break;

		}
	}

	private void confirmationAction(Command command) {
		// Continue on an error or completion view returns to the menu. Continue on an operation
		// prompt (backup, restore or two-way warning) starts the sync.
		if (command == continueCommand
				&& (iConfirmationView.iType == ConfirmationView.INFORMATION ||
						iConfirmationView.iType == ConfirmationView.ERROR)) {
			switchDisplayable(null, getMainView(MainView.MAIN_MENU_VIEW));
		} else {
			if (command == continueCommand) {
				switchDisplayable(null, iProgressView);
				sync();
			} else if (command == cancelCommand
					|| command == iDontUpdateCommand) {
				switchDisplayable(null, iMainView);
			} else if (command == iUpdateCommand) {
				performUpdate();
			}
		}
	}

	private ProgressView getProgressView() {
		if (iProgressView == null) {
			iProgressView = new ProgressView(this
					.getAppProperty("MIDlet-Name"));
			iProgressView.addCommand(getCancelCommand());
			iProgressView.setCommandListener(this);
		}
		return iProgressView;
	}

	private Command getCancelCommand() {
		if (cancelCommand == null) {
			cancelCommand = new Command(Locale
					.get("CANCEL_COMMAND"), Command.CANCEL, 0);

		}
		return cancelCommand;
	}

	private InformationView getInformationView(int type, int[] mods) {

		if (iInformationView == null) {
			iInformationView = new InformationView(this);
		}

		iInformationView.construct(type, mods);
		// Every command any information type uses is removed first, so the shared instance shows
		// only the commands for the requested type.
		iInformationView.removeCommand(getExitCommand());
		iInformationView.removeCommand(getAcceptCommand());
		iInformationView.removeCommand(getBackCommand());
		iInformationView.removeCommand(getContinueCommand());
		iInformationView.removeCommand(getRejectCommand());
		iInformationView.removeCommand(getSynchronizeCommand());

		switch (type) {
		case InformationView.LEGAL_NOTICE:
			iInformationView.addCommand(getAcceptCommand());
			iInformationView.addCommand(getRejectCommand());
			break;
		case InformationView.HELP:
		case InformationView.ABOUT:
			iInformationView.addCommand(getBackCommand());
			break;
		case InformationView.REMINDER:
			iInformationView.addCommand(getSynchronizeCommand());
			iInformationView.addCommand(getBackCommand());
			break;

		}

		iInformationView.setCommandListener(this);
		return iInformationView;
	}

	private Command getSynchronizeCommand() {
		if (synchronizeCmd == null) {
			synchronizeCmd = new Command(Locale
					.get("SYNCHRONIZE_COMMAND"), Command.OK, 0);
		}
		return synchronizeCmd;
	}

	private Command getAcceptCommand() {
		if (acceptCommand == null) {
			acceptCommand = new Command(Locale
					.get("ACCEPT_COMMAND"), Command.OK, 0);
		}
		return acceptCommand;
	}

	public void advancedOptionsViewAction(int aSelectedItem) {
		switch (aSelectedItem) {
		case 0:
			iSyncMode = 2;
			initSync();
			break;
		case 1:
			switchDisplayable(null, getRegisterView());
			break;
		case 2:
			switchDisplayable(null, getConfigurationView());
			break;
		case 3:
			switchDisplayable(null, getInformationView(InformationView.ABOUT, null));
			break;

		}
	}

	private ConfigurationView getConfigurationView() {
		if (iConfigurationView == null) {
			iConfigurationView = new ConfigurationView(iSyncRegister);
			iConfigurationView.addCommand(getBackCommand());
			iConfigurationView.setCommandListener(this);
		}
		iConfigurationView.updateUI();
		return iConfigurationView;
	}

	/**
	 * Checks whether the MIDlet was started by an incoming SMS on the
	 * configured port and reads that message.
	 */
	final void handlePushActivation() {
		// Passing true lists only the connections that have input waiting. A non-empty result for
		// the SMS address means this start was caused by a pushed message.
		String[] connections = PushRegistry.listConnections(true);

		LogViewer.debug("handlePushActivation");
		if (connections != null && connections.length > 0) {
			String address = "sms://:" + getAppProperty("SMS-Port");

			LogViewer.debug("Connections: " + connections.length);

			for (int i = 0; i < connections.length; i++) {
				if (connections[i].equals(address)) {
					if (!iPushActivated) {
						iPushActivated = true;
						read(connections[i]);
					}
					LogViewer.debug("Found: " + connections[i]);
				}
			}
		}
	}

	private Command getExitCommand() {
		if (exitCommand == null) {
			exitCommand = new Command(Locale
					.get("EXIT_COMMAND"), Command.EXIT, 0);
		}
		return exitCommand;
	}

	private Command getExitConfirmationCommand() {
		if (exitConfirmationCommand == null) {
			exitConfirmationCommand = new Command(Locale
					.get("EXIT_COMMAND"), Command.OK, 0);
		}
		return exitConfirmationCommand;
	}

	private Command getBackCommand() {
		if (backCommand == null) {
			backCommand = new Command(Locale
					.get("BACK_COMMAND"), Command.BACK, 0);
		}
		return backCommand;
	}

	private Command getContinueCommand() {
		if (continueCommand == null) {
			continueCommand = new Command(Locale
					.get("CONTINUE_COMMAND"), Command.OK, 0);
		}
		return continueCommand;
	}

	final ConfirmationView getConfirmationView(int aType, String aMessage) {
		if (iConfirmationView == null) {
			iConfirmationView = new ConfirmationView();
		}

		// Every command that any view type can add is removed first, so one shared instance can be
		// rebuilt for types 0 to 7 without leftover commands.
		iConfirmationView.removeCommand(getAcceptCommand());
		iConfirmationView.removeCommand(getBackCommand());
		iConfirmationView.removeCommand(getCancelCommand());
		iConfirmationView.removeCommand(getContinueCommand());
		iConfirmationView.removeCommand(getExitConfirmationCommand());
		iConfirmationView.removeCommand(getUpdateCommand());
		iConfirmationView.removeCommand(getDontUpdateCommand());

		switch (aType) {

		case ConfirmationView.BACKUP_WARNING:
		case ConfirmationView.RESTORE_WARNING:
		case ConfirmationView.BIDIRECTIONAL_WARNING:
			iConfirmationView.addCommand(getContinueCommand());
			iConfirmationView.addCommand(getCancelCommand());
			break;
		case ConfirmationView.ERROR:
		case ConfirmationView.INFORMATION:
			iConfirmationView.addCommand(getContinueCommand());
			break;
		case ConfirmationView.UPDATE_AVAILABLE:
			iConfirmationView.addCommand(getUpdateCommand());
			iConfirmationView.addCommand(getDontUpdateCommand());
			break;
		case ConfirmationView.EXIT:
			iConfirmationView.addCommand(getExitConfirmationCommand());
			iConfirmationView.addCommand(getBackCommand());
			break;
		case ConfirmationView.FATAL:
			iConfirmationView.addCommand(getAcceptCommand());
			break;
		}

		iConfirmationView.construct(aType, aMessage);
		iConfirmationView.setCommandListener(this);
		return iConfirmationView;
	}

	private RegisterView getRegisterView() {
		if (iRegisterView == null) {
			iRegisterView = new RegisterView(iSyncRegister);
		}
		iRegisterView.updateUI();
		// Adding a command that is already present has no effect, so repeated calls do not
		// duplicate the back command.
		iRegisterView.addCommand(getBackCommand());
		iRegisterView.setCommandListener(this);
		return iRegisterView;
	}

	/**
	 * Returns an instance of the Display for the MIDlet suite.
	 * 
	 * @return the display for the MIDlet suite
	 */
	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	/**
	 * Called to signal the MIDlet to enter the Destroyed state. The MIDlet
	 * should save any records or state and release all resources.
	 */
	public void exitMIDlet() {
		// Setting the current displayable to null asks the platform to move the application to the
		// background before it is destroyed.
		switchDisplayable(null, null);
		// destroyApp saves the register and schedules the next alarm before the platform is told
		// the MIDlet is finished.
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Signals the MIDlet to start and enter the Active state.
	 */
	public void startApp() {
		// startApp is called again after every pause, so Locale, the log and the startup thread
		// are initialized only on the first start.
		if (midletPaused) {
			resumeMIDlet();
		} else {
			Locale.initialize();
			LogViewer.initialize();
			LogViewer.debug("Starting");
			switchDisplayable(null, getProgressView());
			Thread pushActivate = new Thread() {
				public void run() {
					handlePushActivation();	
					// On the push path, initialize() is deferred to sanActionAccepted, so it is
					// skipped here. On failure the fatal view is shown and startMIDlet is
					// not reached.
					if (!iPushActivated) {
						try {
							initialize();
						} catch (PIMException ex) {
							ex.printStackTrace();
							switchDisplayable(null, getConfirmationView(
									ConfirmationView.FATAL, ex
											.getMessage()));
							return;
						}
					}					
					startMIDlet();
				}								
			};
			pushActivate.start();

		}
		midletPaused = false;
	}

	/**
	 * Signals the MIDlet to stop and enter the Paused state.
	 */
	public void pauseApp() {
		midletPaused = true;
	}

	/**
	 * Signals the MIDlet to terminate and enter the Destroyed state.
	 * 
	 * @param unconditional
	 *            if true, then the MIDlet has to be unconditionally
	 *            terminatedand all resources has to be released
	 */
	public void destroyApp(boolean unconditional) {
		// Every exception is logged and swallowed, so shutdown always continues. scheduleMIDlet
		// runs only if the save succeeds.
		try {
			if (iSyncRegister != null) {
				iSyncRegister.save();
				scheduleMIDlet();
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		} catch (SecurityException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Command getUpdateCommand() {
		if (iUpdateCommand == null) {
			iUpdateCommand = new Command(Locale
					.get("UPDATE_COMMAND_YES"), Command.OK, 0);
		}
		return iUpdateCommand;
	}

	private Command getDontUpdateCommand() {
		if (iDontUpdateCommand == null) {
			iDontUpdateCommand = new Command(Locale
					.get("UPDATE_COMMAND_NO"), Command.BACK, 0);
		}
		return iDontUpdateCommand;
	}

	/**
	 * Opens the download link of the latest version.
	 */
	private void performUpdate() {
		LogViewer.debug("Update");
		// Element 1 holds the download URL. When platformRequest reports that the MIDlet must
		// close, it exits so the download can proceed.
		if (openLink(iLatestVersion[1])) {
			exitMIDlet();
		} else {
			switchDisplayable(null, iMainView);
		}
	}

	/**
	 * Reads the pushed SMS; a text or binary message switches to the
	 * bidirectional sync mode.
	 * 
	 * @param address
	 */
	private void read(String address) {
		try {
			Message msg = null;

			smsconn = (MessageConnection) Connector.open(address);
			// This is called only for a connection with pending input, so receive returns the
			// waiting message.
			msg = smsconn.receive();

			if ((msg instanceof TextMessage) ||
                (msg instanceof BinaryMessage)) {
				// Any other message type leaves the sync mode unchanged. iPushActivated was
				// already set before this call, so the push path is still taken.
				iPushActivated = true;
				iSyncMode = 2;
			}

		} catch (InterruptedIOException ex) {
		} catch (IOException ex) {
		} catch (SecurityException ex) {
		} finally {
			// The connection is closed on every path, including the silently ignored failures
			// above, so the port is released for the next push.
			if (smsconn != null) {
				try {
					smsconn.setMessageListener(null);
					smsconn.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				smsconn = null;
			}
		}
	}

	public void displayTerms() {
		switchDisplayable(null, getInformationView(InformationView.LEGAL_NOTICE, null));
	}

	private Command getRejectCommand() {
		if (iRejectCommand == null) {
			iRejectCommand = new Command(Locale
					.get("REJECT_COMMAND"), Command.CANCEL, 1);
		}
		return iRejectCommand;
	}

	/**
	 * Opens a URL through platformRequest; returns true if the MIDlet must be
	 * closed for the request to proceed.
	 */
	public boolean openLink(String aUrl) {
		boolean midletMustBeClosed = false;
		try {
			// Both exceptions leave the result false, so the caller stays in the application.
			midletMustBeClosed = platformRequest(aUrl);
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
		return midletMustBeClosed;

	}
}

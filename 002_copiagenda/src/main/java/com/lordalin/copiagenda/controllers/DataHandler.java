package com.lordalin.copiagenda.controllers;

import com.funambol.syncml.spds.SourceConfig;
import com.funambol.syncml.spds.SyncException;
import com.funambol.syncml.spds.SyncManager;
import com.lordalin.copiagenda.CopiagendaApplication;
import com.lordalin.copiagenda.Locale;
import com.lordalin.copiagenda.datasync.ContactsSyncListener;
import com.lordalin.copiagenda.datasync.CopiAgendaSyncConfig;
import com.lordalin.copiagenda.datasync.MessageListener;
import com.lordalin.copiagenda.datasync.source.ContactsManager;
import com.lordalin.copiagenda.datasync.source.ContactsSource;
import com.lordalin.copiagenda.datasync.source.ContactsSourceConfig;
import com.lordalin.copiagenda.datasync.source.CopiAgendaSyncRegister;
import com.lordalin.copiagenda.ui.LogViewer;
import com.lordalin.copiagenda.ui.ProgressView;

import java.util.Date;

import javax.microedition.pim.PIMException;

/**
 * Connects SyncController to DataHost.
 */
public class DataHandler implements DataController, MessageListener, Runnable {

  // Access to Internet
  private NetworkHandler iNetworkHandler;
    
  // Text describing error in case something went wrong
  private String iErrorMessage = null;
    
  // Primary handler of PIM data.
  private ContactsManager contactsManager = null;

  // SyncML data synchronization client
  private SyncManager syncManager = null;

  // Syncronization configuration
  private CopiAgendaSyncConfig syncConfig = null;

  // Contacts source configuration
  private ContactsSourceConfig contactsSourceConfig = null;

  // Contacts data source used in synchronization
  private ContactsSource contactsSource = null;
  /**
   * Bridges sync progress from contactsSource to iProgressView and the MIDlet.
   */
  private ContactsSyncListener contactsSyncListener = null;

   /**
   * Current synchronization mode of this Copiagenda.
   * Values are SyncML alert codes.
   * Default mode 203.
   */
  private int iSyncMode = BACKUP;

  // Operations which are supported
  public static final int BACKUP = 203;

  // Progressview showing device activity
  private ProgressView iProgressView = null;

  // Register to keep sync info
  private CopiAgendaSyncRegister iSyncRegister = null;
    
    private SIMRegistry iSIMRegistry = null;

    /**
     * Constructor
     * @param aProgressView ProgressView to be used with this DataHandler
     *      (for displaying progress of syncs and other network activity)
     * @param aRegister Register keeping the sync info
     */
    public DataHandler(final ProgressView aProgressView, final CopiAgendaSyncRegister aRegister) {
        iProgressView = aProgressView;
        iNetworkHandler = new NetworkHandler(aProgressView);
        iSyncRegister = aRegister;
        iSIMRegistry = new SIMRegistry();
    }

  /**
   * @return String array containing two elements, latest version and url
   */
  public String[] latestVersion() {
    return iNetworkHandler.fetchClientInformation();
  }

    /**
     * @return true if this SIM has already been used to log in, false otherwise
     */
    public boolean isSIMRegistered() {
        return iSIMRegistry.isSIMRegistered(iNetworkHandler.getMSISDN());
    }
    
  /**
   * Back up Phonebook data
   */
  public String backupContacts() {
    // SyncML alert 202 is one-way sync from the client, sending local changes to the server.
    iSyncMode = 202;
    return sync();
  }

  /**
   * Restore data from the CopiAgenda server
   */
  public String restoreContacts() {
    // SyncML alert 204 is one-way sync from the server, taking server changes into the phone.
    iSyncMode = 204;
    return sync();
  }

  /**
   * Bidirectional sync of phonebook data
   */
  public String bidirectionalSync() {
    // SyncML alert 200 is a two-way sync.
    iSyncMode = 200;
    return sync();
  }

    private String sync() {
        iErrorMessage = null;
        // Calls run() directly on the caller's thread, so the sync blocks; iErrorMessage is null
        // on success or the text set via ErrorMessage().
        this.run();
        return iErrorMessage;
    }

  /**
   * Cancel current operation
   */
  public void cancelOperation() {
    LogViewer.debug("DataHandler:Cancel");
    iNetworkHandler.cancelFetch();
    // contactsSource exists only after initSyncFramework(); before that there is no sync to cancel.
    if (contactsSource != null)
      contactsSource.cancelSync();
  }

  /**
   * Configures the synchronization so that it is ready to be used.
   */
  public void initSyncFramework(final CopiagendaApplication aMIDlet) throws PIMException {

    contactsManager = new ContactsManager(this, iSyncRegister);
    if (!contactsManager.openContactList()) {
      throw new PIMException(Locale.get("CONTACT_LIST_NOT_OPEN_ERROR"));
    }
    // Fixed device info; manufacturer and model are not read from the device.
    String[] deviceInfo = {"Copiagenda", "java-phone"};

    // Configure the syncronization params
    syncConfig = new CopiAgendaSyncConfig(deviceInfo[0], deviceInfo[1], null);

    // Read config from AppDescriptor
    String syncUrl = createSyncAddress(aMIDlet, deviceInfo);
    // The "&amp;" form is only printed; the raw syncUrl goes to the server settings.
    System.out.println("EncRes: " + urlEncode(syncUrl));

    String userName = aMIDlet.getAppProperty("userName");
    String password = aMIDlet.getAppProperty("passWord");
    String contactsRemoteUri = aMIDlet.getAppProperty("contactsRemoteUri");
    String versionCheckUrl = aMIDlet.getAppProperty("versionCheckUrl");
    iNetworkHandler.setVersionCheckUrl(versionCheckUrl);
  
    syncConfig.setServerSettings(syncUrl, userName, password, contactsRemoteUri);

    // Configure the AddressBook data source
    contactsSourceConfig = new ContactsSourceConfig(contactsRemoteUri, iSyncMode);
    // Created with the current iSyncMode; run() later overwrites the mode on this source's config
    // before each sync.
    contactsSource = new ContactsSource(contactsSourceConfig, contactsManager);
    contactsSyncListener = new ContactsSyncListener(iProgressView,
                           contactsSource, aMIDlet);
    contactsSource.setListener(contactsSyncListener);

    // Configure the client engine with the provided parameters.
    syncManager = new SyncManager(syncConfig);

  }

  /**
   * Builds the sync address form application descriptor attributes.
   * @param aMIDlet The MIDlet with AppProperties
   * @param aDeviceInfo phone manufacturer and model as String array
   */
  private String createSyncAddress(CopiagendaApplication aMIDlet,
                                   String[] aDeviceInfo) {
    StringBuffer address=new StringBuffer();
    address.append(aMIDlet.getAppProperty("SyncUrl"));
    address.append("?mfg=");
    address.append(aDeviceInfo[0]);
    address.append("&model=");
    address.append(aDeviceInfo[1]);
    address.append("&type=CopiagendaJME_phone&ver=");
    // The suite's version number, as the update check reads it: "1.25" gives 125.
    address.append(aMIDlet.getVersionNumber());
    return address.toString();
  }

  /**
   * Displays a error message received from synchronizer
   * @param message The message text
   */
    public void ErrorMessage(String message) {
        LogViewer.debug("ErrorMessage: " + message);
        iErrorMessage = message;
    }

  /**
   * Displays a info message received from synchronizer
   * @param message The message text
   */
  public void InfoMessage(String message) {
    LogViewer.debug("InfoMessage: " + message);
  }

  /**
   * The main sync operation
   */
  public void run() {

    // Update the sync source's mode directly from application
    if (contactsManager.openContactList()) {
      SourceConfig config = contactsSource.getConfig();
      // The source config must carry the requested mode before syncManager.sync() is called.
      config.setSyncMode(iSyncMode);
      contactsSource.setConfig(config);
      iSyncRegister.resetCounters();
      contactsManager.clearStatus();
      LogViewer.debug("DataHandler:run, Last sync: "+ new Date(iSyncRegister.getLastSyncTime()).toString());
    } else {
      // Contacts list could not be opened
      return;
    }
    // Pass information about the latest sync anchor to SyncSource
    long lastSyncTime=iSyncRegister.getLastSyncTime();
    contactsSource.setLastAnchor(lastSyncTime);

    // If the last sync time is 0 we must perform a slow sync
    if (lastSyncTime == 0) {
        // With no recorded anchor, a slow sync (SyncML alert 201) is forced. Each public entry
        // point sets iSyncMode again, so this override lasts only for this sync.
        iSyncMode = 201;
    }

    try {
      LogViewer.debug("SyncManager.sync");
      syncManager.sync(contactsSource, iSyncMode);
    } catch (SecurityException e) {
      ErrorMessage(Locale.get("NETWORK_PERMISSION_DENIED"));
      return;
    } catch (SyncException se) {
      ErrorMessage(se.getMessage());
      return;
    } finally {
      // Update the last sync time and anchors in RMS
      int actualSyncMode = contactsSource.lastSyncMode();
      LogViewer.debug("DataHandler, Synced #" + actualSyncMode + ":" + new Date(contactsSource.getLastAnchor()).toString());
      contactsManager.updateStatus();
      iSyncRegister.updateLastSync(contactsSource.getLastAnchor(), actualSyncMode);
    }
  }

  /**
   * Checks the number of modifications since last sync
   */
  public int[] modificationCount() {
    return contactsManager.getModificationCount();
  }

  /**
   * Informs that the terms were displayed during first use
   * aIsAccepted if the terms were accepted by the user
   */
  public void termsDisplayed(boolean aIsAccepted) {
    LogViewer.debug("Terms displayed, accepted="+aIsAccepted);
  	if (aIsAccepted) {
  	    // The MSISDN is set only once the version check has opened its connection; before that it
  	    // is null and nothing is stored.
  	    iSIMRegistry.registerSim(iNetworkHandler.getMSISDN());
  	}
  }

  /** Total number of PIM items */
  public int getItemCount() {
    return contactsManager.getContactCount();
  }
  // Replaces '&' characters in the url with "&amp;"
  public String urlEncode(String aUrl) {
    LogViewer.debug("urlEncode,original: "+aUrl);
    if (aUrl == null) return null;
    StringBuffer urlOK=new StringBuffer();
    // Go through the url and handle reserved characters
    // This implementation is not complete
    for (int i=0;i<aUrl.length();i++) {
      char ch=aUrl.charAt(i);
      switch (ch) {
        case '&':
          urlOK.append("&amp;");
          break;
        default:
          urlOK.append(ch);
      }
    }
    LogViewer.debug("urlEncode,result: "+urlOK.toString());
    return urlOK.toString();
  }
}

package com.lordalin.copiagenda.datasync;

import com.funambol.syncml.spds.DeviceConfig;
import com.funambol.syncml.spds.SyncConfig;

public class CopiAgendaSyncConfig extends SyncConfig {

	/**
	 * Fixed device capabilities sent to the server: messages up to 10240 bytes and objects up to
	 * 1048576 bytes.
	 */
	public class SyncDeviceConfig  extends DeviceConfig {
		public SyncDeviceConfig () {
			devType = "phone";
			nocSupport = true;
			verDTD = "1.2";
			devID = "java-phone";
			maxMsgSize = 10240;
			maxObjSize = 1048576; // 1 MB
			utc = false;
		}
	}
	
	private String contactsRemoteUri;
	
	/**
	 * Creates copiagenda sync configuration for datasync. 
	 * 
	 * @param aManufacturer manufacturers name
	 * @param aModel the model name
	 * @param aFirmware the firmware version name
	 */
	public CopiAgendaSyncConfig(
			String aManufacturer, 
			String aModel,
			String aFirmware
			) {
		compress = false;
		deviceConfig = new SyncDeviceConfig();
		deviceConfig.man = aManufacturer;
		// The manufacturer name fills both man and oem.
		deviceConfig.oem = aManufacturer;
		deviceConfig.mod = aModel;
		// A null firmware leaves fwv as set by DeviceConfig. Otherwise it gets the prefix "sw", so
		// "2.1" becomes "sw2.1".
		if ( aFirmware != null ) {
			deviceConfig.fwv = "sw" + aFirmware;
		}
	}

	/**
	 * Sets the server settings.
	 * 
	 * @param aSyncUrl
	 * @param aUserName
	 * @param aPassword
	 * @param aContactsRemoteUri
	 */
	public void setServerSettings(
			String aSyncUrl, 
			String aUserName, 
			String aPassword, 
			String aContactsRemoteUri) {
		syncUrl = aSyncUrl;
		userName = aUserName;
		password = aPassword;
		contactsRemoteUri = aContactsRemoteUri;
	}

	/**
	 * @return the contactsRemoteUri
	 */
	public String getContactsRemoteUri() {
		return contactsRemoteUri;
	}

	
}

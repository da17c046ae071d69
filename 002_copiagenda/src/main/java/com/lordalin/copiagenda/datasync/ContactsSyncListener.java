/*
 * Turns sync engine callbacks into status texts and a 0–100 percentage on a ProgressView, and logs
 * most other events. startSyncing(int) resets the sent counter and total, startReceiving sets the
 * total from the server's count, and startSending fills the total only if it is still zero. Each
 * sent add, replace or delete, and each received item, moves its own counter and the shown
 * percentage against that shared total. At session end the ContactsSource is told first, then
 * completion text is shown. isDisplayMessageHandled blocks the sync thread on this object's
 * monitor until termsDisplayed delivers the user's answer.
 */
package com.lordalin.copiagenda.datasync;

import com.funambol.syncml.devinf.DevInf;
import com.funambol.util.SyncListener;
import com.lordalin.copiagenda.CopiagendaApplication;
import com.lordalin.copiagenda.Locale;
import com.lordalin.copiagenda.datasync.source.ContactsSource;
import com.lordalin.copiagenda.ui.LogViewer;
import com.lordalin.copiagenda.ui.ProgressView;

public class ContactsSyncListener implements SyncListener {

	private final ProgressView iProgressView;
	/**
	 * Shared denominator for both sent and received percentages, written by startReceiving,
	 * startSending (only when zero), setTotalItems and startSyncing(int).
	 */
	private int iTotalItems;
	private int iSentItems;
	private int iReceiveItems;
	private double iProgress;
	private CopiagendaApplication iMIDlet; 
	private final ContactsSource iContactSource;
	
	/**
	 * Both terms flags are read and written only inside synchronized methods, so the waiting
	 * thread and the answering thread see the same values.
	 */
	private boolean iTermsDisplayed;
	private boolean iTermsAccepted;

	public ContactsSyncListener(ProgressView aProgressView, ContactsSource aSource, CopiagendaApplication aMIDlet ) {
		iProgressView = aProgressView;
		iContactSource = aSource;
		iMIDlet = aMIDlet;
	}

	public void dataReceived(String date, int size) {
		LogViewer.debug("DataReceived: " + date + "|" + size);
	}

	public void endConnecting(int action) {
		LogViewer.debug("EndConnecting:" + action);
	}

	public void endMapping() {
		LogViewer.debug("endMapping");
	}

	public void endReceiving() {
		LogViewer.debug("endReceiving");
	}

	public void endSending() {
		LogViewer.debug("endSending");
	}

	public void endSession(int action) {
		LogViewer.debug("ContactsSyncListener::endSession: " + action);
		// The source hears about the end of the session before the completion text is shown.
		iContactSource.sessionEnded(action);
		iProgressView.setString( Locale.get( "SYNCHRONIZATION_COMPLETE"));
	}

	public void endSyncing() {
		LogViewer.debug("ContactsSyncListener::endSyncing ");
	}

	public void itemAddChunkSent(String key, String parent, int size) {
		LogViewer.debug("itemAddChunkSent: " + key + "|" + parent + "|" + size);
	}

	public void itemAddSendingEnded(String key, String parent, int size) {
		LogViewer.debug("itemAddSendingEnded: " + key + "|" + parent + "|" + size);
	}

	public void itemAddSendingStarted(String key, String parent, int size) {
		LogViewer.debug("itemAddSendingStarted: " + key + "|" + parent + "|" + size);
	}

	public void itemDeleteSent(Object item) {
		LogViewer.debug("itemDeleteSent");
		iSentItems++;
		// Example: with 3 of 12 items sent, 3 / 12 * 100 = 25.0, shown as 25; the int cast
		// truncates, so 2 of 3 shows 66.
		iProgress = ((double) iSentItems / iTotalItems) * 100.0;
		iProgressView.setValue( (int)iProgress );
	}

	public void itemDeleted(Object item) {
		LogViewer.debug("itemDeleted");
	}

	public void itemReceived(Object item) {
		LogViewer.debug("itemReceived");
		iReceiveItems++;
		// Received items use their own counter but the same total; 5 of 8 received gives 62.5,
		// shown as 62.
		iProgress= ((double) iReceiveItems  / iTotalItems ) * 100.0 ; 
		iProgressView.setValue((int)iProgress );
	}

	public void itemReplaceChunkSent(String key, String parent, int size) {
		LogViewer.debug("itemReplaceChunkSent: " + key + "|" + parent + "|"+ size);
	}

	public void itemReplaceSendingEnded(String key, String parent, int size) {
		LogViewer.debug("itemReplaceSendingEnded: " + key + "|" + parent + "|"+ size);
	}

	public void itemReplaceSendingStarted(String key, String parent, int size) {
		LogViewer.debug("itemReplaceSendingStarted: " + key + "|" + parent + "|" + size);
	}

	public void itemUpdated(Object item) {
		LogViewer.debug("itemUpdated");
	}

	public void itemUpdated(Object item, Object update) {
		LogViewer.debug("itemUpdated, item/update");		
	}

	public void startConnecting() {
		iProgressView.setString( Locale.get( "PROGRESSVIEW_CONNECTING" ) );		
	}

	public void startMapping() {
		iProgressView.setString( Locale.get( "PROGRESSVIEW_FINALIZING" ) );		
	}

	public void startReceiving(int number) {
		iProgressView.setString( Locale.get( "PROGRESSVIEW_DOWNLOADING" ) );
		// A negative count from the engine is clamped to 0. The received counter is reset here,
		// not in startSyncing.
		iTotalItems = number;
		if ( iTotalItems < 0 ) {
			iTotalItems = 0;
		}
		iReceiveItems = 0;
		iProgress = 0.0;		
	}

	public void startSending(int numNewItems, int numUpdItems, int numDelItems) {
		// Keeps any total already set by startReceiving or setTotalItems, and falls back to the
		// sum of new, updated and deleted items only when the total is still 0.
		if ( iTotalItems == 0 ) {
			iTotalItems = numNewItems + numUpdItems + numDelItems;
		}
		iProgressView.setString( Locale.get( "PROGRESSVIEW_SENDING" ) );		
	}

	public void startSession() {
			
	}

	/**
	 * Unlike startSyncing(int), this overload sets the label but leaves the counters and total as
	 * they were.
	 */
	public boolean startSyncing(int slowSync, DevInf devInf) {
		iProgressView.setLabel( Locale.get("PROGRESSVIEW_SYNCHRONIZING" ) );
		LogViewer.debug( "SyncListener:startSyncing" );
		return true;
	}

	public void syncStarted(int status) {
		LogViewer.debug("syncStarted: " + status);
	}

	public void itemAddSent(Object item) {
		LogViewer.debug("itemAddSent");
		iSentItems++;
		iProgress = ((double) iSentItems / iTotalItems) * 100.0;
		iProgressView.setValue( (int)iProgress );		
	}

	public void itemReplaceSent(Object item) {
		iSentItems++;
		LogViewer.debug("itemReplaceSent: " + ((double) iSentItems / iTotalItems)); 
		LogViewer.debug("Total|Sent: " + iTotalItems + " | " + iSentItems);
		iProgress = ((double) iSentItems / iTotalItems) * 100.0;
		iProgressView.setValue( (int)iProgress );
	}

	/**
	 * Clears the sent counter, progress and total so a new sync starts from 0 and startSending can
	 * fill the total again.
	 */
	public boolean startSyncing(int syncType) {
		LogViewer.debug("SyncListener:startSyncing" );
		iProgressView.setLabel( Locale.get("PROGRESSVIEW_SYNCHRONIZING" ) );
		iSentItems = 0;
		iProgress = 0.0;
		iProgressView.setValue(0);
		iTotalItems = 0;
		return true;
	}

	/**
	 * Overrides the total directly; a non-zero value also stops startSending from replacing it.
	 */
	public void setTotalItems(int aClientItemsNumber) {
		
		iTotalItems = aClientItemsNumber; 
		LogViewer.debug("SetNumber: " + iTotalItems);
	}
	
	/**
	 * 
	 * Records the user's answer to the displayed terms and
	 * wakes up the thread waiting for it.
	 *
	 * @param aIsAccepted user has accepted the terms
	 */
	public synchronized void termsDisplayed ( boolean aIsAccepted ) {
		// The flag is set before notify so the woken loop in isDisplayMessageHandled sees it and
		// leaves; notify wakes a single waiter.
		iTermsDisplayed = true; // displayed
		iTermsAccepted = aIsAccepted;
		notify(); // back to wait thread
	}

	/**
	 * Clears the flag first so an earlier answer is not reused, asks the application to show the
	 * terms, then waits; wait releases the monitor so termsDisplayed can enter. The loop re-checks
	 * after every wake-up, and an interrupt is only printed before waiting again.
	 */
	public synchronized boolean isDisplayMessageHandled(String message) {
		iTermsDisplayed = false;
		iMIDlet.displayTerms();
		while ( iTermsDisplayed == false ) {
			LogViewer.debug( "ContactsSyncListener, waiting for message handling");
			try {
				wait();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		return iTermsAccepted;
	}
	
}

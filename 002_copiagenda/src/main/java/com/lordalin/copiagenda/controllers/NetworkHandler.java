package com.lordalin.copiagenda.controllers;

import com.lordalin.copiagenda.Locale;
import com.lordalin.copiagenda.ui.LogViewer;
import com.lordalin.copiagenda.ui.ProgressView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * <code>NetworkHandler</code> handles fetching the version information and
 * version url data from the download server.
 * It queries the version check url to find the latest version.
 */
public class NetworkHandler implements Runnable {

  private HttpConnection conn;
  private InputStream in;
  private ProgressView iProgressView;
  private boolean isRunning = false;
  Thread fetch = null;
  String[] iClientData = null;
  private String iExceptionMessage = null;

  private String iUrl = null;

    private String iMSISDN;  

    /**
     * Constructor containing progressview
     */
    public NetworkHandler(final ProgressView aProgressView) {
        iProgressView = aProgressView;
    }


  /**
   * Sets the url for updates
   */
  public void setVersionCheckUrl(final String aUrl) {
    iUrl = aUrl;
  }
  /**
   * Fetch client information from download server
   */
  public String[] fetchClientInformation() {
    // Clear any previous result
    iClientData = null;
    // Set the ProgressView
    iProgressView.setLabel(Locale.get("PROGRESSVIEW_INITIALIZING"));
    iProgressView.setValue(0);
    fetch = new Thread(this);
    isRunning = true;
    // Calls run() on the current thread rather than start(), so the fetch finishes before
    // iClientData is returned.
    fetch.run();
    return iClientData;
  }
  /**
   * Gets the MSISDN set once the version check connection has been opened
   * @return The MSISDN for this phone, null if not set
   */
  public String getMSISDN() {
      return iMSISDN;
  }
  /**
   * Cancel any fetch or submit operation in progress
   */
  public void cancelFetch() {
    isRunning = false;
    // run() reads isRunning only after the connection is open, so a cancel takes effect from that
    // point onward.
    iClientData = null;
    in = null;
  }

  /**
   * The fetching method
   */
  public void run() {
    conn = null;
    in = null;
    iExceptionMessage = null;
    isRunning = true;
    try {
      try {
        iProgressView.setString(Locale.get("PROGRESSVIEW_CONNECTING"));
        conn = (HttpConnection)Connector.open(iUrl, Connector.READ, true);
        // Just to make sure the connection is really closed
        conn.setRequestProperty("Connection", "close");
        LogViewer.debug("Open input");
        in = conn.openInputStream();
        LogViewer.debug("Input open");
        // A fixed value, set only after the input stream opens; getMSISDN() returns null until
        // then.
        iMSISDN = "DefaultMSISDN";
        if (iExceptionMessage != null && iExceptionMessage.equals("Fetch cancelled")) {
          // NullPointerException is used as an internal signal; the catch below turns it into
          // "Fetch cancelled".
          throw new NullPointerException(iExceptionMessage);
        }
        LogViewer.debug("Input open");
        // The call has succeeded
        iProgressView.setString(Locale.get("PROGRESSVIEW_READING"));
        iProgressView.setValue(50);
        // get the response
        if ((in != null) && (conn.getResponseCode() == 200) && isRunning) {
          byte[] data = null;
          // getLength() returns -1 when the server sends no length, which takes the read-until-end
          // branch.
          int   length = (int)conn.getLength();
          if (length > 0) {
            int bytesread = 0;
            int actual = 0;
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            byte[] chunk = new byte[Math.min(length, 1024)];
            // read all bytes
            while ((bytesread != length) && (actual != -1)) {
              // Never reads past the declared length; the loop also stops at end of stream even if
              // fewer bytes arrived.
              actual = in.read(chunk, 0, Math.min(chunk.length, length - bytesread));
              if (actual > 0) {
                received.write(chunk, 0, actual);
                bytesread += actual;
              }
            }
            data = received.toByteArray();
            received = null;
          } else {
            StringBuffer buf = new StringBuffer();
            int ch;
            while ((ch = in.read()) != -1) {
              buf.append((char)ch);
            }
            // Each byte became one char above, so getBytes() turns the text back into bytes only
            // for single-byte content.
            data = buf.toString().getBytes();
            buf = null;
          }
          // parse the response
          parseResponse(data);
          data = null;
        } else {
          LogViewer.debug("Resource not available from Internet: "+conn.getResponseCode());
          LogViewer.debug("Query: "+conn.getQuery());
          // A status other than 200, a null stream or a cancel all end here and are reported as
          // "Fetch cancelled".
          throw new NullPointerException("Resource not available from Internet: "+conn.getResponseCode());
        }
      } catch(SecurityException se) {
        se.printStackTrace();
        iExceptionMessage="Fetch cancelled";
      }
      catch (IOException ex) {
        LogViewer.debug("iURL: " + iUrl + " " + ex.getMessage());
        iExceptionMessage=ex.getMessage();
      } catch (NullPointerException ne) {
        LogViewer.debug("fileManager.run: NullPointer:"+ne.getMessage());
        iExceptionMessage="Fetch cancelled";
      } catch (IllegalArgumentException ae) {
        ae.printStackTrace();
        iExceptionMessage="Illegal argument";
      } catch (IndexOutOfBoundsException iob) {
        iob.printStackTrace();
        iExceptionMessage="Fetch cancelled";
        // Thrown by parseResponse() on a malformed body; clearing iClientData makes
        // fetchClientInformation() return null.
        iClientData = null;
      }
    } finally {
      if (in != null) {
        try {
          in.close();
          in = null;
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      if (conn != null) {
        try {
          conn.close();
          conn = null;
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Parse the response data into a latest update and url
   */
  private void parseResponse(byte[] data) throws IndexOutOfBoundsException{
    String clientVersionData = new String(data);
    iClientData = new String[2];
    LogViewer.debug("Response: " + clientVersionData);
    // Version is in index 0 and URL in 1
    int index = clientVersionData.indexOf("version");
    // Each field must be closed by "&&": "version=2.1&&url=X&&" gives {"2.1", "X"}; a missing "&&"
    // makes substring throw.
    iClientData[0] = clientVersionData.substring(clientVersionData.indexOf("=", index) + 1, clientVersionData.indexOf("&&", index));
    LogViewer.debug("Version: "+iClientData[0]);
    index = clientVersionData.indexOf("url");
    iClientData[1] = clientVersionData.substring(clientVersionData.indexOf("=", index) + 1, clientVersionData.indexOf("&&", index));
    LogViewer.debug("URL: "+iClientData[1]);
  }
}

package com.lordalin.copiagenda.ui;

import com.funambol.storage.DataAccessException;
import com.funambol.util.Appender;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Form that shows the buffered log messages.
 */
public class LogViewer
        extends Form
        implements Appender {

    //--------------------------------//
    //--INSTANCE OF THE LOG VIEWER----//
    //------------------------------//
    private static LogViewer sInstance;


    //-------------------------------//
    //----BUFFERED SYSTEM MESSAGES--//
    //-----------------------------//
    
    private static StringBuffer iLog                   = new StringBuffer();

    private static final long   startTime              = System.currentTimeMillis();

    private static String       startTag               = "<",
                                endTag                 = ">\n";

    private static boolean      consoleOut             = true;

    /**
     * Gets the instance of the log viewer.
     * @return Instance of the log viewer.
     */
    public static synchronized LogViewer getInstance() {

        // initialize() must run first, otherwise this throws IllegalStateException.
        if (sInstance == null)
            throw new IllegalStateException();

        return sInstance;
    }

    /**
     * Initializes the log viewer.
     */
    public static synchronized void initialize() {

        // Allowed once only. A second call throws, so there is never more than one viewer.
        if (sInstance != null)
            throw new IllegalStateException();

        sInstance = new LogViewer();
    }

    public LogViewer() {

        super("Log");        
    }

    /**
     * Adds a message to the log, after the time since start between the tags.
     * @param aMessage Message to be displayed.
     */
    public static void debug(String aMessage) {
        String line = startTag + (System.currentTimeMillis() - startTime) + endTag + aMessage;
        iLog.append(line).append('\n');
        if (consoleOut)
            System.out.println(line);
    }

    /**
     * Saves the log to a file in the photos folder
     */
    public static void saveToFile(){
        // The folder comes from the file API property and the name is appended directly. The
        // millisecond timestamp gives each save a new file name.
        String photosUrl = System.getProperty("fileconn.dir.photos");
        String fileUrl = photosUrl + System.currentTimeMillis() + "_log.txt";
        FileConnection file = null;
        OutputStream output = null;
        try {
            file = (FileConnection)Connector.open(fileUrl, Connector.WRITE);
            // create() throws IOException if the file already exists. The timestamped name keeps
            // this from happening between saves.
            file.create();
            output = file.openOutputStream();
            output.write(iLog.toString().getBytes());
            output.close();
            file.close();
            // The buffer is released only after the write and both closes succeed. On an exception
            // it is kept.
            iLog=new StringBuffer();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex1) {
            //Nothing to do here..
        } finally {
            // A failed save still releases the stream and the file.
            try {
                if (output != null) output.close();
                if (file != null) file.close();
            } catch (IOException ex) {}
        }
    }

    /**
     * Method required by Appender but not used
     */
    public void initLogFile() {}
    public void openLogFile() {}
    public void closeLogFile() {}
    public void deleteLogFile() {}
    /**
     * These Appender callbacks discard everything, so logging through Appender adds nothing to
     * iLog.
     */
    public void writeLogMessage(String level, String msg) throws DataAccessException {}

    /**
     * Appends a new item holding the whole buffer on every call. Calling it twice shows the log
     * twice.
     */
    public void display(){
        StringItem debug = new StringItem(null,iLog.toString());
        
        Font itemFont = Font.getFont(Font.FACE_PROPORTIONAL,
                                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
        debug.setFont(itemFont);
        append(debug);
    }

    
}

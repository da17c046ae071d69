package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.copiagenda.ui.LogViewer;
import com.lordalin.copiagenda.ui.MainView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class LogViewerTest {

    @Test
    public void theProgramsLogIsShownAndSavedToANewFileInThePhotosFolderEachTime() throws Exception {
        Phone.await(Phone.start("contacts.vcf"), MainView.class);

        LogViewer log = LogViewer.getInstance();
        log.display();
        // The log view holds one StringItem, whose text has a line ending in ">" followed by the
        // line "Starting".
        assertEquals(1, log.size());
        assertTrue(((StringItem) log.get(0)).getText().contains(">\nStarting\n"));

        // fileconn.dir.photos is file:///c/, the "c" root of MicroEmulator's file system.
        File photos = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
        // Files from earlier runs stay in the home folder, so the listing taken here is the
        // baseline.
        List<File> before = logs(photos);
        LogViewer.saveToFile();
        List<File> saved = logs(photos);
        saved.removeAll(before);
        assertEquals(1, saved.size());
        assertTrue(new String(Files.readAllBytes(saved.get(0).toPath()), StandardCharsets.UTF_8).contains("Starting"));

        // The saved lines leave the buffer; the log goes on and is saved again.
        Thread.sleep(5);
        LogViewer.debug("After the save");
        LogViewer.saveToFile();
        List<File> again = logs(photos);
        again.removeAll(before);
        again.removeAll(saved);
        assertEquals(1, again.size());
        String text = new String(Files.readAllBytes(again.get(0).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("After the save") && !text.contains("Starting"));
    }

    /**
     * Collects the files in aFolder whose whole name is digits followed by "_log.txt". A missing
     * folder makes listFiles return null, and the loop guard then gives an empty list.
     */
    private static List<File> logs(File aFolder) {
        List<File> logs = new ArrayList<File>();
        File[] files = aFolder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().matches("\\d+_log\\.txt")) {
                logs.add(files[i]);
            }
        }
        return logs;
    }
}

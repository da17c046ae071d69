package com.lordalin.copiagenda;

import static org.junit.Assert.assertEquals;

import com.lordalin.copiagenda.ui.LogViewer;
import com.lordalin.copiagenda.ui.MainView;

import java.io.File;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class LogViewerTest {

    @Test
    public void theLogIsShownAndSavedToANewFileInThePhotosFolder() throws Exception {
        Phone.await(Phone.start("contacts.vcf"), MainView.class);

        LogViewer log = LogViewer.getInstance();
        log.display();
        assertEquals(1, log.size());
        assertEquals("", ((StringItem) log.get(0)).getText());

        // fileconn.dir.photos is file:///c/, the "c" root of MicroEmulator's file system.
        File photos = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");
        int before = logs(photos);
        LogViewer.saveToFile();
        assertEquals(before + 1, logs(photos));
    }

    private static int logs(File aFolder) {
        String[] files = aFolder.list();
        int count = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            count += files[i].matches("\\d+_log\\.txt") ? 1 : 0;
        }
        return count;
    }
}

/*
 * Checks DownloadManager through the Robolectric application context. Records are read back newest
 * first, and records whose file no longer exists are dropped on reading. removeRecord drops only
 * the first record with a path. deleteRecordAndFile reports whether a file was actually deleted.
 */
package com.beldevex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadManager manager = new DownloadManager(context);

    /**
     * The file is created first so the record points at something that exists; size and time are
     * just 1.
     */
    private DownloadRecord recordOf(String name, File file) throws Exception {
        file.createNewFile();
        return new DownloadRecord(name, file.getAbsolutePath(), 1, 1, "", "");
    }

    @Test
    public void recordsComeNewestFirstAndThoseWhoseFileIsGoneAreLeftOut() throws Exception {
        File gone = new File(context.getFilesDir(), "gone.apk");
        manager.addRecord(recordOf("旧", new File(context.getFilesDir(), "old.apk")));
        manager.addRecord(recordOf("已删", gone));
        manager.addRecord(recordOf("新", new File(context.getFilesDir(), "new.apk")));
        // The file is deleted after its record was added, so the filtering must happen when the
        // records are read.
        gone.delete();

        // A fresh DownloadManager sees the records, so they are stored beyond a single instance.
        List<DownloadRecord> records = new DownloadManager(context).getAllRecords();
        assertEquals(2, records.size());
        assertEquals("新", records.get(0).getAppName());
        assertEquals("旧", records.get(1).getAppName());
    }

    @Test
    public void removeTakesOnlyTheFirstMatchAndDeleteSaysWhetherAFileWentAway() throws Exception {
        File apk = new File(context.getFilesDir(), "a.apk");
        manager.addRecord(recordOf("第一", apk));
        // Two records share one path; newest first, the first match is "第二".
        manager.addRecord(recordOf("第二", apk));
        manager.removeRecord(apk.getAbsolutePath());
        assertEquals("第一", manager.getAllRecords().get(0).getAppName());

        // This returns true because the file existed. It also clears the one remaining record.
        assertTrue(manager.deleteRecordAndFile(apk.getAbsolutePath()));
        assertFalse(apk.exists());
        assertTrue(manager.getAllRecords().isEmpty());
        manager.addRecord(recordOf("又一", apk));
        // The file is gone before the call, so deleteRecordAndFile returns false even though a
        // record existed.
        apk.delete();
        assertFalse(manager.deleteRecordAndFile(apk.getAbsolutePath()));
    }
}

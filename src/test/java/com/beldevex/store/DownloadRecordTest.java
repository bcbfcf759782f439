/*
 * Checks DownloadRecord's byte formatting at each unit boundary and its JSON round trip. A null
 * URL comes back as "", and an empty object gives an empty path and zero size.
 */
package com.beldevex.store;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadRecordTest {

    /**
     * Only the byte count varies here; the other fields do not affect the formatted size.
     */
    private static String size(long bytes) {
        return new DownloadRecord("a", "/a.apk", bytes, 0, null, null).getFormattedSize();
    }

    @Test
    public void formattedSizeAtItsBoundaries() {
        // Zero is "未知". Below 1024 the count is whole bytes, KB and MB use one decimal, and GB
        // uses two. 1,048,575 bytes is 1023.999 KB, which rounds to "1024.0KB", and one more byte
        // switches to MB.
        assertEquals("未知", size(0));
        assertEquals("1023B", size(1023));
        assertEquals("1.0KB", size(1024));
        assertEquals("1024.0KB", size(1024 * 1024 - 1));
        assertEquals("1.0MB", size(1024 * 1024));
        assertEquals("1.00GB", size(1024L * 1024 * 1024));
    }

    @Test
    public void jsonRoundTripKeepsTheFieldsAndTurnsNullUrlsEmpty() throws Exception {
        DownloadRecord back = DownloadRecord.fromJson(
                new JSONObject(new DownloadRecord("地图", "/d/地图.apk", 2048, 99, null, "http://x/a.apk").toJson().toString()));
        assertEquals("地图", back.getAppName());
        assertEquals("/d/地图.apk", back.getFilePath());
        assertEquals(2048, back.getFileSize());
        assertEquals(99, back.getDownloadTime());
        // The null icon URL is stored as "".
        assertEquals("", back.getIconUrl());
        assertEquals("http://x/a.apk", back.getDownloadUrl());

        // Every key is missing here, so the defaults apply: an empty path and zero size.
        DownloadRecord empty = DownloadRecord.fromJson(new JSONObject());
        assertEquals("", empty.getFilePath());
        assertEquals(0, empty.getFileSize());
    }
}

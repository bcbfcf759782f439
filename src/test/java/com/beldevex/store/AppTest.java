/*
 * Checks App.getFormattedSize: a null or empty size gives "未知". A bare number gets "MB" appended,
 * and sizes ending in uppercase "KB" or "GB" are kept. A lowercase "kb" is not recognised, so
 * "340kb" becomes "340kbMB".
 */
package com.beldevex.store;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppTest {

    @Test
    public void formattedSizeTakesBareNumbersAsMegabytes() {
        assertEquals("未知", new App("a", "", "", null).getFormattedSize());
        assertEquals("未知", new App("a", "", "", "").getFormattedSize());
        assertEquals("12.5MB", new App("a", "", "", "12.5").getFormattedSize());
        assertEquals("340KB", new App("a", "", "", "340KB").getFormattedSize());
        assertEquals("1GB", new App("a", "", "", "1GB").getFormattedSize());
        assertEquals("340kbMB", new App("a", "", "", "340kb").getFormattedSize());
    }
}

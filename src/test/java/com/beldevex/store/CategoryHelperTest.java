/*
 * Checks CategoryHelper: getCategory maps an app name to a category label by keyword. When a name
 * fits more than one list, the first list checked wins. Case is ignored, and null, empty or
 * unmatched names fall back to "工具". filterByCategory returns the very same list for "全部" or null
 * and a filtered list otherwise.
 */
package com.beldevex.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CategoryHelperTest {

    @Test
    public void theFirstMatchingListWinsAndCaseIsIgnored() {
        // The name contains "新闻" yet comes back as "影音", because an earlier list matched first.
        assertEquals("影音", CategoryHelper.getCategory("搜狐新闻"));
        assertEquals("工具", CategoryHelper.getCategory("百度地图"));
        // "BiliBili" matches despite mixed case.
        assertEquals("影音", CategoryHelper.getCategory("BiliBili"));
        assertEquals("社交", CategoryHelper.getCategory("Telegram"));
        assertEquals("教育", CategoryHelper.getCategory("英语学习"));
    }

    @Test
    public void nullEmptyOrUnmatchedNamesAreTools() {
        assertEquals("工具", CategoryHelper.getCategory(null));
        assertEquals("工具", CategoryHelper.getCategory(""));
        assertEquals("工具", CategoryHelper.getCategory("未知应用"));
    }

    @Test
    public void allGivesTheSameListBackAndACategoryFiltersIt() {
        App news = new App("新闻资讯", "", "", "");
        List<App> apps = Arrays.asList(new App("车载音乐", "", "", ""), news);
        // assertSame proves that the input list is returned as is, not a copy.
        assertSame(apps, CategoryHelper.filterByCategory(apps, "全部"));
        assertSame(apps, CategoryHelper.filterByCategory(apps, null));
        // Filtering by "新闻" keeps only the app whose name maps to that category.
        assertEquals(Collections.singletonList(news), CategoryHelper.filterByCategory(apps, "新闻"));
    }
}

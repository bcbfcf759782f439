/*
 * Binds AppAdapter and InstalledAppAdapter in a RecyclerView inside a plain Robolectric Activity.
 * Each test reads the text of one view in every visible row with rowTexts and checks that a row's
 * button hands its own item to the listener. The AppAdapter test also shows that per-row download
 * state, progress and file are tied to positions and are cleared by setApps.
 */
package com.beldevex.store;

import static com.beldevex.store.CatalogueFixture.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The adapters MainActivity does not use, each bound in a RecyclerView with its own layout. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    /**
     * Without a layout manager the list creates no child views. setContentView attaches the list
     * so that its rows are laid out and getChildAt can reach them.
     */
    private static RecyclerView listShowing(RecyclerView.Adapter<?> adapter, Activity activity) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        return list;
    }

    @Test
    public void appAdapterShowsEachRowsDownloadStateAndReportsItsClick() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AppAdapter adapter = new AppAdapter(activity);
        RecyclerView list = listShowing(adapter, activity);
        // The bare size "12.5" becomes "12.5MB" in the meta line, while an empty size shows as
        // "未知".
        App video = new App("车载视频", "http://x/v.apk", "", "12.5");
        adapter.setApps(Arrays.asList(video, new App("车载音乐", "", "", ""), new App("英语学习", "", "", "")));
        // The rows are set to downloading at 42%, failed, and done, which gives the button texts
        // 下载中, 重试 and 安装 and the percent texts 42%, 失败 and 完成.
        adapter.updateProgress(0, 42, "1.0MB/s");
        adapter.updateState(1, AppAdapter.STATE_ERROR);
        adapter.updateState(2, AppAdapter.STATE_DONE);

        assertEquals(Arrays.asList("12.5MB · 车机版", "未知 · 车机版", "未知 · 车机版"), rowTexts(list, R.id.appMeta));
        assertEquals(Arrays.asList("下载中", "重试", "安装"), rowTexts(list, R.id.downloadBtn));
        assertEquals(Arrays.asList("42%", "失败", "完成"), rowTexts(list, R.id.progressPercent));
        // Returning row 0 to normal restores "下载" and hides its progress area again.
        adapter.updateState(0, AppAdapter.STATE_NORMAL);
        assertEquals("下载", rowTexts(list, R.id.downloadBtn).get(0));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.progressArea).getVisibility());

        List<App> clicked = new ArrayList<>();
        adapter.setOnDownloadClickListener((position, app) -> clicked.add(app));
        // The listener receives the same App object that was passed into setApps for that
        // position.
        list.getChildAt(0).findViewById(R.id.downloadBtn).performClick();
        assertEquals(Collections.singletonList(video), clicked);

        // A new list starts without the old rows' states and files.
        adapter.setDownloadedFile(2, new File("英语学习.apk"));
        adapter.setApps(Arrays.asList(new App("导航地图", "", "", ""), new App("新闻资讯", "", "", ""), new App("文件管理", "", "", "")));
        assertEquals(Arrays.asList("下载", "下载", "下载"), rowTexts(list, R.id.downloadBtn));
        // The file stored for position 2 does not carry over to the new list's third row.
        assertNull(adapter.getDownloadedFile(2));
    }

    @Test
    public void installedAppAdapterShowsEachAppAndReportsItsUninstallClick() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        InstalledAppAdapter adapter = new InstalledAppAdapter(activity);
        RecyclerView list = listShowing(adapter, activity);
        // A null icon is accepted here.
        InstalledApp maps = new InstalledApp("导航地图", "com.example.maps", "2.1", null);
        adapter.setApps(Collections.singletonList(maps));

        assertEquals(Collections.singletonList("导航地图"), rowTexts(list, R.id.installedName));
        // The meta line is "v" followed by the version, two spaces, "·", two spaces, and the
        // package name.
        assertEquals(Collections.singletonList("v2.1  ·  com.example.maps"), rowTexts(list, R.id.installedMeta));
        InstalledApp[] uninstalled = new InstalledApp[1];
        // The uninstall listener takes (app, position), the reverse of the download listener's
        // (position, app).
        adapter.setOnUninstallListener((app, position) -> uninstalled[0] = app);
        list.getChildAt(0).findViewById(R.id.uninstallBtn).performClick();
        assertSame(maps, uninstalled[0]);
    }
}

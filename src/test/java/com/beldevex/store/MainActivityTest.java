/*
 * Drives MainActivity end to end under Robolectric against the CatalogueFixture server. The tests
 * cover the catalogue list, category tabs and search, downloads with their records and install
 * intents, the manage page, and the unlocker card. The settings and about buttons and the start-up
 * permission request are covered too. Each test calls serve before launch, so the addresses the
 * activity reads are set. Work finished on background threads is awaited with waitFor, and visible
 * rows are read with rowTexts. assertInstallRequested checks that an installer intent was started
 * with a FileProvider URI for the expected file.
 */
package com.beldevex.store;

import static com.beldevex.store.CatalogueFixture.folder;
import static com.beldevex.store.CatalogueFixture.launch;
import static com.beldevex.store.CatalogueFixture.rowTexts;
import static com.beldevex.store.CatalogueFixture.serve;
import static com.beldevex.store.CatalogueFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The rows appear only after the catalogue callback is posted, so this waits for the exact row
     * count.
     */
    private static RecyclerView loadedList(MainActivity activity, int rows) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerCategory);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    /**
     * This takes the next started intent and checks that it is an installer view with a readable
     * content URI for the file. It returns the file's expected place in the external Downloads
     * folder.
     */
    private static File assertInstallRequested(MainActivity activity, String fileName) {
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.beldevex.store.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/" + fileName));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
    }

    @Test
    public void openingTheStoreListsEveryAppOfTheCatalogue() throws Exception {
        serve("车载视频", "车载音乐");
        MainActivity activity = launch();
        RecyclerView list = loadedList(activity, 2);

        assertEquals(View.GONE, activity.findViewById(R.id.loadingText).getVisibility());
        assertEquals(Arrays.asList("车载视频", "车载音乐"), rowTexts(list, R.id.appName));
        // Each tiny served file shows as 1KB.
        assertEquals(Arrays.asList("1KB", "1KB"), rowTexts(list, R.id.appSize));
        // Every row shows the same fixed version text.
        assertEquals(Arrays.asList("版本: 1.0.0 | 车机适配版", "版本: 1.0.0 | 车机适配版"), rowTexts(list, R.id.appVersion));
        assertEquals(Arrays.asList("下载", "下载"), rowTexts(list, R.id.downloadBtn));
    }

    @Test
    public void anUnreachableCatalogueHidesTheLoadingTextAndLeavesTheListEmpty() throws Exception {
        // The socket listens but never accepts, so the request hangs and the loading text stays
        // visible until the socket is closed. Closing it makes the request fail.
        try (ServerSocket silent = new ServerSocket(0)) {
            serve();
            // This overrides the catalogue address that serve() has just set.
            System.setProperty("store.api", "http://127.0.0.1:" + silent.getLocalPort() + "/apps.json");
            MainActivity activity = launch();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingText).getVisibility());
            silent.close();
            waitFor(() -> activity.findViewById(R.id.loadingText).getVisibility() == View.GONE);
            // After the failure the adapter holds no items at all.
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerCategory)).getAdapter().getItemCount());
        }
    }

    @Test
    public void aCategoryTabShowsOnlyItsAppsAndLooksSelected() throws Exception {
        serve("车载视频", "车载音乐");
        MainActivity activity = launch();
        RecyclerView list = loadedList(activity, 2);
        TextView music = activity.findViewById(R.id.catMusic);
        music.performClick();

        assertEquals(Collections.singletonList("车载音乐"), rowTexts(list, R.id.appName));
        // The selected tab gets the selected background and dark text, while "全部" returns to the
        // normal background and grey text.
        assertEquals(R.drawable.bg_tab_selected, shadowOf(music.getBackground()).getCreatedFromResId());
        assertEquals(0xFF0D0D0D, music.getCurrentTextColor());
        TextView all = activity.findViewById(R.id.catAll);
        assertEquals(R.drawable.bg_tab_normal, shadowOf(all.getBackground()).getCreatedFromResId());
        assertEquals(0xFF808080, all.getCurrentTextColor());
    }

    @Test
    public void searchNarrowsTheCurrentCategoryAndAnEmptyBoxBringsItBack() throws Exception {
        serve("车载视频", "高清视频", "车载音乐");
        MainActivity activity = launch();
        RecyclerView list = loadedList(activity, 3);
        TextView search = activity.findViewById(R.id.searchInput);

        // Selecting the video tab first means the search applies within that category only.
        activity.findViewById(R.id.catVideo).performClick();
        search.setText("车载");
        assertEquals(Collections.singletonList("车载视频"), rowTexts(list, R.id.appName));
        search.setText("");
        // Clearing the box restores the two video apps, not the whole catalogue.
        assertEquals(Arrays.asList("车载视频", "高清视频"), rowTexts(list, R.id.appName));
    }

    @Test
    public void downloadingARowRecordsTheFileAndAsksToInstallIt() throws Exception {
        serve("车载视频");
        MainActivity activity = launch();
        RecyclerView list = loadedList(activity, 1);
        list.getChildAt(0).findViewById(R.id.downloadBtn).performClick();

        // "已下载" appears only after the file is saved and its record is added.
        waitFor(() -> rowTexts(list, R.id.downloadBtn).equals(Collections.singletonList("已下载")));
        File apk = assertInstallRequested(activity, "车载视频.apk");
        // The saved bytes must equal what the server wrote for this name.
        assertEquals("apk of 车载视频", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        List<DownloadRecord> records = new DownloadManager(activity).getAllRecords();
        assertEquals(1, records.size());
        assertEquals("车载视频", records.get(0).getAppName());
        assertEquals(apk.getAbsolutePath(), records.get(0).getFilePath());

        // The file is there now: a click installs it at once.
        list.getChildAt(0).findViewById(R.id.downloadBtn).performClick();
        assertInstallRequested(activity, "车载视频.apk");
    }

    @Test
    public void aDownloadFinishingAfterASearchMarksItsOwnAppOnly() throws Exception {
        serve("车载视频", "车载音乐");
        MainActivity activity = launch();
        RecyclerView list = loadedList(activity, 2);
        TextView search = activity.findViewById(R.id.searchInput);
        list.getChildAt(0).findViewById(R.id.downloadBtn).performClick();
        // Searching before the download finishes moves the music app into row 0.
        search.setText("音乐");

        waitFor(() -> new DownloadManager(activity).getRecordByAppName("车载视频") != null);
        // The only visible row, music, still shows "下载", so the finished download did not mark
        // whatever row sits at its old position.
        assertEquals(Collections.singletonList("下载"), rowTexts(list, R.id.downloadBtn));
        search.setText("");
        // Clearing the search shows the downloaded mark on the video app.
        assertEquals(Arrays.asList("已下载", "下载"), rowTexts(list, R.id.downloadBtn));
    }

    @Test
    public void aFailedDownloadOffersARetry() throws Exception {
        serve("车载视频");
        MainActivity activity = launch();
        RecyclerView list = loadedList(activity, 1);
        // The file is removed after the list loaded, so the download request gets an error and no
        // record is kept.
        new File(folder, "车载视频.apk").delete();
        list.getChildAt(0).findViewById(R.id.downloadBtn).performClick();

        waitFor(() -> rowTexts(list, R.id.downloadBtn).equals(Collections.singletonList("重试")));
        assertTrue(new DownloadManager(activity).getAllRecords().isEmpty());
    }

    @Test
    public void theManagePageListsDownloadsAndInstallsAndDeletesThem() throws Exception {
        // A 2048-byte file and its record exist before launch, so the manage page has one entry to
        // show.
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "导航地图.apk");
        Files.write(apk.toPath(), new byte[2048]);
        new DownloadManager(RuntimeEnvironment.getApplication())
                .addRecord(new DownloadRecord("导航地图", apk.getAbsolutePath(), apk.length(), 1, "", ""));
        // An empty catalogue is enough, since this test uses only the manage page.
        serve();
        MainActivity activity = launch();
        activity.findViewById(R.id.bottomManage).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerManage);

        assertEquals(View.GONE, activity.findViewById(R.id.pageCategory).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pageManage).getVisibility());
        assertEquals(Collections.singletonList("导航地图"), rowTexts(list, R.id.downloadName));
        // 2048 bytes is shown as "2.0KB", followed by a separator.
        assertTrue(rowTexts(list, R.id.downloadMeta).get(0).startsWith("2.0KB  ·  "));
        list.getChildAt(0).findViewById(R.id.installBtn).performClick();
        assertInstallRequested(activity, "导航地图.apk");

        list.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
        // Deleting removes the file from disk as well as the row.
        assertFalse(apk.exists());
        assertTrue(rowTexts(list, R.id.downloadName).isEmpty());
        TextView empty = activity.findViewById(R.id.emptyManage);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无下载记录\n下载的安装包会显示在这里", empty.getText().toString());
    }

    @Test
    public void theUnlockerCardDownloadsTheUnlockerAndAsksToInstallIt() throws Exception {
        // The name makes a file unlocker.apk, which is the file that store.unlocker points at.
        serve("unlocker");
        MainActivity activity = launch();
        TextView button = activity.findViewById(R.id.btnUnlocker);
        TextView status = activity.findViewById(R.id.unlockerStatus);
        // This is the status text when no unlocker is installed.
        assertEquals("点击安装解锁工具", status.getText().toString());

        activity.findViewById(R.id.cardUnlocker).performClick();
        assertEquals("下载中", button.getText().toString());
        // A second click while downloading only shows a toast.
        button.performClick();
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());

        waitFor(() -> status.getText().toString().equals("下载完成，点击安装"));
        assertEquals("安装", button.getText().toString());
        // The file is saved under the fixed name nezha_unlocker.apk, whatever the URL.
        assertInstallRequested(activity, "nezha_unlocker.apk");
    }

    @Test
    public void aFailedUnlockerDownloadSaysSoAndCanBeRetried() throws Exception {
        // With nothing served, the unlocker request fails with HTTP 404.
        serve();
        MainActivity activity = launch();
        TextView status = activity.findViewById(R.id.unlockerStatus);
        activity.findViewById(R.id.btnUnlocker).performClick();

        waitFor(() -> status.getText().toString().equals("下载失败，点击重试"));
        assertEquals("下载失败: HTTP 404", ShadowToast.getTextOfLatestToast());
        // Serving the file and clicking again retries the download, which then succeeds.
        serve("unlocker");
        activity.findViewById(R.id.btnUnlocker).performClick();
        waitFor(() -> status.getText().toString().equals("下载完成，点击安装"));
    }

    @Test
    public void anInstalledUnlockerIsOpened() throws Exception {
        // The package is registered with a launcher activity so that the app finds it installed
        // and can start it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = "tech.touka.netaunlocker";
        packages.installPackage(unlocker);
        ComponentName main = new ComponentName("tech.touka.netaunlocker", "tech.touka.netaunlocker.Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        serve();
        MainActivity activity = launch();

        // An installed unlocker turns the button into "打开" instead of a download.
        assertEquals("打开", ((TextView) activity.findViewById(R.id.btnUnlocker)).getText().toString());
        activity.findViewById(R.id.cardUnlocker).performClick();
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void theSettingsCardOpensTheSystemSettings() throws Exception {
        serve();
        MainActivity activity = launch();
        activity.findViewById(R.id.btnSettings).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theAboutPageShowsTheVersionAndClosesOnBack() throws Exception {
        serve();
        MainActivity activity = launch();
        activity.findViewById(R.id.btnAbout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The about button starts AboutActivity, which is then built from that same intent.
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The text shows the versionName the package reports.
        assertEquals("版本 1.0.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        about.findViewById(R.id.btnBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void storagePermissionsAreAskedForAtStart() throws Exception {
        serve();
        MainActivity activity = launch();
        // The last permission request made at start-up must include both storage permissions.
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertTrue(asked.contains(Manifest.permission.READ_EXTERNAL_STORAGE));
    }
}

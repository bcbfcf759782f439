/*
 * Runs the store's single screen. onCreate binds the views, builds the adapters and helpers, wires
 * the listeners, asks for storage permissions and then starts the app-list fetch. The fetched list
 * in allApps is the one source for both the category tabs and the search box, and each re-filters
 * from it using currentCategory. Downloads started from the list go through DownloadHelper, whose
 * callbacks find the row again by app, store a DownloadRecord in DownloadManager and start
 * installation; the manage page reads those records whenever it is shown or the activity resumes.
 * A separate card handles one fixed companion package: open it, install its finished download, or
 * download it.
 */
package com.beldevex.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code attached to the storage permission request sent from checkPermissions.
     */
    private static final int PERMISSION_REQUEST = 1001;

    // 解锁器应用包名
    private static final String UNLOCKER_PACKAGE = "tech.touka.netaunlocker";
    // 解锁器下载地址
    private static final String UNLOCKER_URL = System.getProperty("store.unlocker", "https://mpimg.cn/down.php/8962bdea626ee7a6fe658e697e822298.apk");

    private EditText searchInput;
    private TextView loadingText, emptyManage;
    private TextView bottomCategory, bottomManage;
    /**
     * switchPage keeps exactly one of these two pages visible, chosen by currentTab.
     */
    private View pageCategory, pageManage;
    private RecyclerView recyclerCategory, recyclerManage;

    // 解锁器卡片
    private View cardUnlocker;
    private TextView btnUnlocker;
    private TextView unlockerStatus;

    // 系统设置卡片
    private View cardSettings;
    private TextView btnSettings;

    // 解锁器下载状态
    private boolean isUnlockerDownloading = false;
    // 已下载的解锁器安装包
    private File unlockerApk;

    private AppHorizontalAdapter categoryAdapter;
    private DownloadAdapter downloadAdapter;
    private ApiHelper apiHelper;
    private DownloadHelper downloadHelper;
    private DownloadManager downloadManager;

    /**
     * Empty until loadApps succeeds, then replaced as a whole; filterApps treats an empty list as
     * "nothing loaded yet" and returns early.
     */
    private List<App> allApps = new ArrayList<>();
    /**
     * Read by the search watcher, switchPage and onResume, so any new tab value must be handled in
     * all three.
     */
    private int currentTab = 0;       // 0=分类, 1=管理
    /**
     * Index into CATEGORY_NAMES, set from the position of the tapped view in setupCategoryTabs.
     */
    private int currentCategory = 0;  // 当前分类

    /**
     * Order must match the tabs array in setupCategoryTabs, because the tapped tab's index is used
     * directly here; for example, the eighth view, catGame, selects the eighth name.
     */
    private static final String[] CATEGORY_NAMES = {
            "全部", "影音", "音乐", "工具", "生活", "社交", "新闻", "游戏", "教育"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: views must exist before adapters attach to the recycler views, and
        // listeners need both. The list fetch comes last and does not wait for the permission
        // answer.
        initViews();
        initAdapters();
        setupListeners();
        checkPermissions();
        loadApps();
    }

    private void initViews() {
        searchInput = findViewById(R.id.searchInput);
        loadingText = findViewById(R.id.loadingText);
        emptyManage = findViewById(R.id.emptyManage);
        bottomCategory = findViewById(R.id.bottomCategory);
        bottomManage = findViewById(R.id.bottomManage);
        pageCategory = findViewById(R.id.pageCategory);
        pageManage = findViewById(R.id.pageManage);
        recyclerCategory = findViewById(R.id.recyclerCategory);
        recyclerManage = findViewById(R.id.recyclerManage);

        // 解锁器卡片
        cardUnlocker = findViewById(R.id.cardUnlocker);
        btnUnlocker = findViewById(R.id.btnUnlocker);
        unlockerStatus = findViewById(R.id.unlockerStatus);

        // 系统设置卡片
        cardSettings = findViewById(R.id.cardSettings);
        btnSettings = findViewById(R.id.btnSettings);
    }

    private void initAdapters() {
        categoryAdapter = new AppHorizontalAdapter(this);
        downloadAdapter = new DownloadAdapter(this);
        apiHelper = new ApiHelper();
        downloadHelper = new DownloadHelper(this);
        downloadManager = new DownloadManager(this);

        // A RecyclerView lays out no rows until it has a layout manager, so both lists get a
        // vertical one before their adapters are set.
        recyclerCategory.setLayoutManager(new LinearLayoutManager(this));
        recyclerManage.setLayoutManager(new LinearLayoutManager(this));

        recyclerCategory.setAdapter(categoryAdapter);
        recyclerManage.setAdapter(downloadAdapter);

        // 分类页下载点击
        categoryAdapter.setOnDownloadClickListener((position, app) ->
                handleDownload(position, app, categoryAdapter));

        // 管理页下载操作点击
        downloadAdapter.setOnDownloadActionListener(new DownloadAdapter.OnDownloadActionListener() {
            @Override
            public void onInstall(File apkFile) {
                // A null or already-removed file is ignored silently, with no message to the user.
                if (apkFile != null && apkFile.exists()) {
                    downloadHelper.installApk(apkFile);
                }
            }

            @Override
            public void onDelete(DownloadRecord record, int position) {
                // Deletes by file path and then reloads every record from DownloadManager, so the
                // list is rebuilt rather than the row at position being removed.
                if (record != null) {
                    downloadManager.deleteRecordAndFile(record.getFilePath());
                    refreshDownloadList();
                }
            }
        });
    }

    private void setupListeners() {
        // 底部导航切换
        View.OnClickListener tabListener = v -> {
            // A view with any other id leaves currentTab as it was but still reapplies the styles
            // and page visibility.
            int id = v.getId();
            if (id == R.id.bottomCategory) {
                currentTab = 0;
            } else if (id == R.id.bottomManage) {
                currentTab = 1;
            }
            updateBottomNavStyles();
            switchPage();
        };
        bottomCategory.setOnClickListener(tabListener);
        bottomManage.setOnClickListener(tabListener);

        // 分类Tab点击
        setupCategoryTabs();

        // 搜索框
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke only while the category tab is current;
                // tapping a category later shows that category in full, without the typed keyword.
                if (currentTab == 0) {
                    filterApps(s.toString());
                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // 解锁器卡片 - 点击卡片或按钮都触发
        View.OnClickListener unlockerClickListener = v -> handleUnlockerClick();
        // The card and its button share one listener, so a tap on either goes through the same
        // download guard.
        btnUnlocker.setOnClickListener(unlockerClickListener);
        cardUnlocker.setOnClickListener(unlockerClickListener);

        // 关于
        findViewById(R.id.btnAbout).setOnClickListener(v ->
                startActivity(new Intent(this, AboutActivity.class)));

        // 系统设置卡片 - 打开系统设置
        View.OnClickListener settingsClickListener = v -> openSystemSettings();
        btnSettings.setOnClickListener(settingsClickListener);
        cardSettings.setOnClickListener(settingsClickListener);
    }

    /**
     * 打开系统设置
     */
    private void openSystemSettings() {
        try {
            // 尝试打开系统设置主界面
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.settings");
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // 备用方案：打开系统设置
                Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(settingsIntent);
            }
        } catch (Exception e) {
            Toast.makeText(this, "无法打开系统设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理解锁器卡片点击
     */
    private void handleUnlockerClick() {
        // Stops a second download from starting while one is running; the flag is cleared only in
        // the onComplete and onError callbacks.
        if (isUnlockerDownloading) {
            Toast.makeText(this, "正在下载中...", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查是否已安装
        if (isAppInstalled(UNLOCKER_PACKAGE)) {
            // 已安装，打开应用
            openApp(UNLOCKER_PACKAGE);
        } else if (unlockerApk != null && unlockerApk.exists()) {
            // 已下载，直接安装
            downloadHelper.installApk(unlockerApk);
        } else {
            // 未安装，开始下载
            downloadUnlocker();
        }
    }

    /**
     * 检查应用是否已安装
     */
    private boolean isAppInstalled(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is absent, so true is
        // returned only when the lookup succeeds.
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开应用
     */
    private void openApp(String packageName) {
        // Returns null when the package has no launchable activity, which is reported with a toast
        // instead of a crash.
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(this, "无法打开该应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 下载解锁器
     */
    private void downloadUnlocker() {
        // The flag and labels are set before the download starts, so a second tap made before any
        // callback is already blocked.
        isUnlockerDownloading = true;
        btnUnlocker.setText("下载中");
        unlockerStatus.setText("正在下载解锁器...");

        // Fixed file name, unlike app downloads, which derive their name from the app.
        String fileName = "nezha_unlocker.apk";
        downloadHelper.download(UNLOCKER_URL, fileName, new DownloadHelper.DownloadCallback() {
            @Override
            public void onProgress(int progress, long downloaded, long total, String speed) {
                // For example, progress 42 shows "42%" on the button and the percentage plus the
                // speed string in the status line.
                btnUnlocker.setText(progress + "%");
                unlockerStatus.setText("下载中 " + progress + "% - " + speed);
            }

            @Override
            public void onComplete(File apkFile) {
                // The file is kept only in memory, so after the activity is recreated the next tap
                // downloads it again instead of installing it.
                isUnlockerDownloading = false;
                unlockerApk = apkFile;
                btnUnlocker.setText("安装");
                unlockerStatus.setText("下载完成，点击安装");
                // 自动安装
                downloadHelper.installApk(apkFile);
            }

            @Override
            public void onError(String error) {
                // Clearing the flag here lets the next tap retry; if an earlier downloaded file is
                // still held and present, that file is installed instead.
                isUnlockerDownloading = false;
                btnUnlocker.setText("安装");
                unlockerStatus.setText("下载失败，点击重试");
                Toast.makeText(MainActivity.this, "下载失败: " + error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 更新解锁器状态
     */
    private void updateUnlockerStatus() {
        // Runs on every resume, so returning from the installer or the opened app refreshes the
        // labels; during an active download it overwrites the progress text until the next
        // progress callback.
        if (isAppInstalled(UNLOCKER_PACKAGE)) {
            btnUnlocker.setText("打开");
            unlockerStatus.setText("已安装，点击打开");
        } else {
            btnUnlocker.setText("安装");
            unlockerStatus.setText("点击安装解锁工具");
        }
    }

    private void setupCategoryTabs() {
        // The array order defines category indexes and must stay aligned with CATEGORY_NAMES.
        TextView[] tabs = {
                findViewById(R.id.catAll), findViewById(R.id.catVideo),
                findViewById(R.id.catMusic), findViewById(R.id.catTool),
                findViewById(R.id.catLife), findViewById(R.id.catSocial),
                findViewById(R.id.catNews), findViewById(R.id.catGame),
                findViewById(R.id.catEdu)
        };

        for (int i = 0; i < tabs.length; i++) {
            // Copies the loop index into a final local so each lambda keeps its own tab position.
            final int idx = i;
            tabs[i].setOnClickListener(v -> {
                currentCategory = idx;
                updateSubTabStyles(tabs, idx);
                showCategoryApps();
            });
        }
    }

    private void updateBottomNavStyles() {
        if (currentTab == 0) {
            bottomCategory.setTextColor(0xFF00E5FF);
            bottomCategory.getPaint().setFakeBoldText(true);
            bottomManage.setTextColor(0xFF707070);
            bottomManage.getPaint().setFakeBoldText(false);
        } else {
            bottomCategory.setTextColor(0xFF707070);
            bottomCategory.getPaint().setFakeBoldText(false);
            bottomManage.setTextColor(0xFF00E5FF);
            bottomManage.getPaint().setFakeBoldText(true);
        }
    }

    private void updateSubTabStyles(TextView[] tabs, int selectedIndex) {
        // Every tab is restyled on each tap, so exactly one keeps the selected background and bold
        // text.
        for (int i = 0; i < tabs.length; i++) {
            if (i == selectedIndex) {
                tabs[i].setBackgroundResource(R.drawable.bg_tab_selected);
                tabs[i].setTextColor(0xFF0D0D0D);
                tabs[i].getPaint().setFakeBoldText(true);
            } else {
                tabs[i].setBackgroundResource(R.drawable.bg_tab_normal);
                tabs[i].setTextColor(0xFF808080);
                tabs[i].getPaint().setFakeBoldText(false);
            }
        }
    }

    private void switchPage() {
        pageCategory.setVisibility(currentTab == 0 ? View.VISIBLE : View.GONE);
        pageManage.setVisibility(currentTab == 1 ? View.VISIBLE : View.GONE);

        // The records are reloaded every time the manage page is shown, so downloads finished on
        // the category page appear here.
        if (currentTab == 1) {
            refreshDownloadList();
        }
    }

    private void showCategoryApps() {
        String categoryName = CATEGORY_NAMES[currentCategory];
        // Replaces the adapter's list, which shifts row positions; the download callbacks
        // therefore look up rows by app, not by the position that started them.
        List<App> filtered = CategoryHelper.filterByCategory(allApps, categoryName);
        categoryAdapter.setApps(filtered);
    }

    private void refreshDownloadList() {
        List<DownloadRecord> records = downloadManager.getAllRecords();
        downloadAdapter.setRecords(records);

        // Assumes getAllRecords returns a list rather than null; an empty list shows the
        // placeholder text in place of the rows.
        if (records.isEmpty()) {
            emptyManage.setText("暂无下载记录\n下载的安装包会显示在这里");
            emptyManage.setVisibility(View.VISIBLE);
        } else {
            emptyManage.setVisibility(View.GONE);
        }
    }

    private void filterApps(String keyword) {
        // Typing before the list has loaded changes nothing; once loaded, showCategoryApps renders
        // the current category.
        if (allApps.isEmpty()) return;

        // The keyword narrows the current category's apps, not the whole list.
        List<App> base = CategoryHelper.filterByCategory(allApps, CATEGORY_NAMES[currentCategory]);

        if (keyword == null || keyword.trim().isEmpty()) {
            categoryAdapter.setApps(base);
        } else {
            // Both sides are lowercased and the keyword is trimmed, so "  Music " matches an app
            // named "My Music Box".
            String kw = keyword.trim().toLowerCase();
            List<App> filtered = new ArrayList<>();
            for (App app : base) {
                // Apps without a name never match a non-empty keyword.
                if (app.getName() != null && app.getName().toLowerCase().contains(kw)) {
                    filtered.add(app);
                }
            }
            categoryAdapter.setApps(filtered);
        }
    }

    private void checkPermissions() {
        List<String> perms = new ArrayList<>();
        // Runtime checks apply only from API 23; on older systems these permissions are granted at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        // Only missing permissions are requested; when both are already granted, no dialog
        // appears.
        if (!perms.isEmpty()) {
            ActivityCompat.requestPermissions(this, perms.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    private void loadApps() {
        // The loading text stays visible until one of the two callbacks hides it.
        loadingText.setVisibility(View.VISIBLE);
        apiHelper.loadApps(new ApiHelper.ApiCallback() {
            @Override
            public void onSuccess(List<App> apps) {
                // After the swap, the category selected before loading finished is applied
                // straight away.
                allApps = apps;
                loadingText.setVisibility(View.GONE);
                showCategoryApps();
            }

            @Override
            public void onError(String error) {
                loadingText.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "加载失败: " + error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleDownload(int position, App app, AppHorizontalAdapter adapter) {
        // Apps without a download URL are ignored: the row keeps its state and nothing is
        // recorded.
        if (app.getUrl_down() == null || app.getUrl_down().isEmpty()) return;

        // Checks run in order: the file this row already holds, then a stored record matched by
        // app name whose file still exists, and only then a new download.
        File existFile = adapter.getDownloadedFile(position);
        if (existFile != null && existFile.exists()) {
            downloadHelper.installApk(existFile);
            return;
        }

        // The lookup is by name, so two apps with the same name share one record and its file.
        DownloadRecord record = downloadManager.getRecordByAppName(app.getName());
        if (record != null && new File(record.getFilePath()).exists()) {
            downloadHelper.installApk(new File(record.getFilePath()));
            return;
        }

        // Every character that is not an ASCII letter, digit or CJK ideograph becomes an
        // underscore; for example, "QQ Music 2" gives "QQ_Music_2.apk", and a null name gives
        // "app.apk".
        String fileName = (app.getName() != null ?
                app.getName().replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5]", "_") : "app") + ".apk";

        // The row switches to downloading at 0 with a connecting label before the first network
        // callback arrives.
        adapter.updateState(position, AppHorizontalAdapter.STATE_DOWNLOADING);
        adapter.updateProgress(position, 0, "连接中...");

        downloadHelper.download(app.getUrl_down(), fileName, new DownloadHelper.DownloadCallback() {
            @Override
            public void onProgress(int progress, long downloaded, long total, String speed) {
                // 列表可能已被搜索或分类替换，按应用找当前位置
                int current = adapter.indexOf(app);
                if (current >= 0) adapter.updateProgress(current, progress, speed);
            }

            @Override
            public void onComplete(File apkFile) {
                // If the app was filtered out of the current list, no row is updated, but the
                // record is still saved and installation still starts.
                int current = adapter.indexOf(app);
                if (current >= 0) {
                    adapter.setDownloadedFile(current, apkFile);
                    adapter.updateState(current, AppHorizontalAdapter.STATE_DONE);
                }

                // Stores the name used by getRecordByAppName, the absolute path used for delete
                // and install, the size, the completion time, the icon and the source URL.
                DownloadRecord newRecord = new DownloadRecord(
                        app.getName(), apkFile.getAbsolutePath(),
                        apkFile.length(), System.currentTimeMillis(),
                        app.getIco(), app.getUrl_down()
                );
                downloadManager.addRecord(newRecord);

                // 自动安装应用
                downloadHelper.installApk(apkFile);
            }

            @Override
            public void onError(String error) {
                // Failure only marks the row, when it is still listed; no record is written, so
                // the next tap downloads again.
                int current = adapter.indexOf(app);
                if (current >= 0) adapter.updateState(current, AppHorizontalAdapter.STATE_ERROR);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks up records changed while the activity was in the background, for
        // example after returning from the installer.
        if (currentTab == 1) {
            refreshDownloadList();
        }
        // 更新解锁器状态
        updateUnlockerStatus();
    }
}

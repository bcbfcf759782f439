/*
 * Keeps the list of downloaded files as a single JSON array string in a private SharedPreferences
 * file. Each change reads the whole list through getAllRecords, edits it, and writes it all back
 * through saveRecords. Because getAllRecords drops any record whose file no longer exists, each
 * add or remove also removes stale entries from storage. The lookups by app name scan that same
 * filtered list, newest first.
 */
package com.beldevex.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载记录管理器，使用SharedPreferences持久化下载记录
 */
public class DownloadManager {
    private static final String PREF_NAME = "download_records";
    private static final String KEY_RECORDS = "records";
    
    private Context context;
    private SharedPreferences sp;
    
    public DownloadManager(Context context) {
        this.context = context;
        this.sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * 添加下载记录
     */
    public void addRecord(DownloadRecord record) {
        List<DownloadRecord> records = getAllRecords();
        // Inserting at index 0 keeps the stored list newest-first, so the name lookups below
        // return the most recent matching record.
        records.add(0, record); // 添加到顶部
        saveRecords(records);
    }
    
    /**
     * 移除下载记录
     */
    public void removeRecord(String filePath) {
        List<DownloadRecord> records = getAllRecords();
        // Only the first record with this exact path is removed; later duplicates with the same
        // path stay in the list.
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).getFilePath().equals(filePath)) {
                records.remove(i);
                break;
            }
        }
        saveRecords(records);
    }
    
    /**
     * 删除文件并移除记录
     */
    public boolean deleteRecordAndFile(String filePath) {
        File file = new File(filePath);
        boolean deleted = false;
        
        if (file.exists()) {
            deleted = file.delete();
        }
        
        // The record is dropped even when the file was already missing or could not be deleted,
        // and the return value reports only the file deletion.
        removeRecord(filePath);
        return deleted;
    }
    
    /**
     * 获取所有下载记录
     */
    public List<DownloadRecord> getAllRecords() {
        List<DownloadRecord> records = new ArrayList<>();
        String jsonStr = sp.getString(KEY_RECORDS, "");
        
        // An empty string is the default when nothing has been saved yet, so this returns an empty
        // list without parsing.
        if (jsonStr.isEmpty()) {
            return records;
        }
        
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                DownloadRecord record = DownloadRecord.fromJson(obj);
                
                // 验证文件是否存在
                File file = new File(record.getFilePath());
                // Records whose file is gone are skipped here, so every caller sees only files
                // still on disk.
                if (file.exists()) {
                    records.add(record);
                }
            }
        } catch (Exception e) {
            // A parse error ends the loop early, but the records read before the bad element are
            // still returned.
            e.printStackTrace();
        }
        
        return records;
    }
    
    /**
     * 保存记录到本地
     */
    private void saveRecords(List<DownloadRecord> records) {
        JSONArray array = new JSONArray();
        for (DownloadRecord record : records) {
            array.put(record.toJson());
        }
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getAllRecords already sees the new list.
        sp.edit().putString(KEY_RECORDS, array.toString()).apply();
    }
    
    /**
     * 检查应用是否已下载
     */
    public boolean isDownloaded(String appName) {
        List<DownloadRecord> records = getAllRecords();
        for (DownloadRecord record : records) {
            // The match is exact and case-sensitive on the app name.
            if (record.getAppName().equals(appName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 根据应用名获取下载记录
     */
    public DownloadRecord getRecordByAppName(String appName) {
        List<DownloadRecord> records = getAllRecords();
        for (DownloadRecord record : records) {
            if (record.getAppName().equals(appName)) {
                return record;
            }
        }
        return null;
    }
}

/*
 * Holds the metadata for one downloaded file and converts it to and from a JSONObject, which is
 * the form DownloadManager stores. toJson and fromJson use the same six keys, so a record written
 * by one is read back by the other. getFormattedSize turns the byte count into a short label for
 * display.
 */
package com.beldevex.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载记录数据模型
 */
public class DownloadRecord {
    private String appName;           // 应用名称
    private String filePath;          // 文件绝对路径
    private long fileSize;            // 文件大小(字节)
    private long downloadTime;        // 下载时间戳
    private String iconUrl;           // 应用图标URL
    private String downloadUrl;       // 下载地址
    
    public DownloadRecord() {
    }
    
    public DownloadRecord(String appName, String filePath, long fileSize, 
                         long downloadTime, String iconUrl, String downloadUrl) {
        this.appName = appName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.downloadTime = downloadTime;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
    }
    
    // Getters and Setters
    public String getAppName() {
        return appName;
    }
    
    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    public String getFilePath() {
        return filePath;
    }
    
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    
    public long getFileSize() {
        return fileSize;
    }
    
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
    
    public long getDownloadTime() {
        return downloadTime;
    }
    
    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }
    
    public String getIconUrl() {
        return iconUrl;
    }
    
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
    
    public String getDownloadUrl() {
        return downloadUrl;
    }
    
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    
    /**
     * 格式化文件大小
     */
    public String getFormattedSize() {
        // A size of zero or below shows the unknown label instead of "0B".
        if (fileSize <= 0) return "未知";
        if (fileSize < 1024) return fileSize + "B";
        // Each branch divides by the unit below its limit; for example, 1536 bytes is under
        // 1048576, so it prints 1536 / 1024.0 as "1.5KB".
        if (fileSize < 1024 * 1024) return String.format("%.1fKB", fileSize / 1024.0);
        // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so this limit is computed
        // without overflow.
        if (fileSize < 1024 * 1024 * 1024) return String.format("%.1fMB", fileSize / (1024.0 * 1024));
        // Sizes of 1 GB and above use two decimals, so 3221225472 bytes prints as "3.00GB".
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.2fGB", fileSize / (1024.0 * 1024 * 1024));
    }
    
    /**
     * 转换为JSON对象
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("appName", appName);
            obj.put("filePath", filePath);
            obj.put("fileSize", fileSize);
            obj.put("downloadTime", downloadTime);
            // Null URLs are written as empty strings so the stored object always has these keys.
            obj.put("iconUrl", iconUrl != null ? iconUrl : "");
            obj.put("downloadUrl", downloadUrl != null ? downloadUrl : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    
    /**
     * 从JSON对象创建
     */
    public static DownloadRecord fromJson(JSONObject obj) {
        DownloadRecord record = new DownloadRecord();
        try {
            // Missing keys fall back to empty strings or 0, so a record saved with fewer fields
            // still loads. A missing filePath becomes "", and DownloadManager then filters that
            // record out.
            record.setAppName(obj.optString("appName", ""));
            record.setFilePath(obj.optString("filePath", ""));
            record.setFileSize(obj.optLong("fileSize", 0));
            record.setDownloadTime(obj.optLong("downloadTime", 0));
            record.setIconUrl(obj.optString("iconUrl", ""));
            record.setDownloadUrl(obj.optString("downloadUrl", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return record;
    }
}

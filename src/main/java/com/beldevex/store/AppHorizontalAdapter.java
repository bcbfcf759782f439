/*
 * Binds App entries to a horizontal row layout where one status button carries the whole state,
 * keeping per-position state, percent and file maps like the vertical list adapter. Each setApps
 * rebuilds those maps and marks as done every row whose app name yields a download record with an
 * existing file. updateState and updateProgress then change one row and rebind it, taps go to an
 * optional listener with position and App, and indexOf lets callers map an App back to its current
 * row.
 */
package com.beldevex.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppHorizontalAdapter extends RecyclerView.Adapter<AppHorizontalAdapter.ViewHolder> {

    private Context context;
    private List<App> apps;
    private OnDownloadClickListener listener;
    private Map<Integer, Integer> states;
    private Map<Integer, Integer> progresses;
    private Map<Integer, File> downloadedFiles;
    /**
     * Built from the context here and used only in setApps to restore finished rows.
     */
    private DownloadManager downloadManager;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_ERROR = 3;

    public interface OnDownloadClickListener {
        void onDownloadClick(int position, App app);
    }

    public AppHorizontalAdapter(Context context) {
        this.context = context;
        this.apps = new ArrayList<>();
        this.states = new HashMap<>();
        this.progresses = new HashMap<>();
        this.downloadedFiles = new HashMap<>();
        this.downloadManager = new DownloadManager(context);
    }

    public void setApps(List<App> apps) {
        this.apps = apps != null ? apps : new ArrayList<>();
        states.clear();
        progresses.clear();
        downloadedFiles.clear();
        // For each app a record looked up by name whose file exists gives STATE_DONE plus that
        // File; no record, or a file removed from disk, leaves the row normal. For three apps
        // where only the second has a file on disk, states ends as {1: STATE_DONE}. Apps sharing a
        // name both match the same record.
        for (int i = 0; i < this.apps.size(); i++) {
            App app = this.apps.get(i);
            DownloadRecord record = downloadManager.getRecordByAppName(app.getName());
            if (record != null && new File(record.getFilePath()).exists()) {
                states.put(i, STATE_DONE);
                downloadedFiles.put(i, new File(record.getFilePath()));
            }
        }
        notifyDataSetChanged();
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the stored percent; only the state changes before the row is rebound.
     */
    public void updateState(int position, int state) {
        states.put(position, state);
        notifyItemChanged(position);
    }

    /**
     * Also forces STATE_DOWNLOADING, so a late progress call after a final state turns the row
     * back to downloading.
     */
    public void updateProgress(int position, int percent, String sizeText) {
        progresses.put(position, percent);
        states.put(position, STATE_DOWNLOADING);
        notifyItemChanged(position);
    }

    /**
     * The app's position in the current list, or -1 when the list no longer holds it.
     */
    public int indexOf(App app) {
        // App does not override equals, so only the same instance is found, not a copy with equal
        // fields.
        return apps.indexOf(app);
    }

    public void setDownloadedFile(int position, File file) {
        downloadedFiles.put(position, file);
    }

    public File getDownloadedFile(int position) {
        return downloadedFiles.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_app_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        App app = apps.get(position);
        holder.appName.setText(app.getName());
        // Every row shows this same fixed version text.
        holder.appVersion.setText("版本: 1.0.0 | 车机适配版");
        holder.appSize.setText(app.getFormattedSize());

        if (app.getIco() != null && !app.getIco().isEmpty()) {
            Glide.with(context)
                    .load(app.getIco())
                    .placeholder(R.drawable.icon_bg)
                    .into(holder.appIcon);
        } else {
            Glide.with(context).clear(holder.appIcon);
            holder.appIcon.setImageResource(R.drawable.icon_bg);
        }

        // Missing entries read as STATE_NORMAL and 0 percent, which is how every row not restored
        // in setApps starts.
        int state = states.containsKey(position) ? states.get(position) : STATE_NORMAL;
        int percent = progresses.containsKey(position) ? progresses.get(position) : 0;

        switch (state) {
            case STATE_NORMAL:
                holder.downloadBtn.setBackgroundResource(R.drawable.bg_btn_gradient);
                holder.downloadBtn.setText("下载");
                holder.downloadBtn.setTextColor(0xFF0D0D0D);
                holder.downloadBtn.setEnabled(true);
                break;
            // The percent becomes the button label, so 42 shows as "42%", and the disabled button
            // blocks repeat taps.
            case STATE_DOWNLOADING:
                holder.downloadBtn.setBackgroundResource(R.drawable.bg_btn_downloading);
                holder.downloadBtn.setText(percent + "%");
                holder.downloadBtn.setTextColor(0xFF00E5FF);
                holder.downloadBtn.setEnabled(false);
                break;
            // The button stays enabled, and a tap reaches the listener with the same arguments as
            // a download tap; the adapter does not tell the states apart.
            case STATE_DONE:
                holder.downloadBtn.setBackgroundResource(R.drawable.bg_btn_done);
                holder.downloadBtn.setText("已下载");
                holder.downloadBtn.setTextColor(0xFF0D0D0D);
                holder.downloadBtn.setEnabled(true);
                break;
            case STATE_ERROR:
                holder.downloadBtn.setBackgroundResource(R.drawable.bg_btn_error);
                holder.downloadBtn.setText("重试");
                holder.downloadBtn.setTextColor(0xFFFFFFFF);
                holder.downloadBtn.setEnabled(true);
                break;
        }

        // Captures this bind's position and reads the App from the current list at tap time.
        holder.downloadBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDownloadClick(position, apps.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView appVersion;
        TextView appSize;
        Button downloadBtn;

        ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            appVersion = itemView.findViewById(R.id.appVersion);
            appSize = itemView.findViewById(R.id.appSize);
            downloadBtn = itemView.findViewById(R.id.downloadBtn);
        }
    }
}

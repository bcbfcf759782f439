/*
 * Binds App entries to vertical list rows showing icon, name, size and a download button whose
 * look follows a per-row state. Callers push changes through updateState and updateProgress, which
 * record the value and rebind only that row; onBindViewHolder reads the maps back to pick one of
 * four button and progress layouts. Taps go to an optional listener with the row position and its
 * App, and setDownloadedFile and getDownloadedFile let the caller keep a File next to each row.
 */
package com.beldevex.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-row download state, progress and file are keyed by adapter position, not by App. setApps
 * clears these maps, so a new list starts with every row in STATE_NORMAL.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    private final Context context;
    /**
     * Replaced wholesale by setApps and never null, because setApps swaps a null argument for an
     * empty list.
     */
    private List<App> apps;
    private OnDownloadClickListener listener;
    private final Map<Integer, Integer> states;
    private final Map<Integer, Integer> progresses;
    private final Map<Integer, File> downloadedFiles;

    /**
     * The switch in onBindViewHolder handles exactly these four values; any other value matches no
     * case and leaves the button as the last bind left it.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_ERROR = 3;

    public interface OnDownloadClickListener {
        void onDownloadClick(int position, App app);
    }

    public AppAdapter(Context context) {
        this.context = context;
        this.apps = new ArrayList<>();
        this.states = new HashMap<>();
        this.progresses = new HashMap<>();
        this.downloadedFiles = new HashMap<>();
    }

    public void setApps(List<App> apps) {
        this.apps = apps != null ? apps : new ArrayList<>();
        states.clear();
        progresses.clear();
        downloadedFiles.clear();
        notifyDataSetChanged();
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the stored percent, so STATE_ERROR still shows how far the bar got before failing.
     */
    public void updateState(int position, int state) {
        states.put(position, state);
        notifyItemChanged(position);
    }

    /**
     * Recording a percent also forces STATE_DOWNLOADING, so progress calls have to stop before a
     * final state is set or they turn the row back to downloading.
     */
    public void updateProgress(int position, int percent, String sizeText) {
        progresses.put(position, percent);
        states.put(position, STATE_DOWNLOADING);
        notifyItemChanged(position);
    }

    /**
     * Only stores the file and triggers no redraw; the next setApps drops it.
     */
    public void setDownloadedFile(int position, File file) {
        downloadedFiles.put(position, file);
    }

    public File getDownloadedFile(int position) {
        return downloadedFiles.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        App app = apps.get(position);
        holder.appName.setText(app.getName());
        holder.appMeta.setText(app.getFormattedSize() + " · 车机版");

        // Rows without an icon URL cancel any pending load and get the background drawable set
        // directly. This also replaces any image left over from a recycled view.
        if (app.getIco() != null && !app.getIco().isEmpty()) {
            Glide.with(context)
                    .load(app.getIco())
                    .placeholder(R.drawable.icon_bg)
                    .into(holder.appIcon);
        } else {
            Glide.with(context).clear(holder.appIcon);
            holder.appIcon.setImageResource(R.drawable.icon_bg);
        }

        // Missing map entries read as STATE_NORMAL and 0 percent.
        int state = states.containsKey(position) ? states.get(position) : STATE_NORMAL;
        int percent = progresses.containsKey(position) ? progresses.get(position) : 0;

        switch (state) {
            // Only the normal state hides the progress area, so any move out of it reveals the bar
            // on the next bind.
            case STATE_NORMAL:
                holder.progressArea.setVisibility(View.GONE);
                holder.downloadBtn.setVisibility(View.VISIBLE);
                holder.downloadBtn.setBackgroundResource(R.drawable.bg_btn_gradient);
                holder.downloadBtn.setText("下载");
                holder.downloadBtn.setTextColor(0xFF0D0D0D);
                holder.downloadBtn.setEnabled(true);
                break;
            // The button is disabled here, so a second tap cannot reach the listener for this row
            // until the state changes.
            case STATE_DOWNLOADING:
                holder.progressArea.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                holder.progressPercent.setText(percent + "%");
                holder.downloadBtn.setBackgroundResource(R.drawable.bg_btn_downloading);
                holder.downloadBtn.setText("下载中");
                holder.downloadBtn.setTextColor(0xFF00E5FF);
                holder.downloadBtn.setEnabled(false);
                break;
            // The bar is forced to 100 whatever percent was stored, and the enabled button now
            // reads as install.
            case STATE_DONE:
                holder.progressArea.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(100);
                holder.progressPercent.setText("完成");
                holder.downloadBtn.setBackgroundResource(R.drawable.bg_btn_done);
                holder.downloadBtn.setText("安装");
                holder.downloadBtn.setTextColor(0xFF0D0D0D);
                holder.downloadBtn.setEnabled(true);
                break;
            case STATE_ERROR:
                holder.progressArea.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percent);
                holder.progressPercent.setText("失败");
                holder.downloadBtn.setBackgroundResource(R.drawable.bg_btn_error);
                holder.downloadBtn.setText("重试");
                holder.downloadBtn.setTextColor(0xFFFFFFFF);
                holder.downloadBtn.setEnabled(true);
                break;
        }

        // The lambda captures the position of this bind, and the App is fetched from the current
        // list when tapped.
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
     * Looks up each child view once per inflated row so rebinding a recycled row skips
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView appIcon;
        TextView appName;
        TextView appMeta;
        Button downloadBtn;
        ProgressBar progressBar;
        TextView progressPercent;
        LinearLayout progressArea;

        ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            appMeta = itemView.findViewById(R.id.appMeta);
            downloadBtn = itemView.findViewById(R.id.downloadBtn);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressPercent = itemView.findViewById(R.id.progressPercent);
            progressArea = itemView.findViewById(R.id.progressArea);
        }
    }
}

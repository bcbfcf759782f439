/*
 * Shows saved download records as rows with icon, name, size and download time, plus install and
 * delete buttons. setRecords replaces the list and redraws every row. Taps hand either a File
 * built from the record's path or the record with its row position to an optional listener, which
 * does the actual install or removal.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {

    public interface OnDownloadActionListener {
        void onInstall(File file);
        void onDelete(DownloadRecord record, int position);
    }

    private Context context;
    /**
     * Never null, because setRecords swaps a null argument for an empty list.
     */
    private List<DownloadRecord> records;
    private OnDownloadActionListener listener;

    public DownloadAdapter(Context context) {
        this.context = context;
        this.records = new ArrayList<>();
    }

    public void setRecords(List<DownloadRecord> records) {
        this.records = records != null ? records : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnDownloadActionListener(OnDownloadActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadRecord record = records.get(position);
        holder.name.setText(record.getAppName());

        // A new formatter is made on each bind, and the time is read as epoch milliseconds; a time
        // of 0 or less leaves the text after the separator empty.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        String timeStr = record.getDownloadTime() > 0 ? sdf.format(new Date(record.getDownloadTime())) : "";
        holder.meta.setText(record.getFormattedSize() + "  ·  " + timeStr);

        if (record.getIconUrl() != null && !record.getIconUrl().isEmpty()) {
            Glide.with(context)
                    .load(record.getIconUrl())
                    .placeholder(R.drawable.icon_bg)
                    .into(holder.icon);
        } else {
            holder.icon.setImageResource(R.drawable.icon_bg);
        }

        // The File is built from the stored path at tap time, with no check here that it still
        // exists.
        holder.installBtn.setOnClickListener(v -> {
            if (listener != null) listener.onInstall(new File(record.getFilePath()));
        });

        // Passes the record and this bind's position so the listener can remove the row; the
        // adapter does not change its own list here.
        holder.deleteBtn.setOnClickListener(v -> {
            if (listener != null) listener.onDelete(record, position);
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView meta;
        Button installBtn;
        Button deleteBtn;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.downloadIcon);
            name = itemView.findViewById(R.id.downloadName);
            meta = itemView.findViewById(R.id.downloadMeta);
            installBtn = itemView.findViewById(R.id.installBtn);
            deleteBtn = itemView.findViewById(R.id.deleteBtn);
        }
    }
}

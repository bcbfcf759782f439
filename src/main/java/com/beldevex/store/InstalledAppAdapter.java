/*
 * A RecyclerView adapter that shows installed apps as rows, each with an icon, a name, a version
 * and package line, and an uninstall button. setApps swaps in a new list and redraws every row.
 * Button clicks go to the uninstall listener, which is looked up when the click happens, so it can
 * be set before or after the data.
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

import java.util.ArrayList;
import java.util.List;

public class InstalledAppAdapter extends RecyclerView.Adapter<InstalledAppAdapter.ViewHolder> {

    private Context context;
    private List<InstalledApp> apps;
    private OnUninstallListener listener;

    public interface OnUninstallListener {
        void onUninstall(InstalledApp app, int position);
    }

    public InstalledAppAdapter(Context context) {
        this.context = context;
        this.apps = new ArrayList<>();
    }

    public void setApps(List<InstalledApp> apps) {
        // The caller's list is stored as is, and a null list becomes an empty one so getItemCount
        // and onBindViewHolder have a list to read.
        this.apps = apps != null ? apps : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setOnUninstallListener(OnUninstallListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_installed, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int position) {
        InstalledApp app = apps.get(position);

        h.name.setText(app.getAppName());
        h.meta.setText("v" + app.getVersionName() + "  ·  " + app.getPackageName());

        if (app.getIcon() != null) {
            h.icon.setImageDrawable(app.getIcon());
        } else {
            // Rows without an icon get the icon_bg drawable, so a recycled row never keeps the
            // previous app's icon.
            h.icon.setImageResource(R.drawable.icon_bg);
        }

        h.uninstallBtn.setOnClickListener(v -> {
            if (listener != null) {
                // The position passed is the one captured when this row was last bound, not one
                // read when the button is clicked.
                listener.onUninstall(app, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up each row's four views once when the row is inflated, so binding only sets their
     * content.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name, meta;
        Button uninstallBtn;

        ViewHolder(@NonNull View v) {
            super(v);
            icon = v.findViewById(R.id.installedIcon);
            name = v.findViewById(R.id.installedName);
            meta = v.findViewById(R.id.installedMeta);
            uninstallBtn = v.findViewById(R.id.uninstallBtn);
        }
    }
}

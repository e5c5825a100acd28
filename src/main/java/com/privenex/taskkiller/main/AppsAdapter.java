package com.privenex.taskkiller.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.taskkiller.R;
import com.privenex.taskkiller.events.AppSelectionChanged;
import com.privenex.taskkiller.model.AppInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The running apps, each with its icon, title and a checkbox that selects it for closing. While
 * "select all" is on, a new list arrives all selected.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {
    private final Activity mActivity;
    private List<AppInfo> mApps = new ArrayList<>();
    private boolean mSelectAll = false;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        CheckBox selected;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            title = view.findViewById(R.id.app_title);
            selected = view.findViewById(R.id.app_selected);
        }
    }

    public AppsAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(List<AppInfo> apps) {
        mApps = apps;
        if (mSelectAll)
            setAllSelected(true);
        notifyDataSetChanged();
    }

    public void selectAll() {
        mSelectAll = true;
        setAllSelected(true);
        notifyDataSetChanged();
    }

    public void deselectAll() {
        mSelectAll = false;
        setAllSelected(false);
        notifyDataSetChanged();
    }

    public boolean getSelectAll() {
        return mSelectAll;
    }

    private void setAllSelected(boolean selected) {
        for (AppInfo app : mApps) {
            app.setSelected(selected);
        }
    }

    public List<AppInfo> getSelectedApps() {
        List<AppInfo> selected = new ArrayList<>();
        for (AppInfo app : mApps) {
            if (app.getSelected())
                selected.add(app);
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.app_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Only the user's own click posts a change; binding a row sets the box without it.
        holder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo app = (AppInfo) v.getTag();
                app.setSelected(holder.selected.isChecked());
                EventBus.getDefault().post(new AppSelectionChanged(app.getPackageName()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo app = mApps.get(position);
        holder.icon.setImageDrawable(app.getAppIcon());
        holder.title.setText(app.getAppTitle());
        holder.selected.setTag(app);
        holder.selected.setChecked(app.getSelected());
    }
}

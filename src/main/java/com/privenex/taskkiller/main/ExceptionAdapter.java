package com.privenex.taskkiller.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taskkiller.R;
import com.privenex.taskkiller.db.ExceptionAppDB;
import com.privenex.taskkiller.events.ExceptionListChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The excepted apps, each with its icon, label and a button that removes the exception.
 */
public class ExceptionAdapter extends RecyclerView.Adapter<ExceptionAdapter.ViewHolder> {
    private final Activity mActivity;
    private List<String> mPackages = new ArrayList<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        View remove;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            title = view.findViewById(R.id.app_title);
            remove = view.findViewById(R.id.remove);
        }
    }

    public ExceptionAdapter(Activity activity) {
        mActivity = activity;
    }

    public void setData(List<String> packages) {
        mPackages = packages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPackages.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.exception_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = (String) v.getTag();
                ExceptionAppDB.delete(packageName);
                EventBus.getDefault().post(new ExceptionListChangedEvent(packageName));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String packageName = mPackages.get(position);
        String label = PackageHelper.getAppLabel(mActivity, packageName);
        holder.icon.setImageDrawable(PackageHelper.getAppIcon(mActivity, packageName));
        holder.title.setText(label.isEmpty() ? packageName : label);
        holder.remove.setTag(packageName);
    }
}

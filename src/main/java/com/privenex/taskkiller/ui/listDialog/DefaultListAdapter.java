/*
 * Turns Entry objects into list rows: a header row showing only a title, or an item row with a
 * title, a check box and two icons. The icons are built in the background by LoadIconTask through
 * the weakly held EntryFactory. Each entry keeps its own selected flag, and the check box
 * listener, selectAll, deselectAll and getSelectedEntries all read or write that same flag.
 * setMode decides whether item rows show the check box. The running icon task is stored as a tag
 * on the start icon view, so a recycled row cancels its old load before starting a new one and a
 * late icon cannot land on a row that now shows another entry.
 */
package com.privenex.taskkiller.ui.listDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.taskkiller.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DefaultListAdapter extends ArrayAdapter<Entry> {
    /**
     * Display mode hides each item's check box; MODE_SELECTION shows it and binds it to the
     * entry's selected flag.
     */
    public static int MODE_DISPLAY = 0;
    public static int MODE_SELECTION = 1;
    /**
     * Stays null until setEntryFactory is called; while it is null, getView starts no icon loads
     * and rows keep whatever the layout shows.
     */
    private WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;
    /**
     * Held weakly; getView uses it for the inflater and returns an empty placeholder View once it
     * is gone.
     */
    private WeakReference<Activity> mActivityPtr;
    private int mMode;
    private int mLayoutId;
    private Context mContext;


    /**
     * Caches the row's sub-views once at inflation and is stored as the row's tag, so recycled
     * rows skip the findViewById lookups.
     */
    static class ViewHolder {
        public ImageView startIcon;
        public TextView title;
        public TextView headerTitle;
        private ViewGroup headerView;
        private ViewGroup itemView;
        public CheckBox selected;
        public ImageView endIcon ;
    }

    public DefaultListAdapter(Activity activity, int layoutId) {
        // getView inflates mLayoutId itself and never calls the superclass, so the resource passed
        // here is not used for these rows.
        super(activity.getApplicationContext(), android.R.layout.simple_list_item_checked);
        mContext = activity.getApplicationContext();
        mActivityPtr = new WeakReference<>(activity);
        mMode = MODE_DISPLAY;
        // Passing -1 picks the default item layout; any other value is used as the layout
        // resource.
        if (layoutId != -1){
            mLayoutId = layoutId;
        }else{
            mLayoutId = R.layout.bean_default_list_dialog_item;
        }
    }

    public void setEntryFactory(WeakReference<DefaultListDialog.EntryFactory> entryFactoryPtr) {
        mEntryFactoryPtr = entryFactoryPtr;
    }

    public void setMode(int mode){
        mMode = mode;
    }


    /**
     * Walks entries in adapter order and keeps every one whose flag is set; returns an empty list
     * when none are checked.
     */
    public ArrayList<Entry> getSelectedEntries(){
        ArrayList<Entry> list = new ArrayList<>();
        Entry entry;
        for (int i=0; i< getCount(); i++){
            entry = getItem(i);
            if (entry.getSelected())
                list.add(entry);
        }
        return list;
    }

    public void selectAll() {
        Entry entry;
        for (int i = 0; i < getCount(); i++) {
            entry = getItem(i);
            // Headers are skipped, so after selectAll they never show up in getSelectedEntries.
            if (!entry.getIsHeader())
                entry.setSelected(true);
        }
        // Redraws the rows so visible check boxes match the flags that just changed.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        Entry entry;
        for (int i = 0; i < getCount(); i++) {
            entry = getItem(i);
            // Unlike selectAll, this also clears the flag on headers.
            entry.setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        Activity activity = mActivityPtr.get();
        if (activity == null){
            // Without an activity there is no inflater; a bare View keeps the ListView's contract
            // of a non-null row.
            return new View(mContext);
        }

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(mLayoutId, parent, false);
             holder = new ViewHolder();

            holder.headerView = rowView.findViewById(R.id.layout_header);
            holder.startIcon =  rowView.findViewById(R.id.start_icon);
            holder.endIcon =  rowView.findViewById(R.id.end_icon);
            holder.title = rowView.findViewById(R.id.tv_title);
            holder.selected = rowView.findViewById(R.id.cb_selected);
            holder.itemView = rowView.findViewById(R.id.layout_item);

            holder.headerTitle = rowView.findViewById(R.id.header_title);

            // The listener is attached once per inflated row, so it looks up the entry from the
            // check box tag at click time; the tag is reset on every bind in selection mode, which
            // keeps clicks tied to the row's current entry.
            holder.selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    Entry entry = (Entry)cb.getTag();
                    entry.setSelected(cb.isChecked());
                }
            });

            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
            // cancel previous icon loading task
            LoadIconTask task = (LoadIconTask) holder.startIcon.getTag(R.id.start_icon);
            if (task != null) {
                task.cancel(true);
            }
            holder.startIcon.setTag(R.id.start_icon, null);
        }


        Entry entry = getItem(position);
        // Both layout parts stay in every row; the entry type decides which one is visible.
        if (entry.getIsHeader()){
            holder.headerView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.headerTitle.setText(entry.getTitle());
        }
        else{
            holder.itemView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.GONE);

            if (mEntryFactoryPtr != null) {
                // Clears the recycled start icon so the previous entry's image is not shown while
                // the new one loads.
                holder.startIcon.setImageBitmap(null);
                LoadIconTask task = new LoadIconTask(holder.startIcon, holder.endIcon, mEntryFactoryPtr);
                task.execute(entry);
                // Remembered so the next bind of this row can cancel it.
                holder.startIcon.setTag(R.id.start_icon, task);
            }

            holder.title.setText(entry.getTitle());
            if (mMode == MODE_DISPLAY){
                holder.selected.setVisibility(View.GONE);
            }
            else{
                // setChecked does not fire the click listener, so binding the state does not write
                // back to the entry.
                holder.selected.setChecked(entry.getSelected());
                holder.selected.setTag(entry);
                holder.selected.setVisibility(View.VISIBLE);
            }
        }

        return rowView;
    }

    /**
     * Replaces the adapter's contents with the given list in order; null leaves the adapter empty.
     */
    public void setData(List<Entry> entries) {
        clear();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++)
                add(entries.get(i));
        }
    }

    /**
     * Builds an entry's start and end icons off the UI thread and puts them into the row's two
     * image views. The views are held weakly so a finished task does not keep a discarded row
     * alive.
     */
    public static class LoadIconTask extends AsyncTask<Entry, Void, List<Drawable>> {
        WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;
        public WeakReference<ImageView> mStartIconViewPtr;
        public WeakReference<ImageView> mEndIconViewPtr;

        public LoadIconTask(ImageView startIcon, ImageView endIcon, WeakReference<DefaultListDialog.EntryFactory> entryFactory) {
            mStartIconViewPtr = new WeakReference<>(startIcon);
            mEndIconViewPtr = new WeakReference<>(endIcon);
            mEntryFactoryPtr = entryFactory;
        }

        @Override
        protected List<Drawable> doInBackground(Entry... params) {
            DefaultListDialog.EntryFactory factory = mEntryFactoryPtr.get();
            // Returning null makes onPostExecute leave the views untouched.
            if (factory == null) return null;

            Entry entry;
            List<Drawable> list = new ArrayList<>();
            // Checked only once, before the factory calls; once past this point both icons are
            // built even if the row is recycled.
            if (isCancelled()) {
                return null;
            }
            entry = params[0];

            // Index 0 is the start icon and index 1 the end icon, the same positions onPostExecute
            // reads.
            list.add(0, factory.buildIcon(entry));



            list.add(1, factory.buildEndIcon(entry));

            return list;
        }

        @Override
        protected void onPostExecute(List<Drawable> list) {
            // Null comes from a missing factory or early cancellation.
            if (list == null) return;

            ImageView startIconView = mStartIconViewPtr.get();
            ImageView endIconView = mEndIconViewPtr.get();

            if (startIconView != null) {
                startIconView.setImageDrawable(list.get(0));
            }
            if (endIconView != null) {
                endIconView.setImageDrawable(list.get(1));
            }
        }
    }
}

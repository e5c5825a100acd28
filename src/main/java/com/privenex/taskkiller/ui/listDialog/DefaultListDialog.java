/*
 * A list dialog of Entry items that works in one of two modes. In simple mode, tapping an entry
 * with children replaces the list with those children, the back key or back button climbs back up,
 * and tapping a leaf reports it and closes the dialog. In multiple mode, taps toggle check marks
 * and OK reports all checked entries. Entries and icons come from an EntryFactory held only
 * weakly, so the caller must keep its own reference to it. loadItems runs on the loader's
 * background thread and keeps the top-level list for back navigation. Results go to
 * ItemSelectionListeners and activity results to ActivityListeners; the selection mode must be set
 * before the dialog is created, because onCreateDialog and buildAdapter read it.
 */
package com.privenex.taskkiller.ui.listDialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.taskkiller.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class DefaultListDialog extends ListDialog<Entry> {
    static String KEY_ARG_FACTORY = "factory";

    /**
     * Simple is also the default, since mSelectionMode starts at 0.
     */
    public static int SELECTION_MODE_SIMPLE = 0;
    public static int SELECTION_MODE_MULTIPLE = 1;

    public static String TAG = "DefaultListDialog";

    private DefaultListAdapter mAdapter = null;
    private int mCustomLayoutId = -1;
    private WeakReference<EntryFactory> mEntryFactoryPtr;
    private int mSelectionMode;
    /**
     * Top-level list from the last loadItems; restored when back navigation reaches the root.
     */
    private List<Entry> mRootEntries;
    /**
     * Entry whose children are shown now; null means the root list is displayed.
     */
    private Entry mCurrentParentEntry;
    private WeakArrayList<ItemSelectionListener> mItemSelectionListeners;
    private WeakArrayList<ActivityListener> mActivityListeners;


    /**
     * Leaves the factory null and the layout id at -1, so loadItems yields an empty list;
     * ListDialog.init is not run and the title stays null.
     */
    public DefaultListDialog(){
        mItemSelectionListeners = new WeakArrayList<>();
        mActivityListeners = new WeakArrayList<>();
    }


    public DefaultListDialog(String title, EntryFactory entryFactory, int layoutId) {
        super(title);
        mCustomLayoutId = layoutId;
        mEntryFactoryPtr = new WeakReference<>(entryFactory);

        mItemSelectionListeners = new WeakArrayList<>();

        mActivityListeners = new WeakArrayList<>();

        // Selection is handled here, since a tap on an entry with children must open it rather
        // than close the dialog.
        setDismissOnSelection(false);
        setShowBackButton(false);
    }


    public DefaultListDialog(String title, EntryFactory entryFactory) {
        this(title, entryFactory, -1);
    }

    /**
     * Also passes the new reference to an already built adapter, so later row binds use this
     * factory.
     */
    public void setEntryFactory(EntryFactory entryFactory){
        mEntryFactoryPtr = new WeakReference<>(entryFactory);
        if (mAdapter != null) mAdapter.setEntryFactory(mEntryFactoryPtr);

    }

    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Same handling as the title's back button, but its result decides whether the key is
     * consumed.
     */
    protected boolean onBackPressed() {
        boolean ret = onBackButtonClicked();
        LogHelper.log("onBackPressed : " + ret);
        return ret;
    }

    @Override
    protected void onItemsSelected(List<Entry> items){
        notifyItemSelectionListeners(items);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), getTheme());

        builder.setCustomTitle(createTitleView());

        builder.setView(createView());

        // Simple mode gets only a close button; multiple mode gets cancel and OK.
        if (mSelectionMode == SELECTION_MODE_SIMPLE) {
            builder.setNegativeButton(R.string.tafDialog_close, null);
        } else if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            builder.setNegativeButton(R.string.tafDialog_cancel, null);

            builder.setPositiveButton(R.string.tafDialog_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // collect the selected entries
                            ArrayList<Entry> selectedItems = mAdapter.getSelectedEntries();

                            // With nothing checked, listeners are not told; the AlertDialog button
                            // still closes the dialog.
                            if (selectedItems.size() > 0) {
                                onItemsSelected(selectedItems);
                            }

                        }
                    });
        }

        mDialog = builder.create();

        // handle back button when in a sub category
        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Acts once per press, on the key's release.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return onBackPressed();
                }
                return false;
            }
        });
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogHelper.log(TAG, "onDismiss");
        // Drops the root list so the entry tree is not kept after the dialog is gone, and goes
        // back to the root level for a later show.
        mRootEntries = null;
        mCurrentParentEntry = null;
        super.onDismiss(dialog);
        // Cleared after the superclass has handled the dismiss.
        mDialog = null;
    }

    // true for event consumed
    @Override
    protected boolean onBackButtonClicked() {
        // Climbs one level: if the shown entry has a parent, its siblings are shown under the
        // parent's title; if not, the root list returns with the dialog title and the back button
        // is hidden. For example, showing C under B under A, one back press shows B's children and
        // the next shows the root list. At root nothing changes and false is returned.
        boolean handled = false;
        if (mCurrentParentEntry != null) {
            Entry parentEntry = mCurrentParentEntry.getParent();

            mAdapter.clear();
            if (parentEntry != null) {

                setDisplayedTitle(parentEntry.getTitle());

                mAdapter.setData(parentEntry.getRootEntries());

            } else {
                setDisplayedTitle(getTitle());

                setShowBackButton(false);

                mAdapter.setData(mRootEntries);

            }

            mCurrentParentEntry = parentEntry;

            handled = true;
            mAdapter.notifyDataSetChanged();
        }
        return handled;
    }


    @Override
    protected ArrayAdapter buildAdapter() {
        mAdapter = new DefaultListAdapter(getActivity(), mCustomLayoutId);

        mAdapter.setEntryFactory(mEntryFactoryPtr);

        if (getSelectionMode() == SELECTION_MODE_MULTIPLE) {
            mAdapter.setMode(DefaultListAdapter.MODE_SELECTION);
        } else if (getSelectionMode() == SELECTION_MODE_SIMPLE) {
            mAdapter.setMode(DefaultListAdapter.MODE_DISPLAY);
        }

        return mAdapter;
    }

    @Override
    protected List loadItems() {
        LogHelper.log(TAG, "loadItems");
        List<Entry> entries = new ArrayList<>();
        if (mEntryFactoryPtr != null) {
            EntryFactory factory = mEntryFactoryPtr.get();
            if (factory != null){
                entries = factory.buildEntries();
            }
        }

        mRootEntries = entries;
        return entries;

    }


    @Override
    protected void onItemSelected(Entry entry) {

        if (mSelectionMode == SELECTION_MODE_SIMPLE) {
            // An entry with children is a folder and opens in place; only a leaf is reported and
            // closes the dialog.
            if (entry.hasEntries()) {
                setShowBackButton(true);


                mAdapter.clear();
                mAdapter.setData(entry.getRootEntries());
                mAdapter.notifyDataSetChanged();

                mCurrentParentEntry = entry;

                setDisplayedTitle(entry.getTitle());
            } else {
                notifyItemSelectionListeners(entry);
                // onDismiss then resets the navigation state.
                dismiss();
            }
        }
    }

    @Override
    protected void onRowClicked(int position, View view, Entry item) {

        if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            item.setSelected(!item.getSelected());
            CheckBox cb = view.findViewById(R.id.cb_selected);
            cb.setChecked(item.getSelected());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to registered listeners after the fragment's own handling.
        notifyOnActivityResultListeners(requestCode, resultCode, data);
    }


    /**
     * buildEntries is called from loadItems on a background thread, and both icon methods from
     * LoadIconTask's background thread.
     */
    public interface EntryFactory {
        public Drawable buildIcon(Entry entry);
        public Drawable buildEndIcon(Entry entry);
        public List<Entry> buildEntries();
    }

    /**
     * onItemSelected fires for a leaf tapped in simple mode, and onItemsSelected for the OK button
     * in multiple mode.
     */
    public interface ItemSelectionListener {
        public void onItemSelected(Entry item);
        public void onItemsSelected(List<Entry> items);
    }

    public void addItemSelectionListener(ItemSelectionListener listener){
        // Uses addUnique, so the same listener is meant to be registered only once.
        mItemSelectionListeners.addUnique(listener);
    }

    public void removeItemSelectionListener(ItemSelectionListener listener){
        mItemSelectionListeners.remove(listener);

    }

    public void notifyItemSelectionListeners(Entry item){
        // Each listener is called in turn with the same entry.
        for (ItemSelectionListener listener: mItemSelectionListeners){
            listener.onItemSelected(item);
        }
    }

    public void notifyItemSelectionListeners(List<Entry> items){
        for (ItemSelectionListener listener: mItemSelectionListeners){
            listener.onItemsSelected(items);
        }
    }


    public interface ActivityListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public void addActivityListener(ActivityListener listener){
        mActivityListeners.addUnique(listener);
    }

    public void removeActivityListener(ActivityListener listener){
        mActivityListeners.remove(listener);
    }

    public void notifyOnActivityResultListeners(int requestCode, int resultCode, Intent data){
        // Each registered listener receives the same request code, result code and intent.
        for (ActivityListener listener: mActivityListeners){
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }



}

/*
 * Base dialog fragment that shows a list loaded off the UI thread. Subclasses supply the adapter
 * through buildAdapter, called once in onActivityCreated, and the items through loadItems, called
 * on LoadListTask's background thread. The subclass's onCreateDialog must call createTitleView and
 * createView, which set up the title, list, progress and empty views that onStart and the loader
 * use. onStart starts a load unless one has finished, shows the progress bar as the list's empty
 * view, and onPostExecute then adds the items, switches in the empty text and attaches the
 * adapter. onStop cancels a pending load and invalidateData clears the list, and either one makes
 * the next onStart load again.
 */
package com.privenex.taskkiller.ui.listDialog;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.privenex.taflib.ui.UnrestorableDialogFragment;
import com.privenex.taskkiller.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This is the base dialog class for displaying a list. it cares about the
 * layout, loading data, attaching the adapter etc... all you have to do is to
 * feed it with your data and the adapter in the loadItems and buildAdapter
 * methods respectively
 *
 * @param <T>
 */
public abstract class ListDialog<T> extends UnrestorableDialogFragment {
    public static String TAG = "ListDialog";
    private ListView mListView;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    TextView mTitleView;
    private boolean mShowBackButton;
    private ImageButton mBackButton;
    private boolean mDismissOnSelection;
    private String mTitle;
    /**
     * Set by subclasses when they build the dialog.
     */
    AppCompatDialog mDialog;
    private int mTheme;
    /**
     * Non-null only while a load is pending.
     */
    private LoadListTask<T> mLoadListTask;
    /**
     * Once true, onStart reattaches the existing adapter instead of loading again.
     */
    private boolean mListLoaded;
    private ArrayAdapter<T> mListAdapter;

    /**
     * Does not call init, so dismiss-on-selection stays false and the theme 0.
     */
    public ListDialog() {
    }

    public ListDialog(String title) {
        mTitle = title;
        init();
    }

    void init() {
        mDismissOnSelection = true;
        mShowBackButton = false;
        mTheme = 0;
    }

    public void setDismissOnSelection(boolean dismiss) {
        mDismissOnSelection = dismiss;
    }

    /**
     * Also updates the live button when the title view already exists.
     */
    public void setShowBackButton(boolean show) {
        mShowBackButton = show;
        if (mBackButton != null) {
            mBackButton.setVisibility((show) ? View.VISIBLE : View.GONE);
        }
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Needs createTitleView to have run first, since that is where mTitleView is set.
     */
    public void setDisplayedTitle(String title) {
        mTitleView.setText(title);
    }

    @Override
    public boolean isShowing() {
        return ((getDialog() != null) && getDialog().isShowing());
    }

    /**
     * The default handles nothing and returns false.
     */
    protected boolean onBackButtonClicked() {
        return false;
    }

    protected void onCanceled() {
    }

    protected abstract void onItemSelected(T item);
    protected abstract void onItemsSelected(List<T> items);

    protected abstract void onRowClicked(int position, View view, T item);

    protected abstract ArrayAdapter<T> buildAdapter();

    protected abstract List<T> loadItems();


    public void setTheme(int theme) {
        mTheme = theme;
    }

    @Override
    public int getTheme() {
        return mTheme;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setTitle(mTitle);

        // Built only once, so the same adapter and its items survive a stop and restart.
        if (mListAdapter == null) mListAdapter = buildAdapter();
    }


    @Override
    public void onStart() {
        super.onStart();

        if (!mListLoaded){
            mListView.setEmptyView(mProgressBar);
            mLoadListTask = new LoadListTask<>(this);

            mLoadListTask.execute();

        }
        else{
            mListView.setAdapter(mListAdapter);
        }
    }

    @Override
    public void onStop() {
        if (mLoadListTask != null) {
            // cancel(false) lets a running loadItems finish, but onCancelled runs instead of
            // onPostExecute; the flag reset makes onStart load again. If the load already
            // finished, the task is null and the list stays loaded.
            mLoadListTask.cancel(false);
            mLoadListTask = null;
            mListLoaded = false;
        }
        super.onStop();
    }



    @Override
    public void onCancel(DialogInterface dialog) {
        onCanceled();
        super.onCancel(dialog);
    }


    public void invalidateData() {
        // The adapter must already be built; the reload happens on the next onStart.
        mListLoaded = false;
        mListAdapter.clear();
    }

    public View createTitleView() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.bean_list_dialog_custom_title,
                null);
        mBackButton = view.findViewById(R.id.ib_backButton);
        mTitleView = view.findViewById(R.id.tv_title);
        mTitleView.setText(mTitle);

        if (mShowBackButton) {
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.GONE);
        }

        // The result is ignored here, unlike on the back key path.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonClicked();
            }
        });
        return view;
    }

    public View createView() {

        // Get the custom dialog view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.bean_list_dialog, null);

        mListView = view.findViewById(R.id.lv_list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // onItemSelected runs before onRowClicked, and the dismiss check comes last.
                T item = mListAdapter.getItem(position);
                if (item != null) {
                    onItemSelected(item);
                    // get the visible view not the one inflated in this
                    // listview
                    View visibleView = mListView.getChildAt(position
                            - mListView.getFirstVisiblePosition());
                    ListDialog.this.onRowClicked(position, visibleView, item);
                }
                if (mDismissOnSelection) {
                    dismiss();
                }
            }
        });

        mProgressBar = view.findViewById(R.id.pb_spinner);
        mEmptyView = view.findViewById(R.id.tv_empty);
        return view;
    }

    ArrayAdapter<T> getAdapter() {
        return mListAdapter;
    }


    private static class LoadListTask<T> extends AsyncTask<Void, Void, List<T>> {
        /**
         * Held weakly so a pending load does not keep a closed dialog alive.
         */
        WeakReference<ListDialog<T>> mOuterPtr;

        public LoadListTask(ListDialog<T> outer) {
            mOuterPtr = new WeakReference<>(outer);
        }

        @Override
        protected void onPreExecute() {
            mOuterPtr.get().mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<T> doInBackground(Void... params) {
            ListDialog<T> outer = mOuterPtr.get();
            if (outer != null){
                return outer.loadItems();
            }

            return null;
        }

        @Override
        protected void onPostExecute(List<T> itemsList) {
            ListDialog<T> outer = mOuterPtr.get();
            if (outer == null) return;

            outer.mListLoaded = true;
            if (itemsList != null) {
                for (T item : itemsList) {
                    // Items are appended to whatever the adapter holds; invalidateData clears it
                    // before a reload.
                    outer.mListAdapter.add(item);
                }
            }
            outer.mProgressBar.setVisibility(View.GONE);
            // The empty text replaces the spinner only now, so it shows only when the finished
            // load produced no items.
            outer.mListView.setEmptyView(outer.mEmptyView);
            outer.mListView.setAdapter(outer.mListAdapter);
            outer.mLoadListTask = null;

        }

        @Override
        protected void onCancelled(List<T> list) {
            ListDialog<T> outer = mOuterPtr.get();
            // A newer load may have started since this one was cancelled; it is left alone.
            if (outer == null || outer.mLoadListTask != this) return;

            outer.mProgressBar.setVisibility(View.GONE);
            outer.mLoadListTask = null;
        }


    }

}

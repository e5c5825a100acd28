/*
 * Shows the whitelisted (exception) package names and lets the user add installed apps to that
 * list. onStart starts a background HandlerThread, registers on EventBus and runs a
 * ReadExceptionAppsTask, whose completion callback fills the adapter and hides the progress view.
 * The add button opens a multi-select dialog fed by InstalledAppsFactory, which lists installed
 * packages not yet whitelisted, sorted by label. Selected packages are written to ExceptionAppDB
 * on the background handler, and an ExceptionListChangedEvent then triggers a fresh read. onStop
 * undoes the onStart steps, so mAsyncHandler exists only between onStart and onStop.
 */
package com.privenex.taskkiller.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taskkiller.MainActivity;
import com.privenex.taskkiller.R;
import com.privenex.taskkiller.db.AppEntity;
import com.privenex.taskkiller.db.ExceptionAppDB;
import com.privenex.taskkiller.events.ExceptionListChangedEvent;
import com.privenex.taskkiller.logic.AppController;
import com.privenex.taskkiller.logic.ReadExceptionAppsTask;
import com.privenex.taskkiller.logic.SystemUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.privenex.taskkiller.ui.listDialog.DefaultListDialog;
import com.privenex.taskkiller.ui.listDialog.Entry;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExceptionFragment extends Fragment implements ReadExceptionAppsTask.Listener {

    public static String TAG = "ExceptionFragment";


    protected final static int LOADER_ID = 1;
    /**
     * Orders dialog entries by title using the default-locale Collator, so accents and case follow
     * locale rules rather than raw character codes.
     */
    protected final static Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    Context mContext;
    AppController mAppController;

    protected RecyclerView mAppsListView;

    protected ExceptionAdapter mAppsAdapter;
    protected InstalledAppsFactory mInstalledAppsFactory;
    protected DefaultListDialog mInstalledAppsDialog;
    protected ItemSelectionListenerImp mItemSelectionListener;
    ReadExceptionAppsTask mReadAppsTask;

    /**
     * Created in onStart and cleared in onStop; volatile so writes made here are visible to any
     * other thread that reads them.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;


    public ExceptionFragment() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Must be set before the factory and listener below are built, because their constructors
        // copy outer.mContext.
        mContext = getActivity();
        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread in onCreate, so everything posted through mUiHandler runs on the UI thread.
        mUiHandler = new Handler();
        // The cast requires the host activity to implement AppController; any other host throws
        // ClassCastException here.
        mAppController = (AppController) getActivity();
        mInstalledAppsFactory = new InstalledAppsFactory(this);

        mItemSelectionListener = new ItemSelectionListenerImp(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_exception, container, false);

        initView(rootView);

        return rootView;

    }


    View mAppsProgress;
    protected void initView(View rootView){
        FloatingActionButton addBtn = rootView.findViewById(R.id.add);
        mAppsProgress = rootView.findViewById(R.id.apps_progress);

        mAppsListView = rootView.findViewById(R.id.apps_list);
        mAppsAdapter = new ExceptionAdapter(getActivity());
        mAppsListView.setAdapter(mAppsAdapter);
        mAppsListView.setHasFixedSize(true);
        mAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectApp();
            }
        });

    }



    /**
     * Events are posted from the background handler thread, so the reload is re-posted to the UI
     * handler before readApps touches views and the task.
     */
    public void onEvent(ExceptionListChangedEvent event) {
        LogHelper.log(TAG, "onEvent ExceptionListChangedEvent");
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                readApps();
            }
        });
    }

    protected Handler mUiHandler;


    /**
     * Restarts the read from scratch: the previous task is cancelled and its listener cleared, so
     * a slower, stale result cannot overwrite the adapter after a newer read has started.
     */
    private void readApps(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppsProgress.setVisibility(View.VISIBLE);
            }
        });

        if (mReadAppsTask != null) {
            mReadAppsTask.cancel(true);
            mReadAppsTask.setListener(null);
        }

        mReadAppsTask = new ReadExceptionAppsTask(mUiHandler);
        mReadAppsTask.setListener(this);
        mReadAppsTask.execute();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG, "onActivityCreated");


        ((MainActivity)getActivity()).setTitle(
                mContext.getResources().getText(R.string.uiMain_whitelist_apps)
        );

    }

    @Override
    public void onStart() {
        super.onStart();
        startBackgroundThread();
        // Registration comes before the first read, so a list change made during that read still
        // triggers another read.
        EventBus.getDefault().register(this);
        readApps();

    }
    @Override
    public void onResume(){
        super.onResume();
        LogHelper.log(TAG, "onResume");
        // Reattaches the selection listener to a dialog instance that already exists, for example
        // one that was open while the fragment was paused.
        if ( mInstalledAppsDialog != null)
            mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
    }
    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");

    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");
        EventBus.getDefault().unregister(this);

        // mReadAppsTask is non-null here because onStart always calls readApps. Clearing the
        // listener means a result that arrives after stop is not delivered to the adapter.
        mReadAppsTask.setListener(null);
        mAppsProgress.setVisibility(View.GONE);
        stopBackgroundThread();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the activity's main menu group while this screen is shown.
        menu.setGroupVisible(R.id.group_main, false);
    }


    protected void selectApp() {
        int resourceId = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);
        String title = mContext.getResources().getString(R.string.uiApps_dialogTitle);
        // A new dialog is built on each tap. It is kept in a field so that onResume can reattach
        // the listener.
        mInstalledAppsDialog = new DefaultListDialog(title, mInstalledAppsFactory);
        mInstalledAppsDialog.setTheme(resourceId);
        mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);

        FragmentManager manager = getFragmentManager();
        // If the fragment is no longer usable, the dialog is built but never shown.
        if ( isUiAvailable())
            mInstalledAppsDialog.show(manager, null);

    }

    /**
     * A null package name is skipped, yet the method still returns true.
     */
    protected boolean addApp(String packageName) {
        if (packageName != null)
            ExceptionAppDB.add(new AppEntity(packageName));
        return true;
    }



    private void startBackgroundThread() {
        try {
            // Start the background thread

            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }

    private void stopBackgroundThread() {
        try {
            if (mThread != null) {

                // From API 18, quitSafely lets messages already queued (such as pending DB writes)
                // run before the looper exits; quit discards them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Quit the thread
                    mThread.quitSafely();
                }
                else {
                    mThread.quit();
                }

                // Blocks the calling thread, which is the UI thread in onStop, until the looper
                // has finished its last message.
                mThread.join();

                mThread = null;
            }

            // Cleared even when no thread existed, so a stale handler is never reused.
            mAsyncHandler = null;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    boolean isUiAvailable(){
        Activity activity = getActivity();
        // True only while the fragment is attached to a live, non-finishing activity and is not
        // being removed or detached.
        return activity != null && !activity.isFinishing() && !isDetached()
                && !isRemoving() && isAdded();
    }

    @Override
    public void onReadExceptionAppsCompleted(List<String> data) {

        // The adapter is updated directly in the callback, while hiding the progress view is
        // posted to the UI handler.
        mAppsAdapter.setData(data);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppsProgress.setVisibility(View.GONE);
            }
        });
    }


    static class InstalledAppsFactory implements DefaultListDialog.EntryFactory {
        Context mContext;

        /**
         * A weak reference does not keep the fragment alive while the dialog holds this factory.
         * Every callback checks for null and for isAdded before using the fragment.
         */
        WeakReference<ExceptionFragment> mOuterPtr;


        public InstalledAppsFactory(ExceptionFragment outer) {
            mContext = outer.mContext;
            mOuterPtr = new WeakReference<ExceptionFragment>(outer);
        }

        @Override
        public Drawable buildIcon(Entry entry) {
            ExceptionFragment outer = mOuterPtr.get();
            if (outer == null || !outer.isAdded())
                return null;

            String packageName = entry.getId();
            return PackageHelper.getAppIcon(outer.mContext, packageName);
        }

        @Override
        public Drawable buildEndIcon(Entry entry) {
            return null;
        }

        @Override
        public List<Entry> buildEntries() {

            // Returns null instead of an empty list when the fragment has gone.
            ExceptionFragment outer = mOuterPtr.get();
            if (outer == null || !outer.isAdded())
                return null;


            List<Entry> appEntries = new ArrayList<Entry>();
            List<Entry> sysEntries = new ArrayList<Entry>();
            List<Entry> data = new ArrayList<Entry>();
            List<AppEntity> whitelist = ExceptionAppDB.getAll();
            List<String> whitelistNames = new ArrayList<>();
            for (AppEntity entity : whitelist){
                whitelistNames.add(entity.getPackage());
            }

            List<String> allPackages = SystemUtil.getInstalledApps(mContext);

            // Offer only installed apps that are not already whitelisted
            for ( int i =0; i < allPackages.size(); i++ ) {
                String packageName = allPackages.get(i);
                // contains is a linear scan, so the cost is the number of installed packages times
                // the whitelist size; for example, 200 packages and 10 whitelisted names give up
                // to 2000 comparisons.
                if ( packageName == null || whitelistNames.contains(packageName))
                    continue;

                String packageLabel = PackageHelper.getAppLabel(mContext, packageName);
                // Falls back to the package name so that an app with no label still gets a
                // visible, sortable title.
                if (packageLabel.isEmpty())
                    packageLabel = packageName;
                appEntries.add(new Entry(packageName, packageLabel));
            }

            // The list is sorted only after filtering, so the dialog shows the apps in
            // alphabetical order of their labels.
            Collections.sort(appEntries, ALPHA_COMPARATOR);
            data.addAll(appEntries);

            Collections.sort(sysEntries, ALPHA_COMPARATOR);
            data.addAll(sysEntries);

            return data;
        }
    }

    static class ItemSelectionListenerImp implements DefaultListDialog.ItemSelectionListener {

        Context mContext;

        WeakReference<ExceptionFragment> mOuterPtr;

        public ItemSelectionListenerImp(ExceptionFragment outer) {
            mContext = outer.mContext;
            mOuterPtr = new WeakReference<ExceptionFragment>(outer);
        }

        @Override
        public void onItemSelected(Entry item) {
            final String packageName = item.getId();
            LogHelper.log("onItemSelected " + packageName);

            final ExceptionFragment outer = mOuterPtr.get();
            if (outer == null || !outer.isAdded())
                return;

            // The database write runs on the background looper, off the main thread. The event
            // posted afterwards reaches onEvent, which reloads the list.
            outer.mAsyncHandler.post(new Runnable() {

                @Override
                public void run() {
                    outer.addApp(packageName);

                    // Checks the package name again so that a null id posts no change event.
                    if ( packageName != null)
                        EventBus.getDefault().post(new ExceptionListChangedEvent());
                }

            });

        }

        @Override
        public void onItemsSelected(final List<Entry> items) {
            LogHelper.log("onItemsSelected ");

            final ExceptionFragment outer = mOuterPtr.get();
            if (outer == null || !outer.isAdded())
                return;

            // The whole batch runs in one background message and ends with a single event. For
            // example, selecting three apps gives three addApp calls but only one reload.
            outer.mAsyncHandler.post(new Runnable() {

                @Override
                public void run() {
                    for (Entry item : items) {
                        final String packageName = item.getId();
                        outer.addApp(packageName);
                    }

                    EventBus.getDefault().post(new ExceptionListChangedEvent());
                }

            });
        }


    }
}

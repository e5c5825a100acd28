/*
 * Shows the device's RAM use and the list of running apps, and lets the user close the selected
 * apps, with an ad slot in the footer. onCreate starts a background HandlerThread, registers with
 * EventBus for sticky events and hooks into the ad client. onCreateView wires the views. Each
 * onResume refreshes the RAM figures, may show an ad and starts a ReadAppsTask, whose result comes
 * back through onReadAppsCompleted and is applied on the UI handler. Exception-list and selection
 * events reload the list or clear the select-all box. onDestroy undoes the registrations and stops
 * the thread.
 */
package com.privenex.taskkiller.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.client.AdsClient;
import com.privenex.tafad.client.AdsViewer;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.MainActivity;
import com.privenex.taskkiller.R;
import com.privenex.taskkiller.ad.AdHelper;
import com.privenex.taskkiller.events.AppSelectionChanged;
import com.privenex.taskkiller.events.ExceptionListChangedEvent;
import com.privenex.taskkiller.logic.AppController;
import com.privenex.taskkiller.logic.MemoryUtil;
import com.privenex.taskkiller.logic.ReadAppsTask;
import com.privenex.taskkiller.logic.ServerManager;
import com.privenex.taskkiller.model.AppInfo;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.privenex.taskkiller.ui.MsgDialog;
import com.privenex.taskkiller.utils.FeatureUtil;
import com.privenex.taskkiller.utils.UiUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ReadAppsTask.Listener so each app scan started by readApps reports back through
 * onReadAppsCompleted.
 */
public class MainFragment extends Fragment implements ReadAppsTask.Listener  {
    public static String TAG = "MainFragment";

    protected RecyclerView mAppsListView;
    protected AppsAdapter mAppsAdapter;

    ProgressBar mAppsProgress;
    AppController mAppController;
    View mEmptyListPanel;
    Context mContext;
    TextView mLogArea;

    TextView mFreeRamView;
    TextView mUsedRamView;
    TextView mTotalRamView;
    ArcProgress mRamProgress;

    TextView mRunningAppsCountView;
    CheckBox mSelectAllView;


    /**
     * Created in onCreate with no looper argument, so it posts to the thread that ran onCreate,
     * the main thread; UI updates from callbacks and events go through it.
     */
    protected Handler mUiHandler;
    /**
     * Started in onCreate and quit and joined in onDestroy; the volatile fields make the
     * assignment and the later null visible across threads.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;
    /**
     * At most one scan is followed at a time: readApps cancels and detaches the previous task
     * before starting a new one.
     */
    ReadAppsTask mReadAppsTask;

    AdsViewer mAdViewer;
    AdHelper mAdHelper;
    AdClientListener mAdClientListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mContext = getActivity();
        mUiHandler = new Handler();
        // The hosting activity must implement AppController, or this cast throws
        // ClassCastException.
        mAppController = ((AppController)getActivity());

        startBackgroundThread();
        // Sticky registration delivers the last event posted of each subscribed type right after
        // registering, as well as later ones.
        EventBus.getDefault().registerSticky(this);

        mAdClientListener = new AdClientListener(this);

        mAdHelper = mAppController.adHelper();
        mAdViewer = new AdsViewer(mContext, mAdHelper.client());
        // The listener is only added when ads are enabled, while onDestroy removes it either way.
        if(FeatureUtil.hasAds()) {
            mAdHelper.client().addListener(mAdClientListener);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);

        return view;
    }


    protected void initView(View view) {
        mAppsProgress = view.findViewById(R.id.apps_progress);
        FloatingActionButton closeBtn = view.findViewById(R.id.close);
        mRunningAppsCountView = view.findViewById(R.id.running_apps_count);

        mUsedRamView = view.findViewById(R.id.used_ram);
        mFreeRamView = view.findViewById(R.id.free_ram);
        mSelectAllView = view.findViewById(R.id.select_all);
        mTotalRamView = view.findViewById(R.id.total_ram);
        mEmptyListPanel = view.findViewById(R.id.empty_list_panel);
        mLogArea = view.findViewById(R.id.log_area);

        final View headerLayout = view.findViewById(R.id.header_layout);
        AppBarLayout appbarLayout = view.findViewById(R.id.appbarLayout);

        mRamProgress = view.findViewById(R.id.ram_progress);

        // The arc shows a percentage from 0 to 100, matching the value from getUsedMemoryPercent
        // set in onResume.
        mRamProgress.setSuffixText("%");
        mRamProgress.setProgress(0);
        mRamProgress.setMax(100);



        // Fade the header out as the app bar collapses.
        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is zero when fully expanded and reaches minus the total scroll
                // range when collapsed, so percentage goes from 0 to 1; for example an offset of
                // -150 with a range of 300 gives alpha 0.5.
                float percentage = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                headerLayout.setAlpha(1 - percentage);
            }
        });

        mAppsListView = view.findViewById(R.id.apps_list);
        mAppsAdapter =  new AppsAdapter(getActivity());
        mAppsListView.setAdapter(mAppsAdapter);
        // Tells the RecyclerView that changes to its items don't change its own size, so it can
        // skip a relayout of itself.
        mAppsListView.setHasFixedSize(true);
        mAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mAppsListView.addItemDecoration(
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeApps();
            }
        });
        // The saved state is set before the listener is attached, so restoring it doesn't run
        // selectAll or write the setting again.
        mSelectAllView.setChecked(App.settings().getSelectAllApps());
        mSelectAllView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    mAppsAdapter.selectAll();
                else
                    mAppsAdapter.deselectAll();
                // Persisting the choice lets the next initView restore the box, and
                // onReadAppsCompleted reapplies it to every new list.
                App.settings().setSelectAllApps(isChecked);
            }
        });

        // Placeholder until the first scan finishes and onReadAppsCompleted writes the real count.
        mRunningAppsCountView.setText("0");
        setupAds(view);
    }

    public void onEvent(final ExceptionListChangedEvent event) {
        LogHelper.log(TAG, "onEvent ExceptionListChangedEvent");
        // EventBus calls onEvent on the posting thread, so the reload is moved to the UI handler.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
               readApps();
            }
        });
    }


    public void onEvent(final AppSelectionChanged event) {
        LogHelper.log(TAG, "onEvent AppSelectionChanged");
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The event can arrive while the fragment is detached or its activity is
                // finishing; then the views are left alone.
                if(!isUiAvailable())
                    return;

                // Any change to a single app's selection clears select-all; if the box was
                // checked, its listener also runs and stores false in the settings.
                mSelectAllView.setChecked(false);
            }
        });
    }

    private void readApps() {
        LogHelper.log(TAG,"readApps ");

        // Posted so the spinner is shown on the UI thread; onReadAppsCompleted hides it again.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppsProgress.setVisibility(View.VISIBLE);
            }
        });

        // Detaching the listener as well as cancelling keeps a late result from the older scan
        // from replacing the newer list.
        if(mReadAppsTask != null){
            mReadAppsTask.cancel(true);
            mReadAppsTask.setListener(null);
        }
        // The task gets the UI handler, and onReadAppsCompleted still posts its work there itself.
        mReadAppsTask = new ReadAppsTask(mUiHandler);
        mReadAppsTask.setListener(this);
        mReadAppsTask.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG, "onActivityCreated");


        ((MainActivity)getActivity()).setTitle(mContext.getResources().getText(R.string.app_name));
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.log(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");
        // A collection is requested before the memory is read.
        System.gc();
        MemoryUtil.MemoryInfo memoryInfo = MemoryUtil.getMemoryInfo();
        mFreeRamView.setText(Formatter.formatFileSize(mContext, memoryInfo.availableMem));
        // Free RAM is always updated, but used RAM, total RAM and the arc change only when total
        // exceeds available; otherwise they keep their previous values.
        if(memoryInfo.totalMem > memoryInfo.availableMem) {
            mRamProgress.setProgress(memoryInfo.getUsedMemoryPercent());
            mUsedRamView.setText(Formatter.formatFileSize(mContext, memoryInfo.usedMem));
            mTotalRamView.setText(Formatter.formatFileSize(mContext, memoryInfo.totalMem));
        }

        // An ad is shown here only if ads are enabled, none is on screen and the client is ready
        // with ads; otherwise onAdsReady can show one later.
        if(FeatureUtil.hasAds() && !mAdViewer.isShowing() && mAdHelper.client().isReady()
                && mAdHelper.client().areAdsAvailable()){
            showAds();
        }

        // Every resume starts a fresh scan, so the list follows apps that were closed while away.
        readApps();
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);

        // The running task is not cancelled, only detached, so its result is dropped instead of
        // touching destroyed views.
        if(mReadAppsTask != null)
            mReadAppsTask.setListener(null);
        mAppsProgress.setVisibility(View.GONE);

        if(mAdViewer != null){
            mAdViewer.release();
        }
        // Called even when hasAds was false and the listener was never added.
        mAdHelper.client().removeListener(mAdClientListener);
        // Blocks until the background thread has exited, because stopBackgroundThread joins it.
        stopBackgroundThread();
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void closeApps(){
        // Nothing is closed when the controller reports its constraints unmet.
        if(!mAppController.checkConstraints())
            return;

        List<AppInfo> appInfos = mAppsAdapter.getSelectedApps();
        // An empty selection gets one of two messages: one when the list itself is empty, the
        // other when apps exist but none is checked.
        if(appInfos.size() == 0){
            if(mAppsAdapter.getItemCount() ==0)
                MsgDialog.alertAppMsg(getActivity(), mContext.getResources().getString(R.string.msg_emptyList).trim());
            else
                MsgDialog.alertAppMsg(getActivity(), mContext.getResources().getString(R.string.msg_noAppSelected));
            return;
        }
        // Only package names go to ServerManager; the list is not refreshed here but on the next
        // resume or exception-list event.
        ArrayList<String> packagesNames = new ArrayList<>();
        for(AppInfo appInfo : appInfos){
            packagesNames.add(appInfo.getPackageName());
        }
        ServerManager.closeApps(packagesNames);
    }

    private void startBackgroundThread() {
        try{
            mThread = new HandlerThread("");
            mThread.start();
            // getLooper waits until the new thread has prepared its looper, so the handler is
            // bound to that thread.
            mAsyncHandler = new Handler(mThread.getLooper());
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    private void stopBackgroundThread() {
        try{
            if (mThread != null) {
                // quitSafely, from API 18, lets messages already due run before the looper stops;
                // quit on older versions drops all pending messages.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mThread.quitSafely();
                } else {
                    mThread.quit();
                }

                // join waits for the thread to end; an InterruptedException lands in the catch
                // below and is logged.
                mThread.join();
                mThread = null;
            }

            mAsyncHandler = null;
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * True only while attached to an activity that isn't finishing and the fragment isn't being
     * removed or detached.
     */
    boolean isUiAvailable(){
        final Activity activity = getActivity();
        return  activity != null && !activity.isFinishing() && !isDetached() && !isRemoving() && isAdded();
    }

    @Override
    public void onReadAppsCompleted(final List<AppInfo> apps) {
        LogHelper.log(TAG, "onReadAppsCompleted "+ apps.size());
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The empty-list panel is shown for zero apps and hidden otherwise.
                if(apps.size() == 0){
                    mEmptyListPanel.setVisibility(View.VISIBLE);
                }else{
                    mEmptyListPanel.setVisibility(View.GONE);
                }
                // The select-all mode is reapplied before the new data is handed to the adapter;
                // deselectAll runs only if the adapter was in select-all mode.
                if(mSelectAllView.isChecked()){
                    mAppsAdapter.selectAll();
                }else{
                    if(mAppsAdapter.getSelectAll())
                    mAppsAdapter.deselectAll();
                }
                mAppsAdapter.setData(apps);
                mAppsProgress.setVisibility(View.GONE);
                // The count is the number of apps the scan returned, for example "0" for an empty
                // result.
                mRunningAppsCountView.setText(""+apps.size());
            }
        });
    }

    /**
     * Attaches the ad viewer to this view's footer, ad content area and shadow, and starts it
     * hidden until showAds has an ad.
     */
    private void setupAds(View view){
        ViewGroup vgFooter = view.findViewById(R.id.footer);
        ViewGroup vgAdContent = view.findViewById(R.id.ad_content);
        View shadow = view.findViewById(R.id.ad_shadow);

        // A recreated view may find an ad still showing from the old one; it is released before
        // rebinding.
        if(mAdViewer.isShowing())
            mAdViewer.release();

        mAdViewer.setAdContainer(vgFooter);
        mAdViewer.setAdContent(vgAdContent);
        mAdViewer.setAttachedView(shadow);
        mAdViewer.hide();
    }

    protected void showAds() {
        LogHelper.log(TAG, "showAds");
        if(!isUiAvailable())
            return;

        // Requested on the calling thread; a null ad means nothing is shown.
        final AdResource ad = mAdHelper.client().requestAd();
        if(ad != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The previous ad view is recycled before a new layout is inflated for this
                    // ad.
                    mAdViewer.recycle();

                    // Inflated without a parent; setAdView below gives it to the viewer to place.
                    View adView = getActivity().getLayoutInflater().inflate(R.layout.ads_layout, null);
                    TextView titleView = adView.findViewById(R.id.ad_title);
                    ImageView iconView = adView.findViewById(R.id.ad_icon);
                    ImageView actionView = adView.findViewById(R.id.ad_call_to_action);

                    // Set the views to our custom layout.
                    mAdViewer.setAdView(adView);
                    mAdViewer.setTitleView(titleView);
                    mAdViewer.setIconView(iconView);
                    mAdViewer.setActionButton(actionView);
                    Drawable drawable = UiUtil.tintIcon(getActivity(),R.drawable.ic_getapp);

                    // The action button takes its background from the theme's highlight attribute
                    // and a tinted get-app icon.
                    ViewHelper.setBackground(mContext, actionView, ThemeHelper.getResourceId(getActivity(), R.attr.heighlightBackground));
                    actionView.setImageDrawable(drawable);
                    mAdViewer.showAd(ad);
                    // showAd binds the ad's data to the views before show makes the footer
                    // visible.
                    mAdViewer.show();
                }
            });
        }
    }

    /**
     * Static and holding only a weak reference, so the ad client's listener list doesn't keep a
     * destroyed fragment alive; calls after collection are ignored.
     */
    static class AdClientListener implements AdsClient.Listener{
        WeakReference<MainFragment> outerPtr;

        public AdClientListener(MainFragment outer){
            outerPtr = new WeakReference<>(outer);
        }

        @Override
        public void onClientReady() {

        }

        @Override
        public void onAdsReady(List<AdResource> adResources) {
            MainFragment outer = outerPtr.get();
            if(outer == null)
                return;

            LogHelper.log(TAG, "onAdsReady "+adResources.size());
            // An empty ad list shows nothing; showAds also checks itself that the UI is still
            // available.
            if(adResources.size() > 0){
                outer.showAds();
            }
        }
    }

}

package com.privenex.uitasks;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.util.ArrayList;

/**
 * Full-screen overlay window shown over other apps while a UI task runs. Subclasses build the view
 * in setupView and react to progress, load and update hooks; listeners get show/hide events.
 */
public class UiTaskOverlay {

    static public String TAG = "UiTaskOverlay";
    protected boolean mDimScreen;

    public interface Listener {
        void onPreShow();
        void onShown();
        void onPreHide();
        void onHidden();
        void onCloseClicked();
        void onShowFailed();
    }

    public interface CancelListener {
        void onCancelled();
    }

    public enum Mode {
        PROGRESS,
        SLEEP,
        ERROR
    }


    public enum Layout {
        DEFAULT,
        ERROR,
    }
    protected Layout mLayout;


    protected Context mContext;
    protected Context mWindowContext;
    protected View mView;
    protected WindowManager mWinManager;
    protected boolean mIsVisible = false;
    protected boolean mRunning = false;
    protected WindowManager.LayoutParams mOverlayLayoutParams;
    protected ArrayList<Listener> mListeners;
    protected CancelListener mCancelListener;
    protected Handler mUiHandler;
    protected Mode mMode;

    protected int uiOptions;


    public  UiTaskOverlay(Context context, Context windowContext){
        if( Gtaf.isDebug()) LogHelper.log(TAG, "UiTaskOverlay ");
        mContext = context;
        mWindowContext = windowContext;

        mAppLockPackage = "";

        mListeners = new ArrayList<Listener>();

        mDimScreen = false;
        mMode = Mode.PROGRESS;
        mLayout  = Layout.DEFAULT;

        initWinManager();
    }

    protected void initWinManager (){

        mOverlayLayoutParams = new WindowManager.LayoutParams();

        // Q and up use the accessibility overlay type, O to P the application overlay type, older
        // releases the system alert type; each level needs the matching type for the add to be
        // accepted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;
        }
        else  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else{
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // Flags depend on mMode and mDimScreen, so this must run after those fields are set.
        updateFlags();


        // From Q on, the window manager is taken from the window context
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mWinManager  = (WindowManager)mWindowContext.getSystemService(Context.WINDOW_SERVICE);
        } else {
            mWinManager  = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        }




        mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;


        // System UI flags are collected here but only applied to the view in show, and only up to
        // API 28.
        uiOptions = 0;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

        onWinManagerInitialized();
    }



    /**
     * Rebuilds the flags from scratch, so dim, undim and setMode changes replace each other
     * cleanly. A shown overlay keeps the old flags until updateOverlay pushes them.
     */
    void updateFlags(){
        if( Gtaf.isDebug()) LogHelper.log(TAG, " updateFlags ");

        mOverlayLayoutParams.flags = 0;
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN ; // not clipped to fit screen borders
        // Not focusable, so keys and the IME stay with the app underneath.
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ;
        mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS ;

        // Only progress mode holds the screen on; sleep and error modes let it turn off.
        if( mMode == Mode.PROGRESS) mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ;


        // Start Dimming
        if( mDimScreen) mOverlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

    }


    /**
     * Subclasses must override this, call super so mUiHandler exists, and return a non-null view.
     * The base returns null, which makes show fail.
     */
    protected View setupView(){
        // The handler binds to the calling thread's looper, so setupView must run on the UI
        // thread.
        mUiHandler = new Handler();
        return null;
    }


    /**
     * Before the first show there is no handler, and the action is dropped without running.
     */
    public void postOnUi(Runnable action){
        if(  mUiHandler != null)
            mUiHandler.post(action);
    }

    public void setOnCancelListener(CancelListener listener ){
        if( Gtaf.isDebug()) LogHelper.log(TAG, "setOnCancelListener  " + listener);
        mCancelListener = listener;
    }

    public boolean isErrorLayout(){
        return mLayout == Layout.ERROR;
    }

    String mAppLockPackage;
    public String getAppLockPackage(){
        return  mAppLockPackage;
    }

    /**
     * Error layout switches are queued on the overlay handler and take effect later, not when this
     * returns.
     */
    public synchronized void enableErrorModeOnUi(final String errorSourceApp){
        postOnUi(new Runnable() {
            @Override
            public void run() {
                enableErrorMode(errorSourceApp);
            }
        });
    }
    public synchronized void enableErrorMode(String errorSourceApp){
        // Re-entering error mode keeps the first source package; a second call never overwrites
        // it.
        if( mLayout == Layout.ERROR ) return;

        mLayout  = Layout.ERROR;
        mAppLockPackage = errorSourceApp;
    }


    public synchronized void enableDefaultModeOnUi(){
        postOnUi(new Runnable() {
            @Override
            public void run() {
                enableDefaultMode();
            }
        });
    }

    public synchronized void enableDefaultMode(){
        if( mLayout == Layout.DEFAULT ) return;

        mLayout  = Layout.DEFAULT;
    }




    /**
     * The new flag reaches the window only through updateOverlay.
     */
    public void dim(){
        mDimScreen = true;
        updateFlags();
    }

    public void undim(){
        mDimScreen = false;
        updateFlags();
    }

    public boolean isProgressMode(){
        return mMode == Mode.PROGRESS;
    }

    public boolean isSleepMode(){
        return mMode == Mode.SLEEP;
    }

    public void setMode(Mode mode){
        mMode = mode;
        updateFlags();
    }

    protected void onWinManagerInitialized(){
    }
    protected void onUpdateOverlay(){}

    /**
     * Skipped while hidden or detached, so flag changes made then only apply at the next show.
     */
    public synchronized void updateOverlay(){
        if( mIsVisible && mView.getParent() != null ){
            mWinManager.updateViewLayout(mView, mOverlayLayoutParams);
            onUpdateOverlay();
        }

    }

    public synchronized void updateOverlayOnUi(){
        postOnUi(new Runnable() {
            @Override
            public void run() {
                updateOverlay();
            }
        });
    }

    public synchronized boolean isShown(){
        return mIsVisible;
    }

    /**
     * Updates arriving after hide are ignored because mRunning is checked when the posted runnable
     * runs, not when it is posted.
     */
    public void updateProgress(final float progress){
        postOnUi(new Runnable() {
            public void run() {
                if( ! mRunning ) return;

                onProgressUpdated(progress);
            }
        });
    }

    protected void onProgressUpdated(float progress){



    }

    protected void onViewLoaded(){
        if( Gtaf.isDebug()) LogHelper.log(TAG, "onViewLoaded");
        notifyOnShownListeners();

    }

    protected void onViewUnloaded(){
        if( Gtaf.isDebug()) LogHelper.log(TAG, "onViewUnloaded");
        notifyOnHiddenListeners();
    }





    public void showOnUI(){
        AppHelper.postOnUi(mContext, new Runnable() {
            public void run() {
                show();
            }
        });
    }

    /**
     * Repeated calls are no-ops while visible. On any exception the failure listeners are notified
     * and mIsVisible stays false, but mRunning is already true.
     */
    public synchronized void show(){
        if( Gtaf.isDebug()) LogHelper.log(TAG, "show " + mIsVisible);

        // Check if already visible
        if( mIsVisible)
            return;

        try{
            mRunning = true;
            mView = setupView();

            // up to api 28 the system ui flags hide the system bars
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                mView.setSystemUiVisibility(uiOptions );
            }

            // listen to the view shown event
            mView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed on first layout so onViewLoaded, and the shown listeners,
                            // fire once per show.
                            ViewHelper.removeOnGlobalLayoutListener(mView, this);

                            onViewLoaded();
                        }
                    });
            mOverlayLayoutParams.x = 0;
            mOverlayLayoutParams.y = 0;



            // Re-created each show so flags and window manager reflect the current mode, dim state
            // and context.
            initWinManager();
            notifyOnPreShowListeners();
            // Add the view into the screen
            if( mView.getParent() == null)
                mWinManager.addView(mView, mOverlayLayoutParams);


            mIsVisible = true;
        }catch(Exception e){
            if( Gtaf.isDebug()) LogHelper.logx(e);
            notifyOnShowFailedListeners();
        }
    }



    public void hideOnUI(){
        AppHelper.postOnUi(mContext, new Runnable() {
            public void run() {
                hide();
            }
        });
    }

    /**
     * mRunning is cleared first so queued progress updates stop even if removal fails.
     */
    public synchronized void hide(){
        if( Gtaf.isDebug()) LogHelper.log(TAG, "hide");

        try {
            mRunning = false;
            if( Gtaf.isDebug()) LogHelper.log(TAG, "hide " + mIsVisible);
            if( mIsVisible ){
                // Pre-hide listeners run synchronously before removal, while the view is still on
                // screen.
                notifyOnPreHideListeners();
                // remove the overlay
                if( mView.getParent() != null )
                    mWinManager.removeView(mView);


                mIsVisible = false;
                onViewUnloaded();



            }
        }catch(Exception e){
            if( Gtaf.isDebug()) LogHelper.logx(e);
        }


    }


    protected void notifyCancelledListeners(){
        postOnUi(new Runnable() {
            public void run() {
                if( Gtaf.isDebug()) LogHelper.log(TAG, "mCancelListener  " + mCancelListener);
                if( mCancelListener != null ){
                    mCancelListener.onCancelled();
                }
            }
        });

    }


    public void addListener(Listener listener){
        mListeners.add(listener);
    }

    public void removeListener(Listener listener){
        mListeners.remove(listener);
    }

    public void removeAllListeners(){
        mListeners.clear();
        mCancelListener = null;

    }
    /**
     * Hidden, shown, failed and close events are posted to the handler, while pre-show and
     * pre-hide run synchronously on the caller's thread.
     */
    public void notifyOnHiddenListeners(){
        postOnUi(new Runnable() {
            public void run() {
                for(Listener listener: mListeners){
                    listener.onHidden();
                }

            }
        });

    }

    public void notifyOnPreHideListeners(){
        for(Listener listener: mListeners){
            listener.onPreHide();
        }
    }
    public void notifyOnPreShowListeners(){
        for(Listener listener: mListeners){
            listener.onPreShow();
        }
    }
    public void notifyOnShownListeners(){
        postOnUi(new Runnable() {
            public void run() {
                for(Listener listener: mListeners){
                    listener.onShown();
                }
            }
        });

    }

    public void notifyOnShowFailedListeners(){
        postOnUi(new Runnable() {
            public void run() {
                for(Listener listener: mListeners){
                    listener.onShowFailed();
                }
            }
        });

    }

    public void notifyOnCloseClickedListeners(){
        postOnUi(new Runnable() {
            public void run() {
                for(Listener listener: mListeners){
                    listener.onCloseClicked();
                }

            }
        });

    }
}

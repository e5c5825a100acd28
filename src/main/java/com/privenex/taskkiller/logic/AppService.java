/*
 * Runs the foreground service that receives close and stop intents and drives the close-apps
 * action. onCreate stores a static instance, starts one HandlerThread with its Handler and builds
 * the ActionController. onStartCommand posts each intent that has an action to that thread as a
 * ProcessActionTask, which routes ACTION_CLOSE_APPS to startCloseAction and ACTION_STOP_ACTIONS to
 * stopCloseAction. Accessibility source nodes are posted to the same thread and, while UI tasking
 * is enabled, go to the UiTaskManager. If the screen is off, a call is active, or the progress
 * window is off and an event comes from the launcher or this app, tasking is disabled and a stop
 * is queued. Stopping releases the controller, pauses half a second and stops the service.
 */
package com.privenex.taskkiller.logic;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.PhoneHelper;
import com.privenex.taskkiller.App;
import com.privenex.uitasks.UiTaskManager;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class AppService extends Service {

    public static String TAG = AppService.class.getSimpleName();

    public static String EXTRA_ARGS = "extraArgs";

    public static String KEY_RECEIVER = "dataReceiver";
    public static String KEY_STATE = "dataState";
    public static String KEY_ERROR = "keyError";
    public static String KEY_RESULT = "dataResult";

    /**
     * These argument and action names start with the package name, so App.getContext() must
     * already return a context when this class is first loaded.
     */
    public static String ARG_FROM_WIDGET = App.getContext().getPackageName()+".arg.fromWidget";
    public static String ARG_FROM_NOTIFICATION = App.getContext().getPackageName()+".arg.fromNotification";
    public static String ARG_APPS = App.getContext().getPackageName()+".arg.app";
    public static String ARG_EVENT = App.getContext().getPackageName()+".arg.event";

    public static String ACTION_CLOSE_APPS = App.getContext().getPackageName()+".action.startActions";
    public static String ACTION_STOP_ACTIONS = App.getContext().getPackageName()+".action.stopActions";
    public static String ACTION_IS_RUNNING = App.getContext().getPackageName()+".action.isRunning";
    public static String ACTION_ACTIVATE = App.getContext().getPackageName()+".action.activate";
    public static String ACTION_DEACTIVATE = App.getContext().getPackageName()+".action.deactivate";
    public static String ACTION_RELOAD_DB = App.getContext().getPackageName()+".action.reloadDB";

    /**
     * Set in onCreate and cleared in onDestroy; every static helper checks it for null and does
     * nothing while no service is alive.
     */
    private static AppService sInstance = null;


    /**
     * volatile because postTask reads the handler from other threads, such as the accessibility
     * callback and the ActionController's waiting thread.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;

    Context mContext;

    Notification mNotification;

    public long UPDATE_NOTIFICATION_DELAY = 20000;

    TelephonyManager mTelephonyManager;
    ActionController mActionController;

    UiTaskManager mUiTaskManager;

    /**
     * Package of the home launcher, recorded when UI tasking is enabled; an event from this
     * package can end the task.
     */
    String mActiveLauncher = "";
    /**
     * Copied from settings on each startCloseAction; when it is false, events from the launcher or
     * from this app end UI tasking.
     */
    boolean mShowProgressWindow = true;

    /**
     * Read by the accessibility service before it posts events and read again on the worker thread
     * before they are handled.
     */
    boolean mEnableUiTasking = false;


    static public AppService i(){
        return sInstance;
    }



    /**
     * The stop is posted rather than run directly, so it runs in order after already queued events
     * and intents; the instance is checked again inside the task because the service may have been
     * destroyed in between.
     */
    static public void invokeStopActions(){

        if(sInstance !=  null ){

            sInstance.postTask(new Runnable() {
                @Override
                public void run() {
                    if(sInstance != null){
                       sInstance.stopCloseAction(null,null);
                    }
                }
            });
        }
    }

    /**
     * The source node is taken on the calling thread, before onAccessibilityEvent returns, and
     * only the node goes to the worker thread, not the event.
     */
    static public void postAccessibilityEvent(AccessibilityEvent event){

        if(sInstance !=  null && event != null){
            final AccessibilityNodeInfo eventSource = event.getSource();

            sInstance.postTask(new Runnable() {
                @Override
                public void run() {
                    if(sInstance != null){
                        sInstance.processAccessibilityEvent(eventSource);
                    }
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.log(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogHelper.log(TAG, "onCreate");

        // Published before init, so postTask may be called before the handler exists; in that gap
        // tasks are dropped.
        sInstance = this;
        mContext = this;

        init();

        mNotification = NotificationUtil.buildEmptyNotification();

        // Makes the service a foreground service right away, using the minimal notification;
        // onStartCommand repeats this on every start.
        startForeground(NotificationUtil.NOTIFICATION_ID, mNotification);

    }

    private void init(){
        startThreads();

        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        mActionController = new ActionController(mContext);
    }

    static public boolean isUiTaskingEnabled(){
        boolean enabled = false;

        if(sInstance != null){
             enabled = sInstance.mEnableUiTasking;
        }
        return enabled;
    }

    /**
     * Stores the task manager and records the current launcher package; with no live service the
     * call is ignored and only logged in debug builds.
     */
    static public void enableUiTasking(UiTaskManager taskManager){

        if(sInstance != null){
            sInstance.mUiTaskManager = taskManager;
            sInstance.mEnableUiTasking = true;
            sInstance.mActiveLauncher = PackageHelper.getActiveLauncher(sInstance.mContext);

        }else {
            if(Gtaf.isDebug()) {
                LogHelper.log(TAG, "null instance");
            }
        }
    }

    /**
     * Clearing the flag stops further events at both checkpoints; the manager reference is
     * released with it.
     */
    static public void disableUiTasking(){

        if(sInstance != null){
            sInstance.mEnableUiTasking = false;
            sInstance.mUiTaskManager = null;
        }else {
            if(Gtaf.isDebug()) {
                LogHelper.log(TAG, "null instance");
            }
        }

    }

    /**
     * Drops the task silently when there is no handler, as after onDestroy has run stopThreads.
     */
    public void postTask(Runnable task){
        if(mAsyncHandler !=  null) {
            mAsyncHandler.post(task);
        }
    }

    /**
     * Runs on the worker thread. Each early exit after the null check recycles the node; a node
     * passed to the UiTaskManager is not recycled here.
     */
    public void processAccessibilityEvent(AccessibilityNodeInfo eventSource){

        if(eventSource == null){
            return;
        }

        try {

            if(!mEnableUiTasking){
                eventSource.recycle();
                return;
            }

            // All checks below run before deciding, so every reason that applies is logged.
            boolean terminate = false;

            if(!DisplayHelper.isScreenOn(mContext)){
                // The screen is off
                LogHelper.log(TAG, " Screen OFF ! ");
                terminate =true;
            }

            // Any state other than idle, whether ringing or off-hook, counts as an active call.
            if(mTelephonyManager.getCallState()!= TelephonyManager.CALL_STATE_IDLE){
                LogHelper.log(TAG, "Call active ! ");
                terminate = true;
            }

            // Checked only when the progress window is off; then an event from the recorded
            // launcher or from this app ends the task.
            if(!mShowProgressWindow){
                CharSequence packageName = eventSource.getPackageName();
                if(packageName != null) {
                    if (mActiveLauncher.equals(packageName) || mContext.getPackageName().equals(packageName)) {
                        LogHelper.log(TAG, "Home button or back button pressed ! ");
                        LogHelper.log(TAG, "Package name  " + packageName);
                        terminate = true;
                    }
                }
            }

            // Tasking is disabled before the stop is queued, so events that arrive in between are
            // recycled instead of reaching the task manager.
            if(terminate){
                disableUiTasking();
                invokeStopActions();

                eventSource.recycle();
                return;
            }

            mUiTaskManager.onAccessibilityEvent(eventSource);

        }catch(Exception ex){
            LogHelper.logx(ex);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed; such a restart
        // can deliver a null intent, which only restores the foreground state here.
        int result =  Service.START_STICKY;

        startForeground(NotificationUtil.NOTIFICATION_ID, mNotification);


        if(intent == null){
            LogHelper.log(TAG, "onStartCommand"+"   intent is null");
            return result;
        }

        // Intents without an action are ignored; those with one are handled in order on the worker
        // thread, and a failure to post is logged.
        if(intent.getAction() !=  null){


            try {
                mAsyncHandler.post(new ProcessActionTask(this, intent, null));

                return result;
            }catch (Exception ex){
                LogHelper.logx(ex);
            }

        }


        return result;
    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");


        super.onDestroy();

        // The thread is shut down after super.onDestroy, and the static instance is cleared last,
        // so static helpers find no service afterwards.
        stopThreads();

        sInstance = null;
    }




    /**
     * Returns false when the start conditions fail (the service is then unloaded), a call is
     * active, the accessibility service is connected but invalid, or an exception occurs. It
     * returns true when a task is already running or after handing off to the controller.
     */
    public boolean startCloseAction(Intent intent, final ResultReceiver receiver){
        LogHelper.log(TAG, "startCloseAction");

        boolean result = true;

        try {
            boolean fromWidget = false;
            // A null intent throws here; the exception is caught below and the method returns
            // false.
            if (intent.hasExtra(ARG_FROM_WIDGET)) {
                fromWidget = true;
            }

            if (!ServerManager.hasStartConditions()) {

                ServerManager.alertStartConstraints(mContext);

                unloadAction(null,null);

                return false;
            }


            if(mActionController.isRunning()){
                return result;
            }


            if(PhoneHelper.isCallActive(mContext)){
                // There is a call in progress, don't start the action and exit
                LogHelper.log(TAG, "Call active ! ");

                return false;
            }

            // A null accessibility instance passes this check; only a connected service without
            // service info is rejected.
            if(AppAccessibilityService.i()!=null && !AppAccessibilityService.isValid()){
                ServerManager.alertAccessibilityError(mContext);
                return false;
            }


            List<String> apps = null;


            // Without the extra, apps stays null and is passed to the controller as null.
            if (intent.hasExtra(ARG_APPS)) {
                apps = Arrays.asList(intent.getStringArrayExtra(ARG_APPS));
            }

            // The result screen is shown unless the start came from the widget.
            boolean showResult = !fromWidget;

            Context uiContext = mContext;

            // The setting is reread on every start, because processAccessibilityEvent also uses it
            // to decide when to end the task.
            mShowProgressWindow = App.settings().getShowProgressWindow();
            if(mShowProgressWindow) {
                // On Q and later the UI context comes from the accessibility service, which must
                // be connected here; if i() returns null, the call throws into the catch below and
                // the method returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uiContext = AppAccessibilityService.i().getBaseContext();
                } else {
                    uiContext = mContext;
                }
            }

            // A false result means closeApps threw; stopping resets the controller's running flag
            // and stops the service.
            if(!mActionController.start(mContext,uiContext,apps, showResult)){
                stopCloseAction(null, null);
            }

        } catch (Exception ex) {
            LogHelper.logx(ex);

            result = false;
        }

        return result;
    }

    /**
     * Stops the controller whether or not it is running, then unloadAction ends the service; the
     * receiver is not consulted.
     */
    public boolean stopCloseAction(Intent intent, final ResultReceiver receiver){
        LogHelper.log(TAG, "stopActionsAction");

        boolean result = true;


        try {

            mActionController.stop();

            unloadAction(null,null);

        } catch (Exception ex) {
            LogHelper.logx(ex);

            result = false;
        }

        return result;

    }



    /**
     * Runs on the worker thread, so the 500 ms pause before stopSelf also delays every task queued
     * behind it.
     */
    public boolean unloadAction(Intent intent, final ResultReceiver receiver){
        LogHelper.log(TAG, "unloadAction");

        boolean result = true;

        try{

            if(mActionController.isRunning()) {
                mActionController.stop();
            }
            LangHelper.sleep(500);
            stopSelf();

        } catch (Exception ex) {
            LogHelper.logx(ex);

            result = false;
        }

        return result;
    }

    protected void sendResult(ResultReceiver receiver, int state, boolean result) {
        sendResult(receiver, state, result, 0);
    }

    /**
     * The receiver must be non-null; state becomes the result code and the bundle carries
     * KEY_RESULT and KEY_ERROR.
     */
    protected void sendResult(ResultReceiver receiver, int state, boolean result, int error) {
        Bundle resultData = new Bundle();
        resultData.putBoolean(KEY_RESULT, result);
        resultData.putInt(KEY_ERROR, error);

        receiver.send(state, resultData);

    }

    /**
     * A single HandlerThread gives the service one serial worker, so tasks posted through
     * mAsyncHandler run one at a time in posting order.
     */
    private void startThreads() {
        try {
            mThread = new HandlerThread("");
            mThread.start();

            mAsyncHandler = new Handler(mThread.getLooper());

        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
    }

    /**
     * quitSafely, available from API 18, lets messages already due run before the looper stops;
     * older versions use quit, which drops the queue.
     */
    private void stopThreads() {
        try {
            if (mThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mThread.quitSafely();
                } else {
                    mThread.quit();
                }
                mThread = null;
            }

            mAsyncHandler = null;
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
    }

    /**
     * Holds the service through a WeakReference, so a queued task does not keep a destroyed
     * service alive; run does nothing once the service has been collected.
     */
    protected class ProcessActionTask implements Runnable {
        WeakReference<AppService> outerPtr;
        Intent intent;
        ResultReceiver receiver;

        public ProcessActionTask(AppService outer, Intent intent, ResultReceiver receiver) {
            outerPtr = new WeakReference<AppService>(outer);
            this.intent = intent;
            this.receiver = receiver;
        }

        @Override
        public void run() {
            AppService outer = outerPtr.get();

            if (outer == null) return;

            // On the first action, mContext is replaced by the localized app context, so later
            // work, including the context checks in startCloseAction, uses that context.
            if(outer.mContext == outer){
                    outer.mContext = App.getLocalizedContext();
            }
            outer.processAction(intent, receiver);
        }
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Only the two actions below are handled and any other is ignored; the action is non-null
     * because onStartCommand posts only intents that have one.
     */
    protected boolean processAction(Intent intent, ResultReceiver receiver) {

        if (intent.getAction().equals(ACTION_CLOSE_APPS)) {
            startCloseAction(intent, receiver);
        }  else if(intent.getAction().equals(ACTION_STOP_ACTIONS)){
            stopCloseAction(intent, receiver);
        }

        return true;
    }


    private String getEventType(AccessibilityEvent event) {
        switch (event.getEventType()) {

            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                return "TYPE_VIEW_CLICKED";
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                return "TYPE_VIEW_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                return "TYPE_VIEW_LONG_CLICKED";
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                return "TYPE_NOTIFICATION_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                return "TYPE_VIEW_SCROLLED";
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                return "TYPE_VIEW_SELECTED";
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                return "TYPE_WINDOW_CONTENT_CHANGED";
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                return "TYPE_WINDOW_STATE_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                return "TYPE_VIEW_TEXT_SELECTION_CHANGED";
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                return "TYPE_VIEW_HOVER_ENTER";
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                return "TYPE_VIEW_HOVER_EXIT";
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                return "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                return "TYPE_GESTURE_DETECTION_START";
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                return "TYPE_GESTURE_DETECTION_END";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                return "TYPE_TOUCH_INTERACTION_START";
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                return "TYPE_TOUCH_INTERACTION_END";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                return "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                return "TYPE_VIEW_CONTEXT_CLICKED";
        }
        // Unlisted types fall back to their numeric value as text.
        return event.getEventType() + "";
    }

}

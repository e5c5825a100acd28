/*
 * Shows the progress screen for the force-stop run, built on UiTaskOverlay. setupView inflates two
 * panels: a main panel with a donut percentage and the current app name, and an error panel naming
 * one app. enableErrorMode and enableDefaultMode swap which panel is visible. updateProgress posts
 * each update to the UI thread with postOnUi. Every close control clears mRunning, shows the
 * stopping text and notifies the close-click listeners, which CloseAppsAction handles by winding
 * down its run.
 */
package com.privenex.taskkiller.logic.actions;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taskkiller.R;
import com.privenex.taskkiller.utils.UiUtil;
import com.privenex.uitasks.UiTaskOverlay;

public class OverlayWaitScreen extends UiTaskOverlay {
    public static String TAG = "OverlayWaitScreen";

    TextView mAppName;
    DonutProgress mProgressView;

    View mMainLayout ;

    View mErrorLayout ;
    Button mCloseErrorView;
    ImageView mErrorAppIcon ;
    TextView mErrorAppName ;
    View mErrorAppLayout ;



    public void updateProgress(final float progress, final String app){
        postOnUi(new Runnable() {
            @Override
            public void run() {
                onProgressUpdated(progress, app);
            }
        });

    }


    public OverlayWaitScreen(Context context, Context overlayContext) {
        super(context, overlayContext);
    }



    @Override
    protected View setupView(){
        super.setupView();


        // Inflated with the app's themed context and with no parent root.
        View view = LayoutInflater.from(UiUtil.getAppThemedContext(mContext)).inflate(R.layout.overlay_wait_screen, null, false);
        // Clickable so that touches on the overlay are consumed by it instead of reaching views
        // beneath.
        view.setClickable(true);
        mAppName = view.findViewById(R.id.app_name);

        mProgressView = view.findViewById(R.id.progress);

        View closeView = view.findViewById(R.id.close);
        TextView msgView = view.findViewById(R.id.msg);

        mMainLayout = view.findViewById(R.id.main_layout);

        mErrorLayout = view.findViewById(R.id.error_layout);
        mCloseErrorView = view.findViewById(R.id.error_close);
        mErrorAppIcon =  view.findViewById(R.id.error_app_icon);
        mErrorAppName =  view.findViewById(R.id.error_app_name);
        mErrorAppLayout =  view.findViewById(R.id.error_app_layout);


        // A maximum of 100 matches onProgressUpdated, which scales the 0 to 1 fraction by 100.
        mProgressView.setMax(100);
        mProgressView.setProgress(0);
        mProgressView.setText(mContext.getResources().getString(R.string.msg_starting));


        closeView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Performs the same steps as closeOverlay.
                mRunning = false;
                mProgressView.setText(mContext.getResources().getString(R.string.msg_stopping));
                notifyOnCloseClickedListeners();
            }
        });

        mCloseErrorView.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                closeOverlay();
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // smcp draws the app name in small capitals; font feature settings need API 21.
            mAppName.setFontFeatureSettings("smcp");
        }


        return view;
    }



    protected void onProgressUpdated(float progress, String app) {
        // progress is a fraction: 0.375 sets the bar to 37.5 and the text to "37%", since the cast
        // truncates.
        mProgressView.setProgress(progress * 100);
        mProgressView.setText((int) (progress * 100) + "%");

        // A null app, as sent for the settings task, or an empty label leaves the previous name
        // showing.
        if(app != null) {
            String name = getAppName(app);
            if (!name.isEmpty())
                mAppName.setText(name);
        }
    }


    @Override
    public void enableErrorMode(String app){
        super.enableErrorMode(app);

        mErrorAppName.setText(PackageHelper.getAppLabel(mContext, app));
        mErrorAppIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, app));
        // Tapping the app row, like the error close button, ends the overlay through closeOverlay.
        mErrorAppLayout.setClickable(true);
        mErrorAppLayout.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                closeOverlay();
            }
        });

        mMainLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void enableDefaultMode(){
        super.enableDefaultMode();

        mMainLayout.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);

    }
    void closeOverlay(){
        mRunning = false;
        mProgressView.setText(mContext.getResources().getString(R.string.msg_stopping));
        notifyOnCloseClickedListeners();
    }

    /**
     * Any exception from the label lookup yields an empty string, which onProgressUpdated skips.
     */
    private String getAppName(String pkgName) {
        try {
            return PackageHelper.getAppLabel(mContext, pkgName);
        } catch (Exception e) {
            return "";
        }
    }

}

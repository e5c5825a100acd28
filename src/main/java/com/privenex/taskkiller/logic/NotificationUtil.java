/*
 * Builds and manages the app's single ongoing notification. createNotificationBuilder first makes
 * sure a minimum-importance channel exists on Android O and later. It then returns a builder with
 * the app name, launcher icon, accent color and a tap action that opens MainActivity, and both
 * public build methods use it. The remaining methods cancel or replace notifications by id through
 * NotificationManager.
 */
package com.privenex.taskkiller.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.App;
import com.privenex.taskkiller.MainActivity;
import com.privenex.taskkiller.R;

public class NotificationUtil {

    /**
     * AppService passes this id to startForeground, so cancelNotification() and updateNotification
     * with this id act on the foreground service's notification.
     */
    public static final int NOTIFICATION_ID = 10;
    public static String TAG = NotificationUtil.class.getSimpleName();

    public static Notification buildNotification(){
        return createNotificationBuilder(true ).build();
    }

    public static Notification buildEmptyNotification(){
        return createNotificationBuilder(false).build();
    }

    public static void cancelAll(){
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    /**
     * Base for PendingIntent request codes; the content intent uses 1002.
     */
    static int REQUEST_CODE_BASE = 1000;
    /**
     * A channel's settings are fixed once it is created, so changing this id makes a new channel
     * rather than updating the existing one.
     */
    private static final String CHANNEL_ID = "my_channel_01";

    @RequiresApi(Build.VERSION_CODES.O)
    private static void createChannel() {

        final Context context = App.getContext();
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // check if the channel already exists
        if (notificationManager.getNotificationChannel(CHANNEL_ID) != null) {
            // An existing channel is left as it is, so the settings below apply only when the
            // channel is first created.
            return;
        }

        final String channelName = context.getResources().getString(R.string.app_name);

        // Minimum importance with no badge, lights or vibration keeps the foreground notification
        // silent and low in the shade.
        final NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);

        // Configure the notification channel
        notificationChannel.setShowBadge(false);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);

        notificationManager.createNotificationChannel(notificationChannel);

    }

    /**
     * Any exception is logged and null is returned instead of a builder.
     */
    private static NotificationCompat.Builder createNotificationBuilder( boolean greaterContent ) {
        final Context context = App.getContext();

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel();
            }

            final Intent intent = new Intent( App.getContext(), MainActivity.class );
            // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front instead of
            // stacking a new copy on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final int requestCode = REQUEST_CODE_BASE + 2;

            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras with
            // those of this intent.
            final PendingIntent pendingIntent = PendingIntent.getActivity( App.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT );

            return new NotificationCompat.Builder( App.getContext(), CHANNEL_ID )
                    .setPriority( NotificationCompat.PRIORITY_MIN )
                    .setSmallIcon( R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(App.getContext().getResources().getString(R.string.app_name))
                    .setColor(ContextCompat.getColor(context,R.color.lightTheme_accent))
                    .setAutoCancel(false);
        }catch (Exception ex){
            LogHelper.logx(ex);
        }

        return null;

    }

    public static void cancelNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }


    /**
     * Posting with an id that is already shown replaces that notification in place.
     */
    public static void updateNotification(int id, Notification newNotification){
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id, newNotification);

    }
}

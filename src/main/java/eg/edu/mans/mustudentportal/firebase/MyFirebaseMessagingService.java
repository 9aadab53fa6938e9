/*
 * Handles Firebase Cloud Messaging callbacks. An incoming message is logged, and if it carries a
 * notification part it becomes a system notification that opens ActivityMain. A refreshed
 * registration token goes to a backend. The token path reads the stored login type and user
 * identifiers from ApplicationDatabase and picks one of two endpoints, each with its own HTTP
 * method and parameter names. It then hands the request to ServiceApiCall through an Intent rather
 * than calling the network here.
 */
package eg.edu.mans.mustudentportal.firebase;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityMain;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.HashMap;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String logTag = MyFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.logWarning(logTag,"From",remoteMessage.getFrom());

        // The data payload is only logged, never shown, so a data-only message produces no
        // notification.
        if (remoteMessage.getData().size() > 0) {
            Logger.logWarning(logTag,"Message data payload",remoteMessage.getData().toString());
        }

        if (remoteMessage.getNotification() != null) {
            Logger.logWarning(logTag,"Message notification body",remoteMessage.getNotification().getBody());

            // Only the notification body is used; the title shown is always the application_name
            // string set in showNotification.
            showNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.logWarning(logTag,"Refreshed token",token);

        // This is the only call to sendTokenToServer here. If that method returns early because
        // login data is missing, nothing in this class retries, so the token stays unsent until
        // the next refresh.
        sendTokenToServer(token);
    }

    private void showNotification(String message){
        // Zero serves as both the PendingIntent request code and the notification ID, so each
        // message replaces the last: two messages in a row leave one notification showing the
        // second body.
        int requestCode = 0;
        Intent intent = new Intent(this, ActivityMain.class);
        // Tapping the notification brings up ActivityMain and closes any activities above it in
        // the task. FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The builder's channel ID is the app_name string, the same value used as channelId below.
        // On API 26+ the two must match for the notification to post to the channel created here.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this,getString(R.string.app_name))
                        .setSmallIcon(R.mipmap.icon_white)
                        .setContentTitle(getString(R.string.application_name))
                        .setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent);

        // Create Notification Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            String channelId = getResources().getString(R.string.app_name);
            // The name and ID share one string. Creating a channel whose ID already exists does
            // not add a duplicate, so repeating this for every message keeps a single channel.
            String channelName = getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            // Register the channel with the system
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(requestCode, notificationBuilder.build());
    }

    /**
     * HardwareIds is suppressed because the method reads Settings.Secure.ANDROID_ID for the device
     * ID parameter.
     */
    @SuppressLint("HardwareIds")
    private void sendTokenToServer(String refreshedToken) {
        ApplicationDatabase applicationDatabase = ApplicationDatabase.getInstance(getApplicationContext());

        //Call API registering the FCM token through ServiceApiCall
        Intent apiCallService = new Intent(getApplicationContext(), ServiceApiCall.class);

        // apiParameters Map to store parameters to be sent through the API
        HashMap<String, Object> apiParameters = new HashMap<>();

        Logger.logWarning(logTag, "Login type", applicationDatabase.getSettingsDao().getLoginType());

        // Without a stored login type no endpoint can be chosen, so the method returns before
        // building any request.
        if(applicationDatabase.getSettingsDao().getLoginType() == null) {
            Logger.logDebug(logTag, "Login type is null");
            return;
        }

        String apiName, apiUrl;
        int apiMethod;

        // Only "academic" and "credit" are handled, and any other value returns. Each branch sets
        // apiName, apiMethod and apiUrl, which Java's definite-assignment rule requires before
        // they are used after the switch.
        switch (applicationDatabase.getSettingsDao().getLoginType()) {
            case "academic":
                apiName = "ApiFcmTokenAcademic";
                // The academic endpoint uses POST with keys UUID, DeviceID and GoogleID; the
                // credit one uses GET with ID, deviceID and registeryID, so the key spelling
                // differs per branch.
                apiMethod = Request.Method.POST;
                apiUrl = ServerUrls.getGoogleIdUrl(applicationDatabase);

                Logger.logWarning(logTag, "UUID", applicationDatabase.getUserDao().getUuid());

                if(applicationDatabase.getUserDao().getUuid() == null) {
                    Logger.logDebug(logTag, "Empty UUID");
                    return;
                }

                apiParameters.put("UUID", applicationDatabase.getUserDao().getUuid());
                apiParameters.put("DeviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                apiParameters.put("GoogleID", refreshedToken);
                break;
            case "credit":
                apiName = "ApiFcmTokenCredit";
                apiMethod = Request.Method.GET;
                apiUrl = ServerUrls.getRegisterDeviceUrl(applicationDatabase);

                Logger.logWarning(logTag, "User ID", applicationDatabase.getUserDao().getUserId());

                // The credit branch needs the stored user ID instead of the UUID and likewise
                // returns without sending when it is null.
                if(applicationDatabase.getUserDao().getUserId() == null) {
                    Logger.logDebug(logTag, "Empty user ID");
                    return;
                }

                apiParameters.put("ID", applicationDatabase.getUserDao().getUserId());
                apiParameters.put("deviceID", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                apiParameters.put("registeryID", refreshedToken);
                break;
            default:
                Logger.logDebug(logTag, "Wrong login type");
                return;
        }

        //Adding parameters
        apiCallService.putExtra("ServiceApiName", apiName);
        apiCallService.putExtra("ServiceApiMethod", apiMethod);
        apiCallService.putExtra("ServiceApiUrl", apiUrl);
        // HashMap is Serializable, so the parameter map travels in the Intent as a Serializable
        // extra.
        apiCallService.putExtra("ServiceApiParameters", apiParameters);

        // ServiceApiCall carries out the request once started; this method neither waits for nor
        // checks a result.
        startService(apiCallService);
    }
}

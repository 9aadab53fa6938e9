/*
 * Builds the app's main menu screen. onCreate applies the stored language, registers the device's
 * messaging token with the server, subscribes to push topics and creates a notification channel on
 * Android O and later. It then shows the stored user picture and name and fills a grid menu. Grid
 * clicks are turned into target activities using the stored login type and the tapped position.
 * User and settings values are read from the ApplicationDatabase held in the database field, so
 * that field must be set before anything else reads it. Every menu and settings navigation starts
 * the target and finishes this activity, while the back key asks for confirmation first.
 */
package eg.edu.mans.mustudentportal.activities;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.adapter.MenuGridAdapter;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.gridview.GridViewExpandableHeight;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.HashMap;

public class ActivityMain extends AppCompatActivity
{
    /**
     * Passed to every Logger call and to the language and analytics helpers as the screen
     * identifier; its value is the simple class name.
     */
    private static final String TAG = ActivityMain.class.getSimpleName();
    /**
     * Assigned at the start of onCreate and read later by subscribeToTopics and by the click
     * listeners, so it must stay the first thing onCreate sets.
     */
    private ApplicationDatabase database;
    /**
     * Kept as a field rather than a local so the Picasso callback can reach the view and change
     * its border after the picture loads.
     */
    private CircularImageView userImage;

    /**
     * Sets up the whole screen in one pass. Listeners registered here run later on user events,
     * and the token upload finishes later in a Firebase callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The singleton is fetched from the application context, so the instance does not depend
        // on this activity's lifetime.
        database = ApplicationDatabase.getInstance(getApplicationContext());
        // Runs before setContentView, so any language change it makes is already in place when the
        // layout is inflated.
        PortalViewUtils.applyUserLanguage(database, TAG, this, this);

        setContentView(R.layout.activity_main);

        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

        // The token request is asynchronous, so the server call happens later in its success
        // listener. subscribeToTopics runs right away and relies on the database field set above.
        registerFcmToken();
        subscribeToTopics();

        // Create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel id is taken from the app_name string, so notifications must be posted
            // with that same id to land in this channel.
            String channelId = getString(R.string.app_name);
            String channelName = getString(R.string.application_name);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            if(notificationManager != null)
            {
                // High importance lets notifications on this channel make a sound and show as
                // heads-up alerts. If a channel with this id already exists, the system keeps the
                // importance it already has.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(channel);
            }
        }

        // Check for extra data in the intent
        if (getIntent().getExtras() != null)
        {
            for (String key : getIntent().getExtras().keySet())
            {
                // Extras may carry any type. The %s format prints a null value as "null" instead
                // of failing.
                Object value = getIntent().getExtras().get(key);
                Logger.debug(TAG, "Notification accompanying data",
                                String.format("Key: %s Value: %s", key, value));
            }
        }

        userImage = findViewById(R.id.iv_user_image);
        AppCompatTextView userName = findViewById(R.id.tv_user_name);
        AppCompatImageView endButton = findViewById(R.id.actionbar_bt_end);
        GridViewExpandableHeight gridView = findViewById(R.id.grid_view);
        final ScrollView scrollView = findViewById(R.id.scroll_main);
        TextView footer = findViewById(R.id.footer);

        // The same stored path is used for loading the picture and for both callback logs, so all
        // three messages show the value that was requested.
        Logger.debug(TAG, "User image path", database.getUserDao().getUserImagePath());

        // The logo shows while loading and stays if loading fails. fit() waits until the view has
        // been measured and scales the picture to its size.
        Picasso.get().load(database.getUserDao().getUserImagePath()).placeholder(R.drawable.logo)
            .error(R.drawable.logo).fit().into(userImage, new Callback()
        {
            @Override
            public void onSuccess()
            {
                Logger.debug(TAG, "User image loaded " + database.getUserDao().getUserImagePath());

                // The border becomes fully opaque only when the user's own picture loads. After an
                // error the logo stays with whatever border alpha the layout gave it.
                userImage.setBorderAlpha(1.0f);
            }

            @Override
            public void onError(Exception e)
            {
                Logger.error(TAG, "User image not loaded " + database.getUserDao().getUserImagePath());
            }
        });

        // Shows the stored name as it is; no placeholder text is supplied here.
        userName.setText(database.getUserDao().getUserName());

        footer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PortalViewUtils.openFooterLink(ActivityMain.this);
            }
        });

        endButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Logger.debug(TAG, "Settings button clicked");

                Intent intent = new Intent(ActivityMain.this, ActivitySettings.class);

                startActivity(intent);

                // The activity is finished right after launching settings, so it does not stay in
                // the back stack behind that screen.
                finish();
            }
        });

        gridView.setExpanded(true);

        // The switch in the click listener routes by position alone. Any change to the order of
        // items this adapter produces must be matched in both login-type branches below.
        gridView.setAdapter(new MenuGridAdapter(this, database.getSettingsDao().getLoginType(),
                        database.getSettingsDao().getPortalUrl(), database.getSettingsDao().getServerName()));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Logger.debug(TAG, "Login type", database.getSettingsDao().getLoginType());

                // The cast requires every grid cell view to be an AppCompatTextView.
                if(view != null)
                {
                    Logger.debug(TAG, "Clicked view text",
                                    ((AppCompatTextView)view).getText().toString());
                }

                // Only "academic" and "credit" open screens. Any other value just logs an error,
                // and a position with no case does nothing, leaving this activity open.
                switch (database.getSettingsDao().getLoginType())
                {
                    case "academic":
                        // The academic menu maps positions 0 to 9 to ten fixed screens, and each
                        // choice finishes this activity.
                        switch (position)
                        {
                            case 0:
                                startActivity(new Intent(ActivityMain.this, ActivityBasicData.class));

                                finish();

                                break;
                            case 1:
                                startActivity(new Intent(ActivityMain.this, ActivityStudyTimetable.class));

                                finish();

                                break;
                            case 2:
                                startActivity(new Intent(ActivityMain.this, ActivityRegistrationFees.class));

                                finish();

                                break;
                            case 3:
                                startActivity(new Intent(ActivityMain.this, ActivityExamTimetable.class));

                                finish();

                                break;
                            case 4:
                                startActivity(new Intent(ActivityMain.this, ActivityAcademicResults.class));

                                finish();

                                break;
                            case 5:
                                startActivity(new Intent(ActivityMain.this, ActivityRestaurants.class));

                                finish();

                                break;
                            case 6:
                                startActivity(new Intent(ActivityMain.this, ActivityNews.class));

                                finish();

                                break;
                            case 7:
                                startActivity(new Intent(ActivityMain.this, ActivityCities.class));

                                finish();

                                break;
                            case 8:
                                startActivity(new Intent(ActivityMain.this, ActivityHospitals.class));

                                finish();

                                break;
                            case 9:
                                startActivity(new Intent(ActivityMain.this, ActivityExams.class));

                                finish();

                                break;
                        }

                        break;
                    case "credit":
                        // The credit menu maps positions 0 to 11. Positions 1 to 3 depend on the
                        // stored user status; the rest are fixed.
                        switch (position)
                        {
                            case 0:
                                startActivity(new Intent(ActivityMain.this, ActivityBasicData.class));

                                finish();

                                break;
                            case 1:
                                // With status "ok", positions 1, 2 and 3 open course grades,
                                // restaurants and news. Any other status opens program courses,
                                // study timetable and registration fees instead. For example, a
                                // user with status "ok" who taps position 2 reaches the same
                                // restaurants screen as position 6.
                                if(database.getUserDao().getUserStatus().equals("ok"))
                                {
                                    startActivity(new Intent(ActivityMain.this, ActivityCoursesGrades.class));
                                }
                                else
                                {
                                    startActivity(new Intent(ActivityMain.this, ActivityProgramCourses.class));
                                }

                                finish();

                                break;
                            case 2:
                                if(database.getUserDao().getUserStatus().equals("ok"))
                                {
                                    startActivity(new Intent(ActivityMain.this, ActivityRestaurants.class));
                                }
                                else
                                {
                                    startActivity(new Intent(ActivityMain.this, ActivityStudyTimetable.class));
                                }

                                finish();
                                break;
                            case 3:
                                if(database.getUserDao().getUserStatus().equals("ok"))
                                {
                                    startActivity(new Intent(ActivityMain.this, ActivityNews.class));
                                }
                                else
                                {
                                    startActivity(new Intent(ActivityMain.this, ActivityRegistrationFees.class));
                                }

                                finish();

                                break;
                            case 4:
                                startActivity(new Intent(ActivityMain.this, ActivityExamTimetable.class));

                                finish();

                                break;
                            case 5:
                                startActivity(new Intent(ActivityMain.this, ActivityCoursesGrades.class));

                                finish();

                                break;
                            case 6:
                                startActivity(new Intent(ActivityMain.this, ActivityRestaurants.class));

                                finish();

                                break;
                            case 7:
                                startActivity(new Intent(ActivityMain.this, ActivityNews.class));

                                finish();

                                break;
                            case 8:
                                startActivity(new Intent(ActivityMain.this, ActivityCities.class));

                                finish();

                                break;
                            case 9:
                                startActivity(new Intent(ActivityMain.this, ActivityHospitals.class));

                                finish();

                                break;
                            case 10:
                                startActivity(new Intent(ActivityMain.this, ActivitySysMail.class));

                                finish();

                                break;
                            case 11:
                                startActivity(new Intent(ActivityMain.this, ActivityExams.class));

                                finish();

                                break;
                        }

                        break;
                    // An unknown login type leaves the screen as it is; only the error log records
                    // the click.
                    default:
                        Logger.error(TAG, "Wrong login type");
                }
            }
        });

        // This listener is attached before the first layout finishes, so its first callback sees
        // the grid already measured.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Runs after the first layout pass only, so the ScrollView starts at the top and
                // later passes keep the user's scroll position.
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * super.onBackPressed is not called, so the back key only opens this dialog; the activity
     * closes only through the OK button.
     */
    @Override
    public void onBackPressed()
    {
        Logger.debug(TAG, "Back button clicked");

        // The dialog uses the lang_dialog style, and its message and button texts come from string
        // resources, so they follow the language applied in onCreate.
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityMain.this, R.style.lang_dialog);
        builder.setMessage(getString(R.string.close_application))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Logger.debug(TAG, "OK button clicked");
                        Logger.debug(TAG, "Closing application");

                        dialog.dismiss();

                        // Only this activity is finished. Nothing else in this method stops the
                        // process.
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Logger.debug(TAG, "Cancel button clicked");
                        Logger.debug(TAG, "Closing dialog");

                        dialog.dismiss();
                    }
                })
                .setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Gets the Firebase instance ID token and, once it arrives, hands a server registration
     * request to ServiceApiCall. The HardwareIds suppression covers the ANDROID_ID reads used as
     * the device identifier.
     */
    @SuppressLint("HardwareIds")
    private void registerFcmToken()
    {
        // Firebase initialization
        FirebaseApp.initializeApp(this);
        // Get new Instance ID token
        if(FirebaseInstanceId.getInstance() != null)
        {
            // All server work happens inside this success callback. Nothing is sent until a token
            // arrives, and an empty token only logs an error.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>()
            {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult)
                {
                    String token = instanceIdResult.getToken();

                    Logger.debug(TAG, "FCM token", token);

                    if (!token.isEmpty())
                    {
                        // The database is fetched again from the application context rather than
                        // through the field, so the callback does not depend on this activity's
                        // fields.
                        ApplicationDatabase database = ApplicationDatabase.getInstance(getApplicationContext());
                        // These defaults are always replaced by a valid branch; the default case
                        // returns before they could be used.
                        String api = "", url = "";
                        int method = Request.Method.GET;
                        Intent intent = new Intent(getApplicationContext(), ServiceApiCall.class);
                        HashMap<String, String> parameters = new HashMap<>();

                        Logger.debug(TAG, "Login type", database.getSettingsDao().getLoginType());

                        // Checked before the switch because switching on a null String throws
                        // NullPointerException.
                        if(database.getSettingsDao().getLoginType() == null)
                        {
                            Logger.error(TAG, "Login type is null");

                            return;
                        }

                        switch (database.getSettingsDao().getLoginType())
                        {
                            // The two login types send to different URLs, use different request
                            // methods (GET and POST) and different parameter names. The names are
                            // passed unchanged to ServiceApiCall, so their spelling and case must
                            // be kept.
                            case "credit":
                                api = "ApiFcmTokenCredit";
                                url = ServerUrls.getRegisterDeviceUrl(database);

                                Logger.debug(TAG, "User ID", database.getUserDao().getUserId());
                                Logger.debug(TAG, "graduates", database.getUserDao().getUserStatus());

                                // Without a user ID, no request is sent and the token is not
                                // registered this launch. onCreate tries again the next time it
                                // runs.
                                if(database.getUserDao().getUserId() == null)
                                {
                                    Logger.error(TAG, "Empty user ID");

                                    return;
                                }

                                parameters.put("ID", database.getUserDao().getUserId());
                                // ANDROID_ID identifies the device to the server, and the FCM
                                // token goes under the separate registeryID key.
                                parameters.put("deviceID", Settings.Secure.getString(getContentResolver(),
                                                Settings.Secure.ANDROID_ID));
                                parameters.put("registeryID", token);

                                method = Request.Method.GET;

                                break;
                            case "academic":
                                api = "ApiFcmTokenAcademic";
                                url = ServerUrls.getGoogleIdUrl(database);

                                Logger.debug(TAG, "UUID", database.getUserDao().getUuid());

                                // The academic request is keyed by UUID. A missing UUID stops the
                                // upload, just as a missing user ID does for credit.
                                if(database.getUserDao().getUuid() == null)
                                {
                                    Logger.error(TAG, "Empty UUID");

                                    return;
                                }

                                parameters.put("UUID", database.getUserDao().getUuid());
                                parameters.put("DeviceID", Settings.Secure.getString(getContentResolver(),
                                                Settings.Secure.ANDROID_ID));
                                parameters.put("GoogleID", token);

                                method = Request.Method.POST;

                                break;
                            default:
                                Logger.error(TAG, "Wrong login type");

                                return;
                        }

                        // ServiceApiCall reads these four extras by exact key. HashMap is
                        // Serializable, so the parameter map travels in the intent as a
                        // serializable extra.
                        intent.putExtra("ServiceApiName", api);
                        intent.putExtra("ServiceApiMethod", method);
                        intent.putExtra("ServiceApiUrl", url);
                        intent.putExtra("ServiceApiParameters", parameters);

                        // The request runs in the service and not in this activity, so it can go
                        // on after this activity finishes.
                        startService(intent);
                    }
                    else
                    {
                        Logger.error(TAG, "No token");
                    }
                }
            });
        }
        else
        {
            Logger.error(TAG, "Firebase not initialized");
        }
    }

    /**
     * Subscribes the device to shared topics for one server name and to a per-user topic whose
     * name is the user's UUID or user ID, depending on the login type.
     */
    private void subscribeToTopics()
    {
        // Firebase initialization
        FirebaseApp.initializeApp(this);

        // The two shared topics are joined only when the stored server name equals this fixed
        // Arabic name exactly; any other server gets only the per-user topic.
        if(database.getSettingsDao().getServerName().equals("جامعة المنصورة")
                        && FirebaseMessaging.getInstance() != null)
        {
            FirebaseMessaging.getInstance().subscribeToTopic("MansouraUniversity");
            FirebaseMessaging.getInstance().subscribeToTopic("MansouraUniversityNews");
        }

        // Academic users subscribe under their UUID and credit users under their user ID. Other
        // login types get no per-user topic, and a null identifier skips the subscription.
        if(database.getSettingsDao().getLoginType().equals("academic"))
        {
            if(database.getUserDao().getUuid() != null && FirebaseMessaging.getInstance() != null)
            {
                FirebaseMessaging.getInstance().subscribeToTopic(database.getUserDao().getUuid());
            }
        }
        else
        {
            if(database.getSettingsDao().getLoginType().equals("credit"))
            {
                if(database.getUserDao().getUserId() != null && FirebaseMessaging.getInstance() != null)
                {
                    FirebaseMessaging.getInstance().subscribeToTopic(database.getUserDao().getUserId());
                }
            }
        }
    }
}

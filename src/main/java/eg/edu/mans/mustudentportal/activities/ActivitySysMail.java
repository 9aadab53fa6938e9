/*
 * Loads the credit student's inbox through ServiceApiCall and shows it in an ExpandableListView.
 * onCreate sends the inbox request and registers SysMailReceiver on the shared API broadcast
 * action. The receiver stores the JSON body, and showMessages decodes it with Gson into messages,
 * whose order is also the order of the list groups. Expanding a group looks up its message by that
 * position. For an unread message not yet reported, it sends a status-change request whose result
 * is only logged. readMessages remembers the reported ids for the life of the activity.
 */
package eg.edu.mans.mustudentportal.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.adapter.MailExpandableAdapter;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.InBoxCredit;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the credit student's inbox, a group per message (its subject) with its sender, date and
 * text as children. Expanding an unread message tells the server it was read.
 */
public class ActivitySysMail extends AppCompatActivity {
    //final Variables
    private static final String TAG = ActivitySysMail.class.getSimpleName();
    //Normal variables
    private BroadcastReceiver receiver;
    /**
     * Read for the language, the credit user values and the server addresses.
     */
    private ApplicationDatabase database;
    /**
     * One Gson instance reused for every inbox response.
     */
    private Gson gson;

    //UI controllers
    private AVLoadingIndicatorView loadingIndicator;
    private TextView textError;
    private ExpandableListView listMail;
    //Variables
    private String apiResponse;
    /**
     * Replaced by each decoded inbox; index i is the message shown as group i, which is how the
     * expand listener finds the tapped message.
     */
    private List<InBoxCredit.Messages> messages;
    /**
     * Ids already sent as read in this activity; a HashSet, so add reports whether an id is new.
     */
    private Set<String> readMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = ApplicationDatabase.getInstance(getApplicationContext());
        gson = new Gson();
        apiResponse = "";
        messages = new ArrayList<>();
        readMessages = new HashSet<>();
        //Apply layout language
        PortalViewUtils.applyUserLanguage(database, TAG, this, ActivitySysMail.this);
        setContentView(R.layout.activity_sys_mail);
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

        //Bind UI controllers
        AppCompatImageView back = findViewById(R.id.actionbar_bt_start);
        TextView footer = findViewById(R.id.footer);
        loadingIndicator = findViewById(R.id.loading);
        textError = findViewById(R.id.tv_error);
        listMail = findViewById(R.id.elv_mail);

        //Set back button icon according to the language
        Logger.logWarning(TAG, "Language", database.getSettingsDao().getLanguage());
        // Switching on a null String would throw; ActivitySplash stores a language at launch, so
        // one is present here.
        switch (database.getSettingsDao().getLanguage()) {
            case "en":
                back.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            case "ar":
                back.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            default:
                Logger.logDebug(TAG, "Wrong language");
                return;
        }

        //Set footer link
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalViewUtils.openFooterLink(ActivitySysMail.this);
            }
        });

        //Set back button click listener
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        //Mark an unread message as read when it is expanded
        listMail.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // groupPosition indexes messages directly because showMessages adds the subjects
                // in the list's order.
                InBoxCredit.Messages message = messages.get(groupPosition);
                // The status test runs first, so read messages never enter the set, and add then
                // returns false for an id already sent. Expanding the same unread message three
                // times sends one request, since its local status stays "unread" afterwards.
                if ("unread".equals(message.getStatus()) && readMessages.add(message.getID())) {
                    requestReadMessage(message.getID());
                }
            }
        });

        //Request the inbox
        requestInbox();

        //Register activity to the broadcast
        receiver = new SysMailReceiver();
        // All ServiceApiCall results share this action; SysMailReceiver sorts them by
        // ServiceApiName.
        IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(ActivitySysMail.this).registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        //Unregister activity from the broadcast
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ActivitySysMail.this).unregisterReceiver(receiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    /**
     * Go back to the {@link ActivityMain}
     */
    private void goBack() {
        Logger.logInfo(TAG, "Going back to main");
        // Starting ActivityMain and finishing replaces this screen instead of returning through
        // the back stack.
        startActivity(new Intent(ActivitySysMail.this, ActivityMain.class));
        finish();
    }

    /**
     * The stored credit user name, password and id, as the other credit calls send them
     */
    private HashMap<String, String> creditParameters() {
        // A fresh map on every call, so requestReadMessage can add msgID without changing the map
        // another request holds; values are taken from the user table as stored.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("un", database.getUserDao().getUn());
        parameters.put("pw", database.getUserDao().getPw());
        parameters.put("id", database.getUserDao().getUserId());
        return parameters;
    }

    /**
     * Intent to the service to request the student's messages
     */
    private void requestInbox() {
        Intent apiIntent = new Intent(getApplicationContext(), ServiceApiCall.class);
        // The result broadcast carries ApiStudentInboxCredit, which SysMailReceiver checks before
        // showing the inbox.
        apiIntent.putExtra("ServiceApiName", "ApiStudentInboxCredit");
        apiIntent.putExtra("ServiceApiMethod", Request.Method.GET);
        apiIntent.putExtra("ServiceApiUrl", ServerUrls.getInboxUrl(database));
        apiIntent.putExtra("ServiceApiParameters", creditParameters());
        startService(apiIntent);
    }

    /**
     * Intent to the service to mark a message as read
     */
    private void requestReadMessage(String messageId) {
        HashMap<String, String> parameters = creditParameters();
        // Adds the message id to the same credit values the inbox request sends.
        parameters.put("msgID", messageId);
        Intent apiIntent = new Intent(getApplicationContext(), ServiceApiCall.class);
        // This name, spelled as it stands, is what SysMailReceiver matches; renaming it on one
        // side only stops the result from being logged.
        apiIntent.putExtra("ServiceApiName", "ApiStudentInboxStstusChangeCredit");
        apiIntent.putExtra("ServiceApiMethod", Request.Method.GET);
        apiIntent.putExtra("ServiceApiUrl", ServerUrls.getReadMessageUrl(database));
        apiIntent.putExtra("ServiceApiParameters", parameters);
        startService(apiIntent);
    }

    /**
     * Show error to the user in a Text view.
     *
     * @param error Error to show
     */
    private void showError(String error) {
        // Hides the list too, so a later failure replaces an inbox already on screen.
        loadingIndicator.setVisibility(View.GONE);
        listMail.setVisibility(View.GONE);
        textError.setText(error);
        textError.setVisibility(View.VISIBLE);
    }

    /**
     * Show the messages in the expandable list
     */
    private void showMessages() {
        // Replacing messages here keeps the expand listener's positions in step with the new
        // adapter set below.
        messages = gson.fromJson(apiResponse, InBoxCredit.class).getMessages();
        if (messages.size() > 0) {
            List<String> subjects = new ArrayList<>();
            HashMap<String, List<String>> details = new HashMap<>();
            for (InBoxCredit.Messages message : messages) {
                List<String> children = new ArrayList<>();
                // Children are shown in this order: the sender's Name from getFromDetails, the
                // date, then getmPart.
                children.add(String.valueOf(message.getFromDetails().get("Name")));
                children.add(message.getDate());
                children.add(message.getmPart());
                subjects.add(message.getSubject());
                details.put(message.getSubject(), children);
            }
            // The adapter gets the subjects as groups and their children looked up by subject.
            listMail.setAdapter(new MailExpandableAdapter(this, subjects, details));
            loadingIndicator.setVisibility(View.GONE);
            textError.setVisibility(View.GONE);
            listMail.setVisibility(View.VISIBLE);
        } else {
            // An inbox with no messages shows the no-data message instead of an empty list.
            showError(getString(R.string.no_data));
        }
    }

    /**
     * Reacts to the inbox and read-status results. A missing intent is shown as a load error.
     */
    public class SysMailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logWarning(TAG, "API name", intent.getStringExtra("ServiceApiName"));
                if ("ApiStudentInboxCredit".equals(intent.getStringExtra("ServiceApiName"))) {
                    // Missing flags count as failure: ServiceApiFail defaults to true and so does
                    // ServiceApiNetworkError, so an intent without them shows the network error.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        // The body is decoded only when ServiceApiSuccess is explicitly true.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(TAG, "Get data success");
                            apiResponse = intent.getStringExtra("ServiceApiData");
                            showMessages();
                        } else {
                            Logger.logInfo(TAG, "Get data failed");
                            showError(getString(R.string.load_data_error));
                        }
                    }
                }
                // A separate if, not an else if: read-status results are only logged and never
                // change the screen.
                if ("ApiStudentInboxStstusChangeCredit".equals(intent.getStringExtra("ServiceApiName"))) {
                    Logger.logWarning(TAG, "Message read", String.valueOf(intent.getBooleanExtra("ServiceApiSuccess", false)));
                }
            } else {
                Logger.logDebug(TAG, "Intent is null");
                showError(getString(R.string.load_data_error));
            }
        }
    }
}

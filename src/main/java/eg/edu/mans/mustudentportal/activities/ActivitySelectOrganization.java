package eg.edu.mans.mustudentportal.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.customviews.organization.OrganizationAdapter;
import eg.edu.mans.mustudentportal.customviews.organization.OrganizationGroup;
import eg.edu.mans.mustudentportal.customviews.organization.OrganizationItem;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.model.gson.Organization;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that show organizations user can select to login as student in it
 */
public class ActivitySelectOrganization extends AppCompatActivity {

    /**
     * Save log tag constant
     */
    private static final String LOG_TAG = ActivitySelectOrganization.class.getSimpleName();

    /**
     * Save error text view
     */
    private TextView errorText;

    /**
     * Save loading indicator view
     */
    private AVLoadingIndicatorView loadingIndicator;

    /**
     * Save organizations recycler view
     */
    private RecyclerView organizationsList;

    /**
     * Save application database instance
     */
    private ApplicationDatabase database;

    /**
     * Save organization adapter
     */
    private OrganizationAdapter adapter;

    /**
     * Save api response data
     */
    private String responseData = "";

    /**
     * Save gson instance
     */
    private Gson gson = new Gson();

    /**
     * Save api result broadcast receiver
     */
    private BroadcastReceiver apiReceiver;

    /**
     * Save boolean to determine if activity come from settings activity
     */
    private boolean fromSettings = false;

    /**
     * Save boolean to determine if activity come from login activity
     */
    private boolean fromLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get application database instance
        database = ApplicationDatabase.getInstance(getApplicationContext());
        //check user language and apply it to app
        PortalViewUtils.applyUserLanguage(database, LOG_TAG, this, this);
        //set activity content view
        setContentView(R.layout.activity_select_organization);
        //init crashlytics
        PortalViewUtils.initCrashlytics(getApplicationContext());
        //log fabric event
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", LOG_TAG, false, LOG_TAG);
        //get back button view
        AppCompatImageView backBtn = findViewById(R.id.actionbar_bt_start);
        //get footer view
        TextView footer = findViewById(R.id.footer);
        //get loading indicator view
        loadingIndicator = findViewById(R.id.loading);
        //get error text view
        errorText = findViewById(R.id.tv_error);
        //get organizations recycler view
        organizationsList = findViewById(R.id.recycler_organizations);
        //check whether activity come from settings activity or login activity
        if (getIntent() == null || (!getIntent().getBooleanExtra("SelectOrganizationFromSettings", false) && !getIntent().getBooleanExtra("SelectOrganizationFromLogin", false))) {
            // With neither extra set this screen was opened without a settings or login origin, so
            // both flags stay false, a close icon is shown and back only finishes this activity.
            backBtn.setImageResource(R.drawable.ic_close_black_24dp);
        } else {
            Logger.logInfo(LOG_TAG, "User coming from settings activity");
            // The two origins are checked in this order and set with else-if, so at most one of
            // fromSettings and fromLogin is ever true.
            if (getIntent().getBooleanExtra("SelectOrganizationFromSettings", false)) {
                fromSettings = true;
            } else if (getIntent().getBooleanExtra("SelectOrganizationFromLogin", false)) {
                fromLogin = true;
            } else {
                Logger.logDebug(LOG_TAG, "Wrong activity");
                return;
            }
            // The back arrow follows text direction: forward for "ar", back for "en". Any other
            // stored language returns here, before the click listeners are set, organizations are
            // fetched or the receiver is registered.
            Logger.logWarning(LOG_TAG, "Language", database.getSettingsDao().getLanguage());
            //check user language and set back icon accordingly
            switch (database.getSettingsDao().getLanguage()) {
                case "ar":
                    backBtn.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                    break;
                case "en":
                    backBtn.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                    break;
                default:
                    Logger.logDebug(LOG_TAG, "Wrong language");
                    return;
            }
        }
        //footer clicked
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open website
                PortalViewUtils.openFooterLink(ActivitySelectOrganization.this);
            }
        });
        //back button clicked
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //go back to login or settings
                goBack();
            }
        });
        //fetch organizations
        fetchOrganizations();
        //init api result broadcast receiver
        apiReceiver = new ApiResultReceiver();
        // The receiver is registered here and unregistered in onDestroy, so results are only shown
        // while this activity exists.
        IntentFilter intentFilter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        intentFilter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        //register api result broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(apiReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        //go back to login or settings
        goBack();
    }

    @Override
    protected void onDestroy() {
        //check whether api result broadcast receiver is not null
        if (apiReceiver != null) {
            //unregister api result broadcast receiver
            LocalBroadcastManager.getInstance(this).unregisterReceiver(apiReceiver);
            Logger.logInfo(LOG_TAG, "Broadcast unregistered");
        }
        // The receiver is removed before super.onDestroy so no broadcast reaches a destroyed
        // activity.
        super.onDestroy();
    }

    /**
     * The adapter only exists after a successful organizations result, so its state is saved only
     * once the list has been built.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        //call super onSaveInstanceState method
        super.onSaveInstanceState(savedInstanceState);
        //check if organization adapter is not null
        if (adapter != null) {
            //save adapter state
            adapter.onSaveInstanceState(savedInstanceState);
        }
    }

    /**
     * If the list has not been rebuilt yet, the adapter is still null and the saved adapter state
     * is skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //call super onRestoreInstanceState method
        super.onRestoreInstanceState(savedInstanceState);
        //check if organization adapter is not null
        if (adapter != null) {
            //restore adapter state
            adapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * go back to settings or login
     */
    private void goBack() {
        // Since onCreate sets at most one flag, at most one activity is started here. With no flag
        // set, this only finishes.
        if (fromSettings) {
            //go back to settings
            Logger.logInfo(LOG_TAG, "Going back to settings");
            Intent openSettings = new Intent(ActivitySelectOrganization.this, ActivitySettings.class);
            startActivity(openSettings);
        }
        if (fromLogin){
            //go back to login
            Logger.logInfo(LOG_TAG, "Going back to login");
            Intent openLogin = new Intent(ActivitySelectOrganization.this, ActivityLogin.class);
            startActivity(openLogin);
        }
        //finish current activity
        finish();
    }

    /**
     * fetch organizations from server
     */
    private void fetchOrganizations() {
        //init intent used to start service api call intent service
        Intent intent;
        // The application context is used so the service does not hold this activity. The result
        // comes back as a local broadcast handled by ApiResultReceiver.
        intent = new Intent(getApplicationContext(), ServiceApiCall.class);
        //add api name to be called
        intent.putExtra("ServiceApiName", "ApiOrganizations");
        //add api method to be used
        intent.putExtra("ServiceApiMethod", Request.Method.POST);
        //add api full url to be called
        intent.putExtra("ServiceApiUrl", "https://portal.example/MobileService?fn=GetUniversities");
        //start intent service
        startService(intent);
    }

    /**
     * show error when error is raised
     *
     * @param errorMsg is message to show to user
     */
    private void showError(String errorMsg) {
        //hide loading indicator
        loadingIndicator.setVisibility(View.GONE);
        //hide organizations recycler view
        organizationsList.setVisibility(View.GONE);
        //show error message
        errorText.setText(errorMsg);
        //show error text view
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * show organizations to user
     */
    private void showOrganizations() {
        //convert response message as json data to organization class items
        Organization organizations = gson.fromJson(responseData, Organization.class);
        // Each university becomes one group. A university with both academic year and credit hour
        // data gives two items, and one with neither still adds a group with an empty item list.
        Logger.logWarning(LOG_TAG, "Organizations", gson.toJson(organizations));
        //init list holder for organization groups
        List organizationGroups = new ArrayList<>();
        //loop over organizations
        for (int i = 0; i < organizations.getUniversities().size(); i++) {
            //init list holder for single organization
            List<OrganizationItem> organizationItems = new ArrayList<>();
            //add organization academic items to organization object
            if (organizations.getUniversities().get(i).getAcademyYear() != null && !organizations.getUniversities().get(i).getAcademyYear().isEmpty()) {
                // The login type string is "academic" here and "credit" below. The click handler
                // and the settings screen compare against "academic", and anything else is treated
                // as credit hours.
                organizationItems.add(new OrganizationItem(organizations.getUniversities().get(i).getName(), "academic", organizations.getUniversities().get(i).getAcademyYear(), "academic", organizations.getUniversities().get(i).getPortal()));
            }
            //add organization credit items to organization object
            if (organizations.getUniversities().get(i).getCreditHour() != null && !organizations.getUniversities().get(i).getCreditHour().isEmpty()) {
                organizationItems.add(new OrganizationItem(organizations.getUniversities().get(i).getName(), "credit", organizations.getUniversities().get(i).getCreditHour(), "credit", organizations.getUniversities().get(i).getPortal()));
            }
            //add organization to organization groups
            organizationGroups.add(new OrganizationGroup(organizations.getUniversities().get(i).getName(), organizationItems));
        }
        //init organization adapter
        adapter = new OrganizationAdapter(organizationGroups);
        //handle organization click
        adapter.setOnOrganizationClickListener(new OrganizationAdapter.OnOrganizationClickListener() {
            /**
             * Method is used to handle organization click
             *
             * @param organizationItem is clicked organization item
             */
            @Override
            public void onOrganizationClick(final OrganizationItem organizationItem) {
                // currentServer stays "" when no origin flag is set. A selected server always has
                // the "%s (%s)" form, so it never equals "" and the confirm dialog is always
                // shown.
                Logger.logWarning(LOG_TAG, "Login type", database.getSettingsDao().getLoginType());
                String currentServer = "";
                if (fromSettings || fromLogin) {
                    // Built in the same format as selectedServer so the two can be compared. For
                    // example, a stored name "Faculty" with login type "academic" gives "Faculty
                    // (" plus the academic year label plus ")". Any login type other than
                    // "academic" uses the credit hours label.
                    currentServer = String.format("%s (%s)", database.getSettingsDao().getServerName(), database.getSettingsDao().getLoginType().equals("academic") ? getString(R.string.academic_year) : getString(R.string.credit_hours));
                }
                Logger.logWarning(LOG_TAG, "Server name", currentServer);
                String selectedServer = String.format("%s (%s)", organizationItem.getName(), organizationItem.getLoginType().equals("academic") ? getString(R.string.academic_year) : getString(R.string.credit_hours));
                Logger.logWarning(LOG_TAG, "Selected server", selectedServer);
                // Picking the server that is already stored returns to the origin screen without
                // saving and without the logout that saveOrganization does for settings.
                if (fromSettings && currentServer.equals(selectedServer)) {
                    Logger.logInfo(LOG_TAG, "User selected same current server");
                    Logger.logInfo(LOG_TAG, "Going back to settings");
                    Intent intent = new Intent(ActivitySelectOrganization.this, ActivitySettings.class);
                    startActivity(intent);
                    finish();
                }
                else if (fromLogin && currentServer.equals(selectedServer)){
                    // Same server picked from login: return to login with nothing changed.
                    Logger.logInfo(LOG_TAG, "User selected same current server");
                    Logger.logInfo(LOG_TAG, "Going back to login");
                    Intent intent = new Intent(ActivitySelectOrganization.this, ActivityLogin.class);
                    startActivity(intent);
                    finish();
                }
                else if (fromSettings) {
                    //show dialog to confirm server selection
                    showConfirmDialog(getString(R.string.confirm_logout), organizationItem);
                }
                else {
                    //show dialog to confirm server selection
                    showConfirmDialog(String.format("%s %s", getString(R.string.confirm_message), selectedServer), organizationItem);
                }
            }
        });
        //init linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //set layout manager to recycler view
        organizationsList.setLayoutManager(layoutManager);
        //set adapter to recycler view
        organizationsList.setAdapter(adapter);
        //hide loading indicator
        loadingIndicator.setVisibility(View.GONE);
        //hide error text view
        errorText.setVisibility(View.GONE);
        //show organizations recycler view
        organizationsList.setVisibility(View.VISIBLE);
    }

    /**
     * show dialog to confirm clicked organization
     *
     * @param message          is string message to show to user
     * @param organizationItem is clicked organization item
     */
    private void showConfirmDialog(String message, final OrganizationItem organizationItem) {
        //init alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.lang_dialog);
        //set dialog title, message, ok button click listener, cancel button click listener and set alert dialog is cancelable
        builder.setTitle(getString(R.string.confirm_organization)).setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            // The dialog is dismissed before saving, because saveOrganization finishes this
            // activity.
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //ok button clicked
                Logger.logInfo(LOG_TAG, "OK button clicked");
                //close dialog
                dialog.dismiss();
                //save organization
                saveOrganization(organizationItem);
            }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            // Cancel leaves the stored organization untouched and keeps this list open for another
            // choice.
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //cancel button clicked
                Logger.logInfo(LOG_TAG, "Cancel button clicked");
                //close dialog
                Logger.logInfo(LOG_TAG, "Closing dialog");
                dialog.dismiss();
            }
        }).setCancelable(true);
        //show dialog to user
        builder.create().show();
    }

    /**
     * save organization data
     *
     * @param organizationItem is clicked organization item
     */
    private void saveOrganization(OrganizationItem organizationItem) {
        //save organization name to local database
        database.getSettingsDao().setServerName(organizationItem.getName());
        //save organization url to local database
        database.getSettingsDao().setServerUrl(organizationItem.getServerUrl());
        //save organization portal to local database
        database.getSettingsDao().setPortalUrl(organizationItem.getPortal());
        //save organization login type to local database
        database.getSettingsDao().setLoginType(organizationItem.getLoginType());
        //check whether activity come from settings activity
        if (fromSettings) {
            //user is not logged in
            database.getSettingsDao().setLoggedIn(false);
        }
        //go to login
        Logger.logInfo(LOG_TAG, "Going to login");
        // All four organization settings are written before login is started, whatever screen
        // opened this one. Coming from settings also clears the logged-in flag, so changing
        // organization from settings acts as a logout. That is why the settings path shows the
        // logout confirmation.
        Intent openLogin = new Intent(ActivitySelectOrganization.this, ActivityLogin.class);
        startActivity(openLogin);
        //finish current activity
        finish();
    }

    /**
     * broadcast listener to perform action when service api intent that call api is done
     */
    public class ApiResultReceiver extends BroadcastReceiver {

        /**
         * Runs for every local API broadcast this activity receives while registered.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(LOG_TAG, "Received broadcast");
            //check whether intent is not null
            if (intent != null) {
                Logger.logInfo(LOG_TAG, "Intent available");
                // Only results named ApiOrganizations are handled. Broadcasts for other API names
                // fall through and change nothing on screen.
                Logger.logWarning(LOG_TAG, "API name", intent.getStringExtra("ServiceApiName"));
                //check broadcast api name
                if (intent.getStringExtra("ServiceApiName").equals("ApiOrganizations")) {
                    // ServiceApiFail defaults to true, so a result without that extra counts as a
                    // failure.
                    Logger.logWarning(LOG_TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    //check if get organization api fail
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        // When the network flag is missing, it also defaults to true and the
                        // network error is shown.
                        Logger.logWarning(LOG_TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        //check if api fail due to network error
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            //show network error message to user
                            showError(getString(R.string.network_error));
                        } else {
                            //show general error message to user
                            showError(getString(R.string.load_data_error));
                        }
                    } else {
                        //check whether get organization api fail or success
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            // The list is only built when ServiceApiFail is false and
                            // ServiceApiSuccess is true. A missing success flag counts as failure.
                            Logger.logInfo(LOG_TAG, "Get data success");
                            //get api response data
                            responseData = intent.getStringExtra("ServiceApiData");
                            //show organizations
                            showOrganizations();
                        } else {
                            // The server's message is shown when present; otherwise the generic
                            // load error is shown.
                            Logger.logInfo(LOG_TAG, "Get data failed");
                            //show api error message to user
                            showError(intent.getStringExtra("ServiceApiMessage") != null ? intent.getStringExtra("ServiceApiMessage") : getString(R.string.load_data_error));
                        }
                    }
                }
            } else {
                // A null intent cannot be matched to an API, so the generic load error is shown.
                Logger.logDebug(LOG_TAG, "Intent is null");
                //show general error message to user
                showError(getString(R.string.load_data_error));
            }
        }
    }
}

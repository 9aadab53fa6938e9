/*
 * Shows a student's basic registration data as one fragment per tab, picking one of two bottom
 * navigation bars by the stored login type. onCreate sets the language and views, restores the
 * chosen tab, calls loadBasicData to start ServiceApiCall with an intent, and registers
 * ApiResultReceiver for the local broadcast that carries the result. On success the receiver
 * stores the response text in basicData and calls showSelectedFragment, which reveals the matching
 * bar and puts in the fragment for selectedTabId; every failure path ends in showError. Tab taps
 * go through navigationListener, which updates selectedTabId and swaps fragments, passing each new
 * fragment the same basicData.
 */
package eg.edu.mans.mustudentportal.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.registration.ContactDataFragment;
import eg.edu.mans.mustudentportal.registration.GuardianDataFragment;
import eg.edu.mans.mustudentportal.registration.MilitaryDataFragment;
import eg.edu.mans.mustudentportal.registration.PersonalDataFragment;
import eg.edu.mans.mustudentportal.registration.PreviousQualificationFragment;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.HashMap;

public class ActivityBasicData extends AppCompatActivity {

    private static final String TAG = "ActivityBasicData";

    /**
     * The loading indicator, error text and fragment container are shown or hidden so that only
     * one of them is visible once a result arrives.
     */
    private AVLoadingIndicatorView loadingIndicator;
    private TextView errorText;
    private FrameLayout fragmentContainer;
    /**
     * Both bars share navigationListener and selectedTabId, so a tab id from either menu is
     * handled by the same switch cases.
     */
    private BottomNavigationView academicNavigation, creditNavigation;
    private ApplicationDatabase database;
    private BroadcastReceiver apiResultReceiver;
    /**
     * Raw response text from the service, handed to every fragment under the "BasicDataData" key;
     * until a successful result arrives, fragments opened from a tab receive this empty string.
     */
    private String basicData = "";
    /**
     * Survives recreation through onSaveInstanceState and onCreate, so after a rotation the same
     * tab is reopened once the data reloads.
     */
    private int selectedTabId = R.id.navigation_personal_data;
    /**
     * Shared by both bars: it records the tapped tab, then replaces the container's fragment with
     * a new one for that tab.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            Fragment fragment = null;
            String tag = "";

            Logger.logInfo(TAG, "Selected id", String.valueOf(item.getItemId()));

            // Stored before the switch, so an id with no matching case is still remembered and
            // later gives no fragment in showSelectedFragment.
            selectedTabId = item.getItemId();

            switch (item.getItemId()) {
                case R.id.navigation_contact_data:
                    fragment = new ContactDataFragment();
                    tag = ContactDataFragment.class.getSimpleName();
                    break;
                case R.id.navigation_guardian_data:
                    fragment = new GuardianDataFragment();
                    tag = GuardianDataFragment.class.getSimpleName();
                    break;
                case R.id.navigation_military_data:
                    fragment = new MilitaryDataFragment();
                    tag = MilitaryDataFragment.class.getSimpleName();
                    break;
                case R.id.navigation_personal_data:
                    fragment = new PersonalDataFragment();
                    tag = PersonalDataFragment.class.getSimpleName();
                    break;
                case R.id.navigation_previous_qualification_data:
                    fragment = new PreviousQualificationFragment();
                    tag = PreviousQualificationFragment.class.getSimpleName();
                    break;
            }

            // Only the five known tabs create a fragment; any other id leaves fragment null and
            // skips the transaction.
            if (fragment != null) {

                Bundle transferData = new Bundle();
                // Each tab gets a fresh fragment with its own copy of the response text, so no tab
                // keeps state from an earlier selection.
                transferData.putString("BasicDataData", basicData);
                fragment.setArguments(transferData);
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_container, fragment, tag)
                        .commit();
                // Returning true makes the bar show the tapped item as selected; returning false
                // leaves the previous selection.
                return true;
            }

            return false;
        }
    };

    /**
     * Life cycle method that runs at the start of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The database is fetched first because the language setting and, later, the login type
        // and user credentials are all read from it.
        database = ApplicationDatabase.getInstance(getApplicationContext());
        // The language is applied before setContentView so the layout is inflated with the user's
        // chosen locale.
        PortalViewUtils.applyUserLanguage(database, TAG, this, this);
        setContentView(R.layout.activity_basic_data);
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);

        AppCompatImageView imageView = findViewById(R.id.actionbar_bt_start);

        loadingIndicator = findViewById(R.id.loading);
        errorText = findViewById(R.id.tv_error);
        fragmentContainer = findViewById(R.id.frame_container);
        academicNavigation = findViewById(R.id.navigation_academic);
        creditNavigation = findViewById(R.id.navigation_credit);

        Logger.logInfo(TAG, "Language", database.getSettingsDao().getLanguage());

        // The back arrow points forward for Arabic and backward for English, since the back
        // direction flips in a right-to-left layout.
        switch (database.getSettingsDao().getLanguage()) {
            case "ar":
                imageView.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            case "en":
                imageView.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            default:
                Logger.logDebug(TAG, "Wrong language");
                return;
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToMain();
            }
        });

        academicNavigation.setOnNavigationItemSelectedListener(navigationListener);
        creditNavigation.setOnNavigationItemSelectedListener(navigationListener);

        // Restores the tab before loadBasicData, so the tab saved on rotation is the one
        // showSelectedFragment opens when the result arrives.
        if (savedInstanceState != null) {
            selectedTabId = savedInstanceState.getInt("MainSelectedTabId",
                    R.id.navigation_personal_data);
        }

        loadBasicData();

        apiResultReceiver = new ApiResultReceiver();
        // The receiver hears only this action, and onReceive further filters by the API name
        // carried in the intent.
        IntentFilter intentFilter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        intentFilter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                apiResultReceiver, intentFilter);
    }

    /**
     * Handles the back button for the activity
     */
    @Override
    public void onBackPressed() {
        // Back does not pop to the previous screen; it always opens the main screen and closes
        // this one.
        goBackToMain();
    }

    /**
     * Saves the selected tab of the activity
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The tab id is stored before super so it lands in the same bundle that onCreate reads
        // under "MainSelectedTabId".
        savedInstanceState.putInt("MainSelectedTabId", selectedTabId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Life cycle method that runs by activity destroy
     */
    @Override
    protected void onDestroy() {

        // Unregistering stops broadcasts from reaching a destroyed activity whose views are no
        // longer shown; the null check covers cases where onCreate returned before creating the
        // receiver.
        if (apiResultReceiver != null) {
            LocalBroadcastManager.getInstance(ActivityBasicData.this).unregisterReceiver(apiResultReceiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }

        super.onDestroy();
    }

    /**
     * Method that goes back to the main screen
     */
    private void goBackToMain() {

        Logger.logInfo(TAG, "Going back to main");
        // Starting the main screen and then finishing leaves this activity out of the back stack.
        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        finish();
    }

    /**
     * Method that loads the basic data
     */
    private void loadBasicData() {

        // Builds one request for ServiceApiCall; the extras set below tell it which API to call,
        // how, and the name to put on the broadcast result.
        Intent intent = new Intent(getApplicationContext(), ServiceApiCall.class);
        int method;
        String url, name;
        HashMap<String, String> parameters = new HashMap<>();

        Logger.logInfo(TAG, "Login type", database.getSettingsDao().getLoginType());

        // The login type decides both the endpoint and the credentials: for "credit", a GET to the
        // student info URL is sent with un, pw and id, and the result comes back named
        // "ApiBasicDataCredit".
        switch (database.getSettingsDao().getLoginType()) {

            case "academic":
                method = Request.Method.POST;
                url = ServerUrls.getPersonalDataUrl(database);
                name = "ApiBasicDataAcademic";
                parameters.put("UUID", database.getUserDao().getUuid());
                break;
            case "credit":
                method = Request.Method.GET;
                url = ServerUrls.getStudentInfoUrl(database);
                name = "ApiBasicDataCredit";
                parameters.put("un", database.getUserDao().getUn());
                parameters.put("pw", database.getUserDao().getPw());
                parameters.put("id", database.getUserDao().getUserId());
                break;
            default:
                Logger.logDebug(TAG, "Wrong login type");
                // An unknown login type never sends a request, so the error is shown at once
                // instead of waiting for a broadcast.
                showError(getString(R.string.load_data_error));
                return;
        }

        intent.putExtra("ServiceApiName", name);
        intent.putExtra("ServiceApiMethod", method);
        intent.putExtra("ServiceApiUrl", url);
        // The map is passed as a Serializable extra, which HashMap supports.
        intent.putExtra("ServiceApiParameters", parameters);

        startService(intent);
    }

    /**
     * Method that shows error message to the user
     */
    private void showError(String message) {

        // The error hides the container as well, so a failed reload does not leave an older
        // fragment visible next to the message.
        loadingIndicator.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.GONE);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Method that shows the selected fragment
     */
    private void showSelectedFragment() {

        // Runs only after a successful result; it rebuilds the tab view from selectedTabId instead
        // of relying on a tap.
        Fragment fragment = null;
        String tag = "";

        loadingIndicator.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);

        Logger.logInfo(TAG, "Login type", database.getSettingsDao().getLoginType());

        // The visible bar must match the login type so that selectedTabId is looked up in the menu
        // that holds that tab.
        switch (database.getSettingsDao().getLoginType()) {
            case "academic":
                creditNavigation.setVisibility(View.GONE);
                academicNavigation.setVisibility(View.VISIBLE);
                // Only the item is checked; navigationListener is not called, so the tab's
                // fragment is committed once, below.
                academicNavigation.getMenu().findItem(selectedTabId).setChecked(true);
                break;
            case "credit":
                academicNavigation.setVisibility(View.GONE);
                creditNavigation.setVisibility(View.VISIBLE);
                creditNavigation.getMenu().findItem(selectedTabId).setChecked(true);
                break;
            default:
                Logger.logDebug(TAG, "Wrong login type");
                showError(getString(R.string.load_data_error));
                return;
        }

        fragmentContainer.setVisibility(View.VISIBLE);

        Logger.logInfo(TAG, "Selected id", String.valueOf(selectedTabId));

        // This switch matches navigationListener, so a restored tab and a tapped tab show the same
        // fragment.
        switch (selectedTabId) {
            case R.id.navigation_contact_data:
                fragment = new ContactDataFragment();
                tag = ContactDataFragment.class.getSimpleName();
                break;
            case R.id.navigation_guardian_data:
                fragment = new GuardianDataFragment();
                tag = GuardianDataFragment.class.getSimpleName();
                break;
            case R.id.navigation_military_data:
                fragment = new MilitaryDataFragment();
                tag = MilitaryDataFragment.class.getSimpleName();
                break;
            case R.id.navigation_personal_data:
                fragment = new PersonalDataFragment();
                tag = PersonalDataFragment.class.getSimpleName();
                break;
            case R.id.navigation_previous_qualification_data:
                fragment = new PreviousQualificationFragment();
                tag = PreviousQualificationFragment.class.getSimpleName();
                break;
        }

        // An unknown tab id leaves the container visible but empty.
        if (fragment != null) {

            Bundle transferData = new Bundle();
            transferData.putString("BasicDataData", basicData);
            fragment.setArguments(transferData);
            // The result can arrive after the screen has stopped and saved its state; the tab is
            // still put in then, and a recreated screen asks for the data again.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.frame_container, fragment, tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Broadcast that receive the result of the loading of the basic data
     */
    public class ApiResultReceiver extends BroadcastReceiver {

        public ApiResultReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.logInfo(TAG, "Received broadcast");

            if (intent != null) {

                Logger.logInfo(TAG, "Intent available");
                Logger.logInfo(TAG, "API name",
                        intent.getStringExtra("ServiceApiName"));

                // Only the two basic data results are handled; broadcasts from other API calls
                // pass through this receiver and are ignored.
                if (intent.getStringExtra("ServiceApiName")
                        .equals("ApiBasicDataAcademic") ||
                        intent.getStringExtra("ServiceApiName")
                                .equals("ApiBasicDataCredit")) {

                    Logger.logInfo(TAG, "API fails", String.valueOf(intent.getBooleanExtra(
                            "ServiceApiFail", true)));

                    // A missing "ServiceApiFail" extra defaults to true, so an intent without it
                    // is treated as a failure.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {

                        Logger.logInfo(TAG, "Network error",
                                String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));

                        // With no "ServiceApiNetworkError" extra, the default of true makes the
                        // user see the network error message.
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.load_data_error));
                        }

                    } else {

                        // A call that did not fail still needs "ServiceApiSuccess" set to true; a
                        // missing flag defaults to false and goes to the error branch.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {

                            Logger.logInfo(TAG, "Get data success");

                            basicData = intent.getStringExtra("ServiceApiData");
                            showSelectedFragment();

                        } else {
                            Logger.logInfo(TAG, "Get data failed");
                            // A message from the server is shown when present; if there is none,
                            // the generic load error string is used.
                            showError((intent.getStringExtra("ServiceApiMessage") != null)
                                    ? intent.getStringExtra("ServiceApiMessage")
                                    : getString(R.string.load_data_error));
                        }
                    }
                }

            } else {
                Logger.logDebug(TAG, "Intent is null");
                // A null intent is handled like a failed load, so the loading indicator is never
                // left on screen.
                showError(getString(R.string.load_data_error));
            }
        }
    }
}

/*
 * Runs the login screen, which reads the chosen organization and login type from
 * ApplicationDatabase, checks the typed credentials, and starts ServiceApiCall with an intent
 * describing the login request. The answer comes back as a local broadcast, which
 * ApiResultReceiver handles by showing an error, opening the main screen or opening registration.
 * The controlsEnabled field and setControlsEnabled move the screen between an editable state and a
 * waiting state, and that state is saved across recreation. onCreate returns early when no
 * organization is stored, so listeners and the receiver are only set up once a server name exists.
 */
package eg.edu.mans.mustudentportal.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import com.android.volley.Request;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.ServerUrls;
import eg.edu.mans.mustudentportal.utils.InputValidator;

import java.util.HashMap;

/**
 * Login screen for both login types: "credit" uses the auth endpoint, and any other stored type is
 * treated as academic.
 */
public class ActivityLogin extends AppCompatActivity {
    private static final String TAG = "ActivityLogin";
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    private TextInputEditText usernameInput;
    private TextInputEditText passwordInput;
    private AppCompatCheckBox keepLoggedCheckBox;
    private Button loginButton;
    private AVLoadingIndicatorView loadingIndicator;
    private TextView errorText;
    private Button changeOrganizationButton;
    /**
     * True while the inputs and buttons accept interaction and the login button is visible; false
     * while a request is pending. It is saved in onSaveInstanceState and restored in onCreate.
     */
    private boolean controlsEnabled = true;
    /**
     * Stays null when onCreate returns early for a missing organization, which is why onDestroy
     * checks it before unregistering.
     */
    private BroadcastReceiver apiResultReceiver;

    /**
     * Settings and user DAOs are read many times per call rather than cached, so each check sees
     * the current stored value.
     */
    private ApplicationDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get database instance
        database = ApplicationDatabase.getInstance(getApplicationContext());
        // Runs before setContentView, so the layout is inflated after the user's language has been
        // applied.
        PortalViewUtils.applyUserLanguage(database, TAG, this, this);
        //Set view
        setContentView(R.layout.activity_login);
        PortalViewUtils.initCrashlytics(getApplicationContext());
        //Content view event
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);
        //Get views
        usernameLayout = findViewById(R.id.layout_username);
        passwordLayout = findViewById(R.id.layout_password);
        usernameInput = findViewById(R.id.et_username);
        passwordInput = findViewById(R.id.et_password);
        keepLoggedCheckBox = findViewById(R.id.check_keep_logged);
        loginButton = findViewById(R.id.bt_login);
        loadingIndicator = findViewById(R.id.loading);
        errorText = findViewById(R.id.tv_error);

        TextView footer = findViewById(R.id.footer);
        CardView cardRegistrationNotes = findViewById(R.id.card_registration_notes);
        Space space = findViewById(R.id.space);

        AppCompatTextView organizationTextView = findViewById(R.id.text_view_organization);
        changeOrganizationButton = findViewById(R.id.button_change_organization);

        //Check login type
        Logger.logInfo(TAG, "Login type", database.getSettingsDao().getLoginType());
        // The registration notes card only appears for non-credit logins; the Space view is
        // null-checked because this layout may not contain it.
        if (database.getSettingsDao().getLoginType().equals("credit")) {
            cardRegistrationNotes.setVisibility(View.GONE);
            if (space != null) space.setVisibility(View.GONE);
        }

        //Check organization
        Logger.logInfo(TAG, "Organization", database.getSettingsDao().getServerName());
        // Without a server name nothing else is set up: no listeners, no auto-login and no
        // broadcast receiver, so the screen is inert until an organization is chosen elsewhere.
        if (database.getSettingsDao().getServerName() == null) {
            //No organization
            Logger.logDebug(TAG, "No organization");
            return;
        }

        // Builds text such as "Name (academic year label)" when the type is "academic"; every
        // other type, including "credit", gets the credit hours label.
        organizationTextView.setText(String.format("%s (%s)", database.getSettingsDao().getServerName(),
                database.getSettingsDao().getLoginType().equals("academic")
                        ? getString(R.string.academic_year)
                        : getString(R.string.credit_hours)));

        //Restore controlsEnabled
        if (savedInstanceState != null) {
            // Re-applying the saved state after rotation keeps the loading indicator showing if a
            // request was in flight; setControlsEnabled also hides any previous error text.
            controlsEnabled = savedInstanceState.getBoolean("LoginControllersEnabled");
            setControlsEnabled(controlsEnabled);
        }
        //Listeners
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the keyboard on both gaining and losing focus, since hasFocus is ignored.
                PortalViewUtils.hideKeyboard(ActivityLogin.this, v);
            }
        };
        usernameInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnFocusChangeListener(focusListener);

        TextWatcher usernameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing into the username field removes its validation error right away, so a
                // stale "required" message never stays beside new input.
                PortalViewUtils.clearInputError(usernameLayout);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        usernameInput.addTextChangedListener(usernameWatcher);

        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same error clearing for the password field.
                PortalViewUtils.clearInputError(passwordLayout);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        passwordInput.addTextChangedListener(passwordWatcher);

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalViewUtils.openFooterLink(ActivityLogin.this);
            }
        });
        changeOrganizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logInfo(TAG, "Going to select organization activity");
                Intent intent = new Intent(ActivityLogin.this, ActivitySelectOrganization.class);
                // The flag tells the organization picker it was opened from login, and finish()
                // removes this screen so back does not return to the old organization.
                intent.putExtra("SelectOrganizationFromLogin", true);
                startActivity(intent);
                finish();
            }
        });
        //Setting the listener makes the button clickable, so apply the restored state again
        changeOrganizationButton.setClickable(controlsEnabled);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Username is checked before password, so only one error shows at a time;
                // performLogin runs only when both fields are non-empty.
                if (InputValidator.isEmpty(usernameInput.getText())) {
                    PortalViewUtils.showInputError(usernameLayout, getString(R.string.username_required));
                    return;
                }
                if (InputValidator.isEmpty(passwordInput.getText())) {
                    PortalViewUtils.showInputError(passwordLayout, getString(R.string.password_required));
                    return;
                }
                performLogin();
            }
        });

        //Check if coming from register activity
        if (getIntent() != null) {
            // After registration the stored credentials are filled in, but no login starts here
            // unless remember-me below is also on.
            if (getIntent().getBooleanExtra("RegisterFromRegister", false)) {
                Logger.logInfo(TAG, "Coming back from register");
                usernameInput.setText(database.getUserDao().getUn());
                passwordInput.setText(database.getUserDao().getPw());
            }
        }

        //Check remember me
        Logger.logInfo(TAG, "Remember me", String.valueOf(database.getSettingsDao().isLoggedIn()));
        // Remember-me auto-login fills the stored credentials and ticks the checkbox, so a
        // successful reply stores the logged-in flag as true again.
        if (database.getSettingsDao().isLoggedIn()) {
            //User has remember me on
            Logger.logInfo(TAG, "User has remember me on");
            //Login user
            Logger.logInfo(TAG, "Adding user credentials and logging in");
            usernameInput.setText(database.getUserDao().getUn());
            passwordInput.setText(database.getUserDao().getPw());
            keepLoggedCheckBox.setChecked(database.getSettingsDao().isLoggedIn());
            performLogin();
        }

        //Register receiver
        apiResultReceiver = new ApiResultReceiver();
        IntentFilter apiResultFilter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        apiResultFilter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(apiResultReceiver, apiResultFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Save controllers enabled state
        outState.putBoolean("LoginControllersEnabled", controlsEnabled);
        // The flag is written before the superclass saves the bundle, so it is part of the saved
        // state.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        //Unregister receiver
        if (apiResultReceiver != null) {
            // Unregistering in onDestroy stops a late broadcast from reaching a finished
            // activity's views.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(apiResultReceiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    /**
     * Perform login using given credentials
     */
    private void performLogin() {
        // Disabling first swaps the login button for the loading indicator, so the request cannot
        // be sent twice; only showError or openMainActivity turn the controls back on.
        setControlsEnabled(false);
        //Intent
        Intent performLoginIntent = new Intent(getApplicationContext(), ServiceApiCall.class);
        //Parameters
        String apiName;
        int apiMethod;
        String apiUrl;
        //Params
        HashMap<String, String> params = new HashMap<>();
        // Credit login sends a GET to the auth URL with keys un and pw; any other type sends a
        // POST to the login URL with UserName and Password. Both read the current field text.
        if (database.getSettingsDao().getLoginType().equals("credit")) {
            //Login credit
            apiName = "ApiLoginCredit";
            apiMethod = Request.Method.GET;
            apiUrl = ServerUrls.getAuthUrl(database);
            params.put("un", usernameInput.getText().toString());
            params.put("pw", passwordInput.getText().toString());
        } else {
            //Login academic
            apiName = "ApiLoginAcademic";
            apiMethod = Request.Method.POST;
            apiUrl = ServerUrls.getLoginUrl(database);
            params.put("UserName", usernameInput.getText().toString());
            params.put("Password", passwordInput.getText().toString());
        }
        //Add them to intent
        performLoginIntent.putExtra("ServiceApiName", apiName);
        performLoginIntent.putExtra("ServiceApiMethod", apiMethod);
        performLoginIntent.putExtra("ServiceApiUrl", apiUrl);
        performLoginIntent.putExtra("ServiceApiParameters", params);
        //Start service
        startService(performLoginIntent);
    }

    /**
     * Enable or disable text fields and buttons
     *
     * @param enabled : boolean
     */
    private void setControlsEnabled(boolean enabled) {
        // The error text is hidden on every call, including the re-enable inside showError, which
        // therefore must set its message afterwards.
        errorText.setVisibility(View.GONE);
        controlsEnabled = enabled;
        usernameInput.setFocusableInTouchMode(enabled);
        usernameInput.setFocusable(enabled);
        usernameInput.setLongClickable(enabled);
        passwordInput.setFocusableInTouchMode(enabled);
        passwordInput.setFocusable(enabled);
        passwordInput.setLongClickable(enabled);
        keepLoggedCheckBox.setClickable(enabled);
        // Keeps the organization button from starting a switch while a login request is pending.
        changeOrganizationButton.setClickable(enabled);

        //Show / hide loading
        if (enabled) {
            loadingIndicator.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            loginButton.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays an error message and shows text fields and keep me logged in and login button
     *
     * @param message : String : error message
     */
    private void showError(String message) {
        // Controls are re-enabled first because that call hides errorText; the message and
        // visibility are then applied on top.
        setControlsEnabled(true);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Opens main activity
     */
    private void openMainActivity() {
        // Controls are reset before the main screen opens; finish() removes login from the back
        // stack.
        setControlsEnabled(true);
        Intent openMainActivityIntent = new Intent(ActivityLogin.this, ActivityMain.class);
        startActivity(openMainActivityIntent);
        finish();
    }

    /**
     * Handles every local broadcast with the API action but only acts on the two login API names;
     * other names fall through with no effect.
     */
    public class ApiResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                //Get API name
                Logger.logInfo(TAG, "API name", intent.getStringExtra("ServiceApiName"));
                if (intent.getStringExtra("ServiceApiName").equals("ApiLoginAcademic")
                        || intent.getStringExtra("ServiceApiName").equals("ApiLoginCredit")) {
                    Logger.logInfo(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // Both flags default to true, so a reply missing ServiceApiFail counts as a
                    // failure, and one missing ServiceApiNetworkError shows the network message.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        //API fails
                        Logger.logInfo(TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            //Network error
                            showError(getString(R.string.network_error));
                        } else {
                            //No network error
                            showError(getString(R.string.login_error));
                            // Only a failure without a network error is logged as a failed login
                            // event; network failures log no event.
                            PortalViewUtils.logFabricEvent("FabricLogInEvent", TAG, false, TAG);
                        }
                    } else {
                        //API didn't fail
                        if (intent.getStringExtra("ServiceApiName").equals("ApiLoginCredit")) {
                            //Credit login
                            if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                                Logger.logInfo(TAG, "Login success");
                                PortalViewUtils.logFabricEvent("FabricLogInEvent", TAG, true, TAG);

                                //Login success
                                database.getSettingsDao().setLoginType("credit");
                                // The logged-in flag follows the checkbox, so unchecking it turns
                                // off auto-login on the next launch. The credit branch stores no
                                // username or password.
                                database.getSettingsDao().setLoggedIn(keepLoggedCheckBox.isChecked());
                                openMainActivity();
                            } else {
                                Logger.logInfo(TAG, "Login failed");
                                PortalViewUtils.logFabricEvent("FabricLogInEvent", TAG, false, TAG);
                                //Login failure
                                showError(getString(R.string.wrong_credentials));
                            }
                        } else {
                            //Academic login
                            if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                                Logger.logInfo(TAG, "Login success");
                                PortalViewUtils.logFabricEvent("FabricLogInEvent", TAG, true, TAG);

                                //Save username and password in database
                                database.getSettingsDao().setLoginType("academic");
                                // Academic credentials are saved before the old or new user check,
                                // so both the main screen path and registration can read them back
                                // later.
                                database.getUserDao().setUn(usernameInput.getText().toString());
                                database.getUserDao().setPw(passwordInput.getText().toString());
                                //Academic success
                                if ("0".equals(intent.getStringExtra("ServiceApiNew"))) {
                                    //Old user
                                    database.getSettingsDao().setLoggedIn(keepLoggedCheckBox.isChecked());
                                    openMainActivity();
                                }
                                else {
                                    //New user (any other flag, or none): create the portal account first
                                    Intent openRegisterIntent = new Intent(ActivityLogin.this, ActivityRegister.class);
                                    // The remember-me choice is passed to registration instead of
                                    // being saved now, because setLoggedIn is not called on this
                                    // path.
                                    openRegisterIntent.putExtra("LoginKeepLoggedIn", keepLoggedCheckBox.isChecked());
                                    startActivity(openRegisterIntent);
                                    finish();
                                }
                            } else {
                                Logger.logInfo(TAG, "Login failed");
                                PortalViewUtils.logFabricEvent("FabricLogInEvent", TAG, false, TAG);

                                //Academic failure
                                showError(intent.getStringExtra("ServiceApiMessage") != null
                                        ? intent.getStringExtra("ServiceApiMessage")
                                        : getString(R.string.wrong_credentials));
                            }
                        }
                    }
                }
            } else {
                // A null intent still re-enables the controls through showError, so the screen
                // does not stay stuck on the loading indicator.
                Logger.logDebug(TAG, "Intent is null");
                showError(getString(R.string.login_error));
            }
        }
    }
}

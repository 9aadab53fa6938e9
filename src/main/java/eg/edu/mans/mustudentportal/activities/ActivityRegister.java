/*
 * Collects an e-mail, a password and its confirmation, checks them locally, and sends a POST
 * sign-up request through the background API service. The result arrives later as a local
 * broadcast. While the request is in flight, setControlsEnabled(false) locks the inputs and swaps
 * the register button for a spinner; this flag is saved in onSaveInstanceState and restored in
 * onCreate. RegisterReceiver handles only "ApiRegister" replies: on success it stores the
 * keep-logged-in choice and opens the main screen, and otherwise it unlocks the form and shows a
 * network, server or generic error. Back returns to the login screen with a marker extra.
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
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.wang.avi.AVLoadingIndicatorView;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;
import eg.edu.mans.mustudentportal.utils.InputValidator;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;
import eg.edu.mans.mustudentportal.utils.ServerUrls;

import java.util.HashMap;

/**
 * The keep-logged-in choice arrives from the login screen in the starting intent and is applied
 * only after a successful registration.
 */
public class ActivityRegister extends AppCompatActivity {
    //final Variables
    private static final String TAG = ActivityRegister.class.getSimpleName();
    //Normal variables
    private BroadcastReceiver receiver;
    private ApplicationDatabase database;
    /**
     * Tracks whether the form is editable; only setControlsEnabled and the restore in onCreate
     * write it, which keeps it in step with the value saved for recreation.
     */
    private boolean loginControllersEnabled = true;
    /**
     * Stays false unless the starting intent carries LoginKeepLoggedIn set to true; it is written
     * to settings only on success.
     */
    private boolean keepLoggedIn = false;


    //UI controllers
    private TextInputLayout layoutEmail;
    private TextInputLayout layoutPassword;
    private TextInputLayout layoutConfirmPassword;

    private TextInputEditText inputEmail;
    private TextInputEditText inputPassword;
    private TextInputEditText inputConfirmPassword;
    private Button registerButton;

    private AVLoadingIndicatorView loadingIndicator;
    private TextView textError;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first because applyUserLanguage and the arrow choice below read settings from it.
        database = ApplicationDatabase.getInstance(getApplicationContext());

        //Apply layout language
        PortalViewUtils.applyUserLanguage(database, TAG, this, ActivityRegister.this);

        setContentView(R.layout.activity_register);
        PortalViewUtils.initCrashlytics(getApplicationContext());
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", TAG, false, TAG);


        //Bind UI controllers
        AppCompatImageView back = findViewById(R.id.actionbar_bt_start);
        layoutEmail = findViewById(R.id.layout_email);
        layoutPassword = findViewById(R.id.layout_password);
        layoutConfirmPassword = findViewById(R.id.layout_confirm_password);

        inputEmail = findViewById(R.id.et_email);
        inputPassword = findViewById(R.id.et_password);
        inputConfirmPassword = findViewById(R.id.et_confirm_password);
        registerButton = findViewById(R.id.bt_register);
        loadingIndicator = findViewById(R.id.loading);
        textError = findViewById(R.id.tv_error);
        TextView footer = findViewById(R.id.footer);


        //Set back button icon according to the language
        Logger.logWarning(TAG, "Language", database.getSettingsDao().getLanguage());
        switch (database.getSettingsDao().getLanguage()) {
            case "en":
                back.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                break;
            case "ar":
                back.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                break;
            default:
                Logger.logDebug(TAG, "Wrong language");
                // An unknown language returns here, so none of the listeners, the state restore or
                // the receiver registration below are set up.
                return;
        }

        //Set back button click listener
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });


        //Initial login controllers enabled status
        if (savedInstanceState != null) {
            // After recreation in the middle of a request, the saved false disables the form again
            // and shows the spinner, so the form stays locked until the receiver re-enables it.
            loginControllersEnabled = savedInstanceState.getBoolean("LoginControllersEnabled");
            setControlsEnabled(loginControllersEnabled);
        }


        //Set OnFocusChangeListener to hide keyboard when the focus changes
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, final boolean hasFocus) {
                // Runs on both gaining and losing focus, because hasFocus is ignored.
                PortalViewUtils.hideKeyboard(ActivityRegister.this, view);
            }
        };
        inputEmail.setOnFocusChangeListener(onFocusChangeListener);
        inputPassword.setOnFocusChangeListener(onFocusChangeListener);
        inputConfirmPassword.setOnFocusChangeListener(onFocusChangeListener);

        //Add on text change listener
        inputEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing in a field clears only that field's error; the other two watchers do the
                // same for their own layouts.
                PortalViewUtils.clearInputError(layoutEmail);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                PortalViewUtils.clearInputError(layoutPassword);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        inputConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                PortalViewUtils.clearInputError(layoutConfirmPassword);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        //Set footer link
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PortalViewUtils.openFooterLink(ActivityRegister.this);
            }
        });


        //Check if keep us log in, is checked
        if ((getIntent() != null) && (getIntent().getBooleanExtra("LoginKeepLoggedIn", false))) {
            Logger.logInfo(TAG, "Remember me is checked");
            // This line runs only when the extra is true, so it always stores true.
            keepLoggedIn = getIntent().getBooleanExtra("LoginKeepLoggedIn", false);
        }


        //Set register button click listener
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and stop at the first failure, so each tap shows one
                // error: e-mail present, e-mail format, password present, password strength,
                // confirmation present, then match. For example, a valid e-mail with a weak
                // password shows only the password error, even if the confirmation is blank.
                if (InputValidator.isEmpty(inputEmail.getText())) {
                    PortalViewUtils.showInputError(layoutEmail, getString(R.string.email_required));
                } else if (!InputValidator.isValidEmail(inputEmail.getText().toString())) {
                    PortalViewUtils.showInputError(layoutEmail, getString(R.string.email_not_valid));
                } else if (InputValidator.isEmpty(inputPassword.getText())) {
                    PortalViewUtils.showInputError(layoutPassword, getString(R.string.password_required));
                } else if (!InputValidator.isStrongPassword(inputPassword.getText().toString())) {
                    PortalViewUtils.showInputError(layoutPassword, getString(R.string.password_not_valid));
                } else if (InputValidator.isEmpty(inputConfirmPassword.getText())) {
                    PortalViewUtils.showInputError(layoutConfirmPassword, getString(R.string.confirm_password_required));
                } else if (!inputPassword.getText().toString().equals(inputConfirmPassword.getText().toString())) {
                    PortalViewUtils.showInputError(layoutConfirmPassword, getString(R.string.confirm_password_not_match));
                } else {
                    // Reached only after all six checks pass.
                    register();
                }
            }
        });


        //Register activity to the broadcast
        receiver = new RegisterReceiver();
        // Every local broadcast with this action reaches the receiver, which then filters on
        // ServiceApiName.
        IntentFilter filter = new IntentFilter("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        filter.addAction("eg.edu.mans.mustudentportal.API_BROADCAST_ACTION");
        LocalBroadcastManager.getInstance(ActivityRegister.this).registerReceiver(receiver, filter);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Saving login controllers enabled status
        outState.putBoolean("LoginControllersEnabled", loginControllersEnabled);
        // The flag written above is what onCreate reads back under "LoginControllersEnabled".
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        //Unregister activity from the broadcast
        if (receiver != null) {
            // The null check matters when onCreate returned early on an unknown language and never
            // created the receiver.
            LocalBroadcastManager.getInstance(ActivityRegister.this).unregisterReceiver(receiver);
            Logger.logInfo(TAG, "Broadcast unregistered");
        }
        super.onDestroy();
    }

    /**
     * Go back to the {@link ActivityLogin}
     */
    private void goBack() {
        Logger.logInfo(TAG, "Going back to login");
        //Go to Login activity
        Intent activityLogin = new Intent(ActivityRegister.this, ActivityLogin.class);
        //Extra value returned from register
        activityLogin.putExtra("RegisterFromRegister", true);
        // The login screen is started with the marker extra, and finish then removes this screen.
        startActivity(activityLogin);
        //Destroy register activity
        finish();
    }

    /**
     * Intent to the service to register with the API
     */
    private void register() {
        // Locking the form first hides the register button, so a second tap cannot start another
        // request; the receiver unlocks the form through setControlsEnabled or showError.
        setControlsEnabled(false);
        Intent apiIntent = new Intent(getApplicationContext(), ServiceApiCall.class);

        //Parameters of the API call
        HashMap<String, String> parameters = new HashMap<>();
        // Sends the stored UUID with the typed e-mail and password, which are read here after
        // validation has passed.
        parameters.put("UUID", database.getUserDao().getUuid());
        parameters.put("Email", inputEmail.getText().toString());
        parameters.put("Password", inputPassword.getText().toString());

        //Start service with all required parameters
        apiIntent.putExtra("ServiceApiName", "ApiRegister");
        apiIntent.putExtra("ServiceApiMethod", Request.Method.POST);
        // The name "ApiRegister" set above is what RegisterReceiver matches; the URL comes from
        // ServerUrls.getCreateAccountUrl.
        apiIntent.putExtra("ServiceApiUrl", ServerUrls.getCreateAccountUrl(database));
        apiIntent.putExtra("ServiceApiParameters", parameters);
        // Returns at once; the outcome arrives only later through RegisterReceiver.
        startService(apiIntent);
    }

    /**
     * Enable or disable all controllers in activity.
     *
     * @param value Enable if true or disable if false.
     */
    private void setControlsEnabled(boolean value) {
        // Every call hides any shown error, so showError has to set and show its text after
        // calling this.
        textError.setVisibility(View.GONE);

        //Disable or enable login controllers
        loginControllersEnabled = value;
        // Turning off focus and long-click stops typing and the long-press menu on all three
        // fields while the form is locked.
        inputEmail.setFocusableInTouchMode(value);
        inputEmail.setFocusable(value);
        inputEmail.setLongClickable(value);
        inputPassword.setFocusableInTouchMode(value);
        inputPassword.setFocusable(value);
        inputPassword.setLongClickable(value);
        inputConfirmPassword.setFocusableInTouchMode(value);
        inputConfirmPassword.setFocusable(value);
        inputConfirmPassword.setLongClickable(value);

        // Exactly one of the register button and the spinner is visible at a time.
        if (value) {
            loadingIndicator.setVisibility(View.GONE);
            registerButton.setVisibility(View.VISIBLE);
        } else {
            registerButton.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Show error to the user in a Text view.
     *
     * @param error Error to show
     */
    private void showError(String error) {
        // Re-enables first because setControlsEnabled hides textError; the text is set and shown
        // afterwards.
        setControlsEnabled(true);
        textError.setText(error);
        textError.setVisibility(View.VISIBLE);
    }


    /**
     * Inner class, so it can reach the activity's fields, views and navigation methods.
     */
    public class RegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logInfo(TAG, "Received broadcast");
            if (intent != null) {
                Logger.logInfo(TAG, "Intent available");
                Logger.logWarning(TAG, "API name", intent.getStringExtra("ServiceApiName"));
                // Replies for other APIs on the same action are ignored, and the form is left as
                // it is.
                if (intent.getStringExtra("ServiceApiName").equals("ApiRegister")) {
                    Logger.logWarning(TAG, "API fails", String.valueOf(intent.getBooleanExtra("ServiceApiFail", true)));
                    // Missing flags count as failure, and within failure as a network error,
                    // because both default to true.
                    if (intent.getBooleanExtra("ServiceApiFail", true)) {
                        Logger.logWarning(TAG, "Network error", String.valueOf(intent.getBooleanExtra("ServiceApiNetworkError", true)));
                        if (intent.getBooleanExtra("ServiceApiNetworkError", true)) {
                            showError(getString(R.string.network_error));
                        } else {
                            showError(getString(R.string.register_error));
                            // Logs a failed sign-up event only on the non-network failure path;
                            // the network-error path logs nothing.
                            PortalViewUtils.logFabricEvent("FabricSignUpEvent", TAG, false, TAG);
                        }
                    } else {
                        // ServiceApiSuccess must be present and true; otherwise the server's
                        // message, if any, is shown.
                        if (intent.getBooleanExtra("ServiceApiSuccess", false)) {
                            Logger.logInfo(TAG, "Register success");
                            PortalViewUtils.logFabricEvent("FabricSignUpEvent", TAG, true, TAG);
                            //Store whether to keep us logged in or not in database
                            database.getSettingsDao().setLoggedIn(keepLoggedIn);
                            //Enable controllers disabled while processing
                            setControlsEnabled(true);

                            //Go to Main activity
                            Intent activityMain = new Intent(ActivityRegister.this, ActivityMain.class);
                            // Settings are written and the form re-enabled before the main screen
                            // opens; finish then removes this screen.
                            startActivity(activityMain);
                            //Destroy register activity
                            finish();
                        } else {
                            Logger.logInfo(TAG, "Register failed");
                            PortalViewUtils.logFabricEvent("FabricSignUpEvent", TAG, false, TAG);
                            //Check if there is server message
                            if (intent.getStringExtra("ServiceApiMessage") != null) {
                                // When the broadcast carries a server message, it is shown instead
                                // of the generic register error.
                                showError(intent.getStringExtra("ServiceApiMessage"));
                            } else {
                                showError(getString(R.string.register_error));
                            }
                        }
                    }
                }
            } else {
                // A null intent is treated as a generic registration failure, and showError also
                // unlocks the form.
                Logger.logDebug(TAG, "Intent is null");
                showError(getString(R.string.register_error));
            }
        }
    }
}

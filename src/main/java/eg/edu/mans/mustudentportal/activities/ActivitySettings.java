package eg.edu.mans.mustudentportal.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.utils.Logger;
import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

/**
 * Activity to handle user settings
 */
public class ActivitySettings extends AppCompatActivity {

    /**
     * Save log tag constant
     */
    private static final String LOG_TAG = ActivitySettings.class.getSimpleName();

    /**
     * Save application database instance
     */
    private ApplicationDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get application database instance
        database = ApplicationDatabase.getInstance(getApplicationContext());
        //check user language and apply it to app
        PortalViewUtils.applyUserLanguage(database, LOG_TAG, this, this);
        //set activity content view
        setContentView(R.layout.activity_settings);
        //init crashlytics
        PortalViewUtils.initCrashlytics(getApplicationContext());
        //log fabric event
        PortalViewUtils.logFabricEvent("FabricContentViewEvent", LOG_TAG, false, LOG_TAG);
        //get back button view
        AppCompatImageView backBtn = findViewById(R.id.actionbar_bt_start);
        //get language icon view
        AppCompatImageView langIcon = findViewById(R.id.iv_lang);
        //get organization icon view
        AppCompatImageView organizationIcon = findViewById(R.id.iv_organization);
        //get language text view
        AppCompatTextView langText = findViewById(R.id.tv_lang);
        //get organization text view
        AppCompatTextView organizationText = findViewById(R.id.tv_organization);
        //get language card view
        CardView langCard = findViewById(R.id.card_language);
        //get organization card view
        CardView organizationCard = findViewById(R.id.card_organization);
        //get logout card view
        CardView logoutCard = findViewById(R.id.card_logout);
        // The stored language sets the arrow directions and the language label. "en" points
        // right-to-forward, and "ar" mirrors the icons for right-to-left text.
        Logger.logWarning(LOG_TAG, "Language", database.getSettingsDao().getLanguage());
        //check user language and set back icon, language icon, organization icon and language text accordingly
        switch (database.getSettingsDao().getLanguage()) {
            case "en":
                backBtn.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                langIcon.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
                organizationIcon.setImageResource(R.drawable.ic_keyboard_arrow_right_black_24dp);
                langText.setText(getString(R.string.english));
                break;
            case "ar":
                backBtn.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                langIcon.setImageResource(R.drawable.ic_keyboard_arrow_left_black_24dp);
                organizationIcon.setImageResource(R.drawable.ic_keyboard_arrow_left_black_24dp);
                langText.setText(getString(R.string.arabic));
                break;
            default:
                Logger.logDebug(LOG_TAG, "Wrong language");
                // An unknown language returns here, before the organization label and all click
                // listeners are set, so every card and the back button do nothing.
                return;
        }
        Logger.logWarning(LOG_TAG, "Organization", database.getSettingsDao().getServerName());
        //check if current organization is null
        if (database.getSettingsDao().getServerName() == null) {
            // With no stored organization, onCreate also returns before any click listener is set,
            // so the screen stays inert.
            Logger.logDebug(LOG_TAG, "No organization");
            return;
        } else {
            // For example, name "Faculty" with login type "academic" shows "Faculty (" plus the
            // academic year label plus ")". Every other login type shows the credit hours label.
            organizationText.setText(String.format("%s (%s)", database.getSettingsDao().getServerName(), getString(database.getSettingsDao().getLoginType().equals("academic") ? R.string.academic_year : R.string.credit_hours)));
        }
        //back button clicked
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //go back to main
                goToMain();
            }
        });
        //language button clicked
        langCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show language dialog
                showLanguageDialog();
            }
        });
        //organization button clicked
        organizationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //go to organizations
                Logger.logInfo(LOG_TAG, "Going to select organization activity");
                Intent intent = new Intent(ActivitySettings.this, ActivitySelectOrganization.class);
                //put information to tell organizations activity this activity open it
                intent.putExtra("SelectOrganizationFromSettings", true);
                startActivity(intent);
                // Settings is finished here. ActivitySelectOrganization starts a new settings
                // activity when the user goes back.
                finish();
            }
        });
        //logout button clicked
        logoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //log out button clicked
                Logger.logInfo(LOG_TAG, "Logout button clicked");
                //init alert dialog builder
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySettings.this, R.style.lang_dialog);
                //set dialog message, ok button click listener, cancel button click listener and set alert dialog is cancelable
                builder.setMessage(getString(R.string.logout_)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //ok button clicked
                        Logger.logInfo(LOG_TAG, "OK button clicked");
                        // Topics are unsubscribed while the organization name and login type are
                        // still stored, because unsubscribeTopics reads both. Only the logged-in
                        // flag is cleared, so the organization choice survives logout.
                        Logger.logInfo(LOG_TAG, "Logging out");
                        //close dialog
                        dialog.dismiss();
                        //unsubscribe firebase topics
                        unsubscribeTopics();
                        //user is not logged in
                        database.getSettingsDao().setLoggedIn(false);
                        Intent intent = new Intent(ActivitySettings.this, ActivityLogin.class);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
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
        });
    }

    @Override
    public void onBackPressed() {
        //go back to main
        goToMain();
    }

    /**
     * go back to main
     */
    private void goToMain() {
        Logger.logInfo(LOG_TAG, "Going back to main");
        // Main is always started fresh, whichever screen opened settings, and this activity is
        // finished.
        Intent openMain = new Intent(ActivitySettings.this, ActivityMain.class);
        startActivity(openMain);
        finish();
    }

    /**
     * show language dialog
     */
    private void showLanguageDialog() {
        // The order of items must stay English then Arabic. Position 0 is saved as "en" and
        // position 1 as "ar", and checkedItem uses the same order.
        final String[] items = new String[]{getString(R.string.english), getString(R.string.arabic)};
        //init alert dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.lang_dialog);
        //checked item position to mark it as checked
        int checkedItem = 0;
        //check user language
        if (!database.getSettingsDao().getLanguage().equals("en")) {
            // Any stored language other than "en" marks Arabic as checked.
            checkedItem = 1;
        }
        //list items as single choice items, set checked item, handle item click and set alert dialog is cancelable
        builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                // Any tap, even on the language already chosen, finishes this activity and starts
                // it again with its own intent. The new onCreate then reapplies the stored
                // language. A position other than 0 or 1 saves nothing but still restarts.
                switch (position) {
                    //en item selected
                    case 0:
                        //save English language as user language
                        database.getSettingsDao().setLanguage("en");
                        Logger.logInfo(LOG_TAG, "User selected language en");
                        break;
                    //ar item selected
                    case 1:
                        //save Arabic language as user language
                        database.getSettingsDao().setLanguage("ar");
                        Logger.logInfo(LOG_TAG, "User selected language ar");
                        break;
                }
                //close dialog
                dialogInterface.dismiss();
                //finish current activity
                finish();
                //start currently open activity to refresh it
                startActivity(getIntent());
            }
        }).setCancelable(true);
        //show dialog to user
        builder.create().show();
    }

    /**
     * unsubscribe firebase topics
     */
    private void unsubscribeTopics(){
        //init firebase application
        FirebaseApp.initializeApp(this);
        //check user organization to unsubscribe it from its topics
        if (database.getSettingsDao().getServerName().equals("\u062c\u0627\u0645\u0639\u0629 \u0627\u0644\u0645\u0646\u0635\u0648\u0631\u0629")){
            //unsubscribe from university topic
            FirebaseMessaging.getInstance().unsubscribeFromTopic("MansouraUniversity");
            //unsubscribe from university news topic
            FirebaseMessaging.getInstance().unsubscribeFromTopic("MansouraUniversityNews");
        }
        //check user login type
        if (database.getSettingsDao().getLoginType().equals("academic")) {
            //unsubscribe from topic
            FirebaseMessaging.getInstance().unsubscribeFromTopic(database.getUserDao().getUuid());
        } else if (database.getSettingsDao().getLoginType().equals("credit")) {
            //unsubscribe from topic
            FirebaseMessaging.getInstance().unsubscribeFromTopic(database.getUserDao().getUserId());
        }
    }
}

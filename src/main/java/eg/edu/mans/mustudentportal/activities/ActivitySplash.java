/*
 * Runs entirely in onCreate, and the stored server name alone picks the next screen: null leads to
 * ActivitySelectOrganization, any other value to ActivityLogin.
 */
package eg.edu.mans.mustudentportal.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.database.entity.SettingsEntity;

import java.util.Locale;

/**
 * Launcher. Makes sure the settings row and a language exist, then opens the university list on
 * the first start or login (which logs in by itself when "keep me logged in" is set).
 */
public class ActivitySplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ApplicationDatabase database = ApplicationDatabase.getInstance(getApplicationContext());
        //Settings row 1 (ignored when it exists)
        SettingsEntity settings = new SettingsEntity();
        settings.setId(1);
        database.getSettingsDao().insert(settings);
        //Language of the device when none is stored
        if (database.getSettingsDao().getLanguage() == null) {
            // Only a device language of "ar" keeps Arabic; every other device language falls back
            // to "en", so the stored value is always one of the two the screens switch on.
            database.getSettingsDao().setLanguage(Locale.getDefault().getLanguage().equals("ar") ? "ar" : "en");
        }
        //University list until one is chosen, then login
        Intent intent = new Intent(this, database.getSettingsDao().getServerName() == null
                ? ActivitySelectOrganization.class : ActivityLogin.class);
        startActivity(intent);
        // Finished so that back from the next screen does not return here.
        finish();
    }
}

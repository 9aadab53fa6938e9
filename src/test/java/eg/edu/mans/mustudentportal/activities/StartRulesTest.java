/*
 * Checks the app's start-up flow and its error paths with Robolectric: how the splash screen picks
 * a language and the next screen, the organization picker with no language set, a wrong login, the
 * home menu's tile count, registration field checks and a server refusal, and picking an
 * organization again with and without the server. Each test starts from a reset database and a
 * running test server. Helpers from AppTestSupport and StartJobsTest drive screens, dialogs and
 * the database, while nextStarted and follow report which activity a step launched.
 */
package eg.edu.mans.mustudentportal.activities;

import static eg.edu.mans.mustudentportal.AppTestSupport.await;
import static eg.edu.mans.mustudentportal.AppTestSupport.follow;
import static eg.edu.mans.mustudentportal.AppTestSupport.launch;
import static eg.edu.mans.mustudentportal.AppTestSupport.nextStarted;
import static eg.edu.mans.mustudentportal.activities.StartJobsTest.db;
import static eg.edu.mans.mustudentportal.activities.StartJobsTest.dialog;
import static eg.edu.mans.mustudentportal.activities.StartJobsTest.press;
import static eg.edu.mans.mustudentportal.activities.StartJobsTest.tapRow;
import static eg.edu.mans.mustudentportal.activities.StartJobsTest.text;
import static eg.edu.mans.mustudentportal.activities.StartJobsTest.typeLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import eg.edu.mans.mustudentportal.AppTestSupport;
import eg.edu.mans.mustudentportal.R;

/** The rules and error paths under start, login, registration, home menu and settings. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    /**
     * The database is reset before the server starts, so every test begins with no stored
     * language, organization or login.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetDatabase();
        AppTestSupport.startServer();
    }

    /**
     * Stops the server after each test so the next setUp starts it again.
     */
    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    /**
     * Under the "ar" device locale with an empty database, the splash stores "ar" and opens the
     * organization picker. Once a server name, login type and language are stored, a second splash
     * keeps the stored "en" over the device language and goes straight to login.
     */
    @Test
    @Config(qualifiers = "ar")
    public void splashTakesDeviceLanguageAndSkipsPickerOnceChosen() {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertEquals("ar", db().getSettingsDao().getLanguage());
        assertEquals(ActivitySelectOrganization.class.getName(), nextStarted());
        db().getSettingsDao().setServerName("جامعة النموذج");
        db().getSettingsDao().setLoginType("academic");
        db().getSettingsDao().setLanguage("en");
        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertEquals("en", db().getSettingsDao().getLanguage());
        assertEquals(ActivityLogin.class.getName(), nextStarted());
    }

    @Test
    public void noLanguageAsksAndRestartsAtSplash() {
        // With no language stored, the picker opens with the lang_not_set dialog, and its neutral
        // button sends the app back to the splash and finishes the picker.
        Activity picker = launch(ActivitySelectOrganization.class, null);
        assertEquals(picker.getString(R.string.lang_not_set),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(ActivitySplash.class.getName(), nextStarted());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void creditWrongPasswordAndTilesOutsideTheUniversity() {
        // The wrong password is refused only after the server answers, so the error view is
        // awaited before its text is read.
        Activity wrong = typeLogin("credit", "sara.ibrahim", "nope", false);
        assertTrue(await(() -> wrong.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE));
        assertEquals(wrong.getString(R.string.wrong_credentials), text(wrong, R.id.tv_error));

        Activity main = AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024");
        // The academic login's home menu has 10 tiles. Storing a different server name and
        // launching the menu again leaves 6, so the tile set follows the stored server name.
        assertEquals(10, ((GridView) main.findViewById(R.id.grid_view)).getAdapter().getCount());
        db().getSettingsDao().setServerName("جامعة النموذج");
        Activity other = launch(ActivityMain.class, null);
        assertEquals(6, ((GridView) other.findViewById(R.id.grid_view)).getAdapter().getCount());
    }

    @Test
    public void registerChecksAndServerRefusal() {
        AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024");
        Activity register = launch(ActivityRegister.class, null);
        EditText email = register.findViewById(R.id.et_email);
        // Each click checks one rule: first the e-mail format, then whether the two passwords
        // match. Only with both valid is the request sent, and the server's refusal text is then
        // shown word for word.
        email.setText("not-an-email");
        register.findViewById(R.id.bt_register).performClick();
        assertEquals(register.getString(R.string.email_not_valid),
                ((TextInputLayout) register.findViewById(R.id.layout_email)).getError());
        email.setText("ahmed@student.example");
        ((EditText) register.findViewById(R.id.et_password)).setText("Strong#2024");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("Strong#2025");
        register.findViewById(R.id.bt_register).performClick();
        assertEquals(register.getString(R.string.confirm_password_not_match),
                ((TextInputLayout) register.findViewById(R.id.layout_confirm_password)).getError());
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("Strong#2024");
        register.findViewById(R.id.bt_register).performClick();
        assertTrue(await(() -> register.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE));
        assertEquals("This student already has a portal account.", text(register, R.id.tv_error));

        // Going back from registration opens login with the stored user name and password filled
        // in.
        register.onBackPressed();
        Activity login = follow(register);
        assertEquals("ahmed.ali", text(login, R.id.et_username));
        assertEquals("Ahmed#2024", text(login, R.id.et_password));
    }

    @Test
    public void pickerFromLoginKeepsSameChoiceAndShowsNetworkError() {
        // With the academic university already chosen, tapping row 0 and then row 1 in a picker
        // opened from login finishes the picker and returns to login.
        AppTestSupport.chooseUniversity("academic");
        Activity login = launch(ActivityLogin.class, null);
        login.findViewById(R.id.button_change_organization).performClick();
        Activity picker = follow(login);
        RecyclerView list = picker.findViewById(R.id.recycler_organizations);
        assertTrue(await(() -> list.getVisibility() == View.VISIBLE));
        tapRow(list, 0);
        tapRow(list, 1);
        assertEquals(ActivityLogin.class.getName(), nextStarted());
        assertTrue(picker.isFinishing());

        // With the server stopped, a picker opened with the SelectOrganizationFromLogin extra
        // shows network_error once loading fails.
        AppTestSupport.stopServer();
        Activity down = launch(ActivitySelectOrganization.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivitySelectOrganization.class).putExtra("SelectOrganizationFromLogin", true));
        assertTrue(await(() -> down.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE));
        assertEquals(down.getString(R.string.network_error), text(down, R.id.tv_error));
    }
}

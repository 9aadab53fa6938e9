/*
 * Runs the app's entry flows: splash and university picker, login for each portal, registration on
 * a first login, home tiles, settings, push tokens and notifications, and the prompt to close the
 * app. Each test resets the database and starts the local server. The helpers tap list rows and
 * grid tiles, press buttons on the latest dialog, fill and submit the login form, and look up a
 * student in the server's data to see what the app sent. Screens are chained by checking
 * nextStarted for the activity launched and taking it with follow. handleOnOneService has queued
 * service requests handled by one running instance, in the order they were started.
 */
package eg.edu.mans.mustudentportal.activities;

import static eg.edu.mans.mustudentportal.AppTestSupport.await;
import static eg.edu.mans.mustudentportal.AppTestSupport.follow;
import static eg.edu.mans.mustudentportal.AppTestSupport.launch;
import static eg.edu.mans.mustudentportal.AppTestSupport.nextStarted;
import static eg.edu.mans.mustudentportal.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowDialog;

import eg.edu.mans.mustudentportal.AppTestSupport;
import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.firebase.MyFirebaseMessagingService;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;

/** Start, university choice, login, registration, home menu, settings, push. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetDatabase();
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    static ApplicationDatabase db() {
        return ApplicationDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    static void tapRow(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout. The list is therefore measured and
        // laid out at a fixed 1080 by 4000 pixels, tall enough for every row, before a holder is
        // looked up; without this the lookup finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void tapTile(Activity main, int position) {
        GridView grid = main.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static AlertDialog dialog() {
        // The latest dialog is cast to the support AlertDialog, so a dialog of another type fails
        // the test with a ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        // Runs the pending work so the button's effects are visible to the next assertion.
        AppTestSupport.pump();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Hands every started ServiceApiCall intent to one service, as Android does while the service runs. */
    static void handleOnOneService() {
        // A single service instance is created once and then handed each queued intent in the
        // order it was started, until the queue is empty.
        ServiceApiCall running = Robolectric.buildIntentService(ServiceApiCall.class).create().get();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // onHandleIntent is protected, so it is called by reflection; the requests run one
            // after another on the test thread.
            ReflectionHelpers.callInstanceMethod(running, "onHandleIntent", ClassParameter.from(Intent.class, started));
        }
    }

    static Activity typeLogin(String type, String username, String password, boolean keep) {
        // A null type keeps whichever university is already stored.
        if (type != null) AppTestSupport.chooseUniversity(type);
        Activity login = launch(ActivityLogin.class, null);
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.check_keep_logged).performClick();
        // The box is clicked once, and a second time when keep is false, so the two cases differ
        // by exactly one toggle.
        if (!keep) login.findViewById(R.id.check_keep_logged).performClick();
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    static JsonObject student(String username) {
        for (JsonElement e : server().data().getAsJsonArray("students")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) return e.getAsJsonObject();
        }
        // An unknown user name fails the test at once instead of returning null.
        throw new AssertionError(username);
    }

    @Test
    public void firstStartPicksUniversityThenLogin() {
        // With a fresh database no university is stored, so the splash opens the picker.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertEquals(ActivitySelectOrganization.class.getName(), nextStarted());
        Activity picker = follow(null);
        RecyclerView list = picker.findViewById(R.id.recycler_organizations);
        assertTrue(await(() -> list.getVisibility() == View.VISIBLE));
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping the first university lists its portals beneath it, so the list grows from 2 rows
        // to 4.
        tapRow(list, 0);
        assertEquals(4, list.getAdapter().getItemCount());
        tapRow(list, 2);
        // Declining the confirmation must start no activity, store no server and leave the list
        // shown.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(nextStarted());
        assertNull(db().getSettingsDao().getServerName());
        assertEquals(View.VISIBLE, list.getVisibility());
        tapRow(list, 2);
        // Confirming stores the portal's login type and address and then opens login, which names
        // the chosen portal.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("credit", db().getSettingsDao().getLoginType());
        assertEquals("https://portal.example/credit/", db().getSettingsDao().getServerUrl());
        assertEquals(ActivityLogin.class.getName(), nextStarted());
        Activity login = follow(picker);
        assertTrue(text(login, R.id.text_view_organization).endsWith("(Credit hours)"));
    }

    @Test
    public void academicLogin() {
        Activity main = AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024");
        assertEquals("أحمد علي محمود", text(main, R.id.tv_user_name));

        Activity wrong = typeLogin("academic", "ahmed.ali", "nope", false);
        assertTrue(await(() -> wrong.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE));
        // A refused login shows the server's own message text.
        assertEquals("Wrong user name or password.", text(wrong, R.id.tv_error));

        Activity empty = launch(ActivityLogin.class, null);
        empty.findViewById(R.id.bt_login).performClick();
        // Empty fields are checked locally, one at a time: the user name first, then the password
        // once a name is filled in. No screen starts while a field is missing.
        assertEquals("User name is required", ((TextInputLayout) empty.findViewById(R.id.layout_username)).getError());
        ((EditText) empty.findViewById(R.id.et_username)).setText("ahmed.ali");
        empty.findViewById(R.id.bt_login).performClick();
        assertEquals("Password is required", ((TextInputLayout) empty.findViewById(R.id.layout_password)).getError());
        assertNull(nextStarted());

        AppTestSupport.stopServer();
        Activity down = typeLogin(null, "ahmed.ali", "Ahmed#2024", false);
        assertTrue(await(() -> down.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE));
        // With the server stopped, the same form shows the network error instead.
        assertEquals(down.getString(R.string.network_error), text(down, R.id.tv_error));
    }

    @Test
    public void creditLoginShowsEachKindsTiles() {
        Activity graduate = AppTestSupport.login("credit", "omar.khaled", "Omar#2024");
        assertEquals("Omar Khaled Saeed", text(graduate, R.id.tv_user_name));
        // A graduate sees 4 tiles and a current student 12, and tile 1 opens a different screen
        // for each.
        assertEquals(4, ((GridView) graduate.findViewById(R.id.grid_view)).getAdapter().getCount());
        tapTile(graduate, 1);
        assertEquals(ActivityCoursesGrades.class.getName(), nextStarted());
        // Opening a tile finishes the home menu.
        assertTrue(graduate.isFinishing());
        follow(graduate);

        Activity student = AppTestSupport.login("credit", "sara.ibrahim", "Sara#2024");
        assertEquals(12, ((GridView) student.findViewById(R.id.grid_view)).getAdapter().getCount());
        tapTile(student, 1);
        assertEquals(ActivityProgramCourses.class.getName(), nextStarted());
        follow(student);
    }

    @Test
    public void firstAcademicLoginCreatesPortalAccount() {
        Activity login = typeLogin("academic", "mona.hassan", "Mona#2024", true);
        // A first academic login with no portal account goes to registration, and the
        // keep-logged-in choice is carried along in the intent.
        assertTrue(await(() -> ActivityRegister.class.getName().equals(nextStarted())));
        Activity register = follow(login);
        assertTrue(register.getIntent().getBooleanExtra("LoginKeepLoggedIn", false));
        ((EditText) register.findViewById(R.id.et_email)).setText("mona@student.example");
        ((EditText) register.findViewById(R.id.et_password)).setText("weakpass");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("weakpass");
        register.findViewById(R.id.bt_register).performClick();
        // A weak password is rejected locally, and the form is then submitted again with a strong
        // one.
        assertEquals(register.getString(R.string.password_not_valid),
                ((TextInputLayout) register.findViewById(R.id.layout_password)).getError());
        ((EditText) register.findViewById(R.id.et_password)).setText("Strong#2024");
        ((EditText) register.findViewById(R.id.et_confirm_password)).setText("Strong#2024");
        register.findViewById(R.id.bt_register).performClick();
        assertTrue(await(() -> ActivityMain.class.getName().equals(nextStarted())));
        // The server's record now holds the new e-mail, which shows the registration request
        // reached it.
        assertEquals("mona@student.example", student("mona.hassan").getAsJsonObject("account").get("email").getAsString());
        assertTrue(db().getSettingsDao().isLoggedIn());
        Activity main = follow(register);
        assertEquals("منى حسن إبراهيم", text(main, R.id.tv_user_name));
    }

    @Test
    public void keepLoggedInUntilLogout() {
        Activity login = typeLogin("credit", "sara.ibrahim", "Sara#2024", true);
        assertTrue(await(() -> ActivityMain.class.getName().equals(nextStarted())));
        follow(login);

        // With keep-logged-in stored, a new splash opens login, which signs in by itself and
        // starts the home menu without any typing.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        Activity again = follow(null);
        assertTrue(again instanceof ActivityLogin);
        assertTrue(await(() -> ActivityMain.class.getName().equals(nextStarted())));
        Activity main = follow(again);

        main.findViewById(R.id.actionbar_bt_end).performClick();
        Activity settings = follow(main);
        settings.findViewById(R.id.card_logout).performClick();
        // Confirming logout clears the stored flag and returns to login with an empty password
        // field.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(db().getSettingsDao().isLoggedIn());
        assertEquals(ActivityLogin.class.getName(), nextStarted());
        Activity out = follow(settings);
        assertEquals(View.VISIBLE, out.findViewById(R.id.bt_login).getVisibility());
        assertEquals("", text(out, R.id.et_password));
    }

    @Test
    public void settingsLanguageAndUniversity() {
        Activity main = AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024");
        main.findViewById(R.id.actionbar_bt_end).performClick();
        Activity settings = follow(main);
        assertEquals("English", text(settings, R.id.tv_lang));
        settings.findViewById(R.id.card_language).performClick();
        // Choosing the second language stores it and recreates settings, so the old settings
        // screen finishes.
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals("ar", db().getSettingsDao().getLanguage());
        assertTrue(settings.isFinishing());
        Activity arabic = follow(settings);
        assertEquals("العربية", text(arabic, R.id.tv_lang));
        // Arabic also switches the layout direction to right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getResources().getConfiguration().getLayoutDirection());

        arabic.findViewById(R.id.card_organization).performClick();
        Activity picker = follow(arabic);
        RecyclerView list = picker.findViewById(R.id.recycler_organizations);
        assertTrue(await(() -> list.getVisibility() == View.VISIBLE));
        tapRow(list, 1);
        // These two taps choose a portal of another university. Because a student is logged in,
        // the choice first asks for confirmation to log out.
        tapRow(list, 2);
        assertEquals(picker.getString(R.string.confirm_logout),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming stores the new university and logs the student out.
        assertEquals("جامعة النموذج", db().getSettingsDao().getServerName());
        assertEquals("https://student-portal.example/", db().getSettingsDao().getServerUrl());
        assertFalse(db().getSettingsDao().isLoggedIn());
        assertEquals(ActivityLogin.class.getName(), nextStarted());
    }

    @Test
    public void pushTokenAndMessage() {
        // Gives the device a known id before any token is sent.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A new token is sent for the student who is logged in, and the test polls the server's
        // device list for it.
        service.onNewToken("token-academic");
        assertTrue(await(() -> student("ahmed.ali").getAsJsonArray("devices").toString().contains("token-academic")));

        // A different student logs in, so the next token must be attached to that student.
        Activity main = AppTestSupport.login("credit", "omar.khaled", "Omar#2024");
        tapTile(main, 0);
        Activity basicData = follow(main);
        service.onNewToken("token-credit");
        // The basic data request and the token both reach the running service before either reply arrives.
        handleOnOneService();
        assertTrue(await(() -> student("omar.khaled").getAsJsonArray("devices").toString().contains("token-credit")));
        assertTrue(await(() -> basicData.findViewById(R.id.loading).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, basicData.findViewById(R.id.frame_container).getVisibility());

        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.notification.body", "Results are out");
        // Receiving this message posts a system notification with id 0 that shows the body and
        // opens the home menu when tapped.
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Results are out", shadowOf(notification).getContentText().toString());
        assertEquals(ActivityMain.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backOnHomeMenuAsksToClose() {
        Activity main = AppTestSupport.login("credit", "omar.khaled", "Omar#2024");
        // Back on the home menu asks before closing. Declining keeps the activity open, and
        // confirming finishes it.
        main.onBackPressed();
        Dialog ask = dialog();
        assertEquals(main.getString(R.string.close_application),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }
}

/*
 * Test helpers that drive the app one step at a time. A test calls resetDatabase first and
 * startServer if it needs the portal, then opens screens with launch, follow or login, and moves
 * the app on with pump and await. The server sits in a static field between startServer and
 * stopServer, and chooseUniversity and login read its data, so they need it running. Every screen
 * built here is kept in a shared list. This lets pump destroy the ones that finish and recreate
 * find their controller.
 */
package eg.edu.mans.mustudentportal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.squareup.picasso.PicassoProvider;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eg.edu.mans.mustudentportal.activities.ActivityLogin;
import eg.edu.mans.mustudentportal.activities.ActivityMain;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.database.entity.SettingsEntity;
import eg.edu.mans.mustudentportal.network.VolleySingleton;
import eg.edu.mans.mustudentportal.server.PortalServer;
import eg.edu.mans.mustudentportal.services.ServiceApiCall;

/**
 * Runs the app under Robolectric the way Android joins it: started ServiceApiCall intents are handled, the main
 * looper is pumped, and started activities are built on request. Each test gets a fresh database.
 */
public final class AppTestSupport {

    /**
     * Set by startServer and cleared by stopServer; null while no server runs, so server() returns
     * null then.
     */
    private static PortalServer server;
    /**
     * Controllers of the screens built by show, in the order they were shown; pump removes those
     * it destroys, and resetDatabase empties the list.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private AppTestSupport() {
    }

    public static void startServer() throws Exception {
        server = PortalServer.start();
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    public static PortalServer server() {
        return server;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Forgets the process-wide database, request queue, broadcast manager, file provider roots and Firebase apps so that each test starts
     * afresh; as on a phone, the screen is in touch mode and the manifest's Picasso provider exists (Robolectric
     * creates neither by itself).
     */
    public static void resetDatabase() throws Exception {
        // Screens of an earlier test are dropped here, so pump and recreate never touch them.
        screens.clear();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Clearing the static instance field by reflection makes the next
        // ApplicationDatabase.getInstance build a new database for this test's application.
        Field instance = ApplicationDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field queue = VolleySingleton.class.getDeclaredField("instance");
        queue.setAccessible(true);
        VolleySingleton volley = (VolleySingleton) queue.get(null);
        // The old queue is stopped before the reference is dropped, so its dispatcher threads stop
        // taking requests from an earlier test.
        if (volley != null) volley.getRequestQueue().stop();
        queue.set(null, null);
        FirebaseApp.clearInstancesForTest();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // The file provider caches its path roots per authority in a static map; clearing it makes
        // getUriForFile resolve them again against the current application.
        Field fileRoots = FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
    }

    /**
     * One round: handles the ServiceApiCall intents the app started, runs the main looper's tasks of the next 10 ms
     * and, as Android does, destroys the screens that finished.
     */
    public static void pump() {
        Intent started;
        // getNextStartedService takes each intent off Robolectric's list, so the loop ends once
        // every started service has been seen; intents for any service other than ServiceApiCall
        // are taken off and dropped.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(ServiceApiCall.class.getName())) {
                // handleIntent runs the service's work on the test thread before the loop looks
                // for the next intent, so work it starts itself is handled in the same round.
                Robolectric.buildIntentService(ServiceApiCall.class, started).create().handleIntent();
            }
        }
        // Runs only the main looper tasks due within the next 10 ms of the looper's clock; later
        // delayed tasks wait for further rounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Iterates over a copy because finished screens are removed from the list inside the loop.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screens.remove(screen);
                screen.pause().stop().destroy();
            }
        }
    }

    /** Pumps until the condition holds or 10 s pass; returns the condition's last value. */
    public static boolean await(BooleanSupplier condition) {
        // The 10 s limit is measured on the wall clock, not the looper clock, because network
        // replies come from real background threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            pump();
            if (condition.getAsBoolean()) return true;
            try {
                // The short sleep gives background threads, such as network or database work, real
                // time to post their results between rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting early; the final check below still
                // runs.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // One last round after the deadline, so a condition that became true during the final
        // sleep is still reported.
        pump();
        return condition.getAsBoolean();
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // With no intent given, an explicit intent for the class is used, as when the launcher
        // opens a screen.
        if (intent == null) intent = new Intent(app(), activityClass);
        return show(Robolectric.buildActivity(activityClass, intent));
    }

    private static <T extends Activity> T show(ActivityController<T> screen) {
        // The controller is added before setup, so a screen that finishes during its own start is
        // still found and destroyed by pump.
        screens.add(screen);
        // setup takes the activity through create, start, postCreate, resume and visible.
        return screen.setup().get();
    }

    /** Builds and shows the activity that {@code from} (or any screen) started last. */
    public static Activity follow(Activity from) {
        // This takes the intent off the started list, so the next follow or nextStarted sees the
        // following one.
        Intent next = shadowOf(app()).getNextStartedActivity();
        // from appears only in the failure message; any screen's last started activity is
        // followed.
        assertTrue("no activity was started from " + from, next != null && next.getComponent() != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return show(Robolectric.buildActivity(cls, next));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Turns the phone: recreates the screen as Android does on a configuration change and returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T screen) {
        for (ActivityController<? extends Activity> controller : screens) {
            // Matches by identity; the controller stays in the list and now holds the recreated
            // activity.
            if (controller.get() == screen) return (T) controller.recreate().get();
        }
        throw new AssertionError("not a shown screen: " + screen);
    }

    /** The class name of the activity started last, without taking it off the list; null if none. */
    public static String nextStarted() {
        // Peeking leaves the intent in place, so a later follow can still take it.
        Intent next = shadowOf(app()).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Stores English and the first university offering the login type, as the university picker does. */
    public static void chooseUniversity(String loginType) {
        ApplicationDatabase database = ApplicationDatabase.getInstance(app());
        SettingsEntity settings = new SettingsEntity();
        // The settings row has id 1 and is inserted before the setters, which then fill in that
        // row.
        settings.setId(1);
        database.getSettingsDao().insert(settings);
        database.getSettingsDao().setLanguage("en");
        // Any login type other than "academic" reads the CreditHour address.
        String urlKey = loginType.equals("academic") ? "AcademyYear" : "CreditHour";
        for (JsonElement element : server.data().getAsJsonArray("universities")) {
            JsonObject university = element.getAsJsonObject();
            // Universities whose address for this login type is missing or empty are skipped; the
            // first one left wins.
            if (university.has(urlKey) && !university.get(urlKey).getAsString().isEmpty()) {
                database.getSettingsDao().setServerName(university.get("Name").getAsString());
                database.getSettingsDao().setServerUrl(university.get(urlKey).getAsString());
                database.getSettingsDao().setPortalUrl(university.get("Portal").getAsString());
                database.getSettingsDao().setLoginType(loginType);
                return;
            }
        }
        // Reached when the server data lists no university with a non-empty address of this kind.
        throw new AssertionError("no university offers " + loginType);
    }

    /** Logs in through the login screen and returns the home menu it opens. */
    public static ActivityMain login(String loginType, String username, String password) {
        chooseUniversity(loginType);
        ActivityLogin login = launch(ActivityLogin.class, null);
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_login).performClick();
        // The login screen is expected to start ActivityMain within await's 10 s; follow then
        // takes that intent and builds the menu.
        assertTrue("login did not open the home menu",
                await(() -> ActivityMain.class.getName().equals(nextStarted())));
        return (ActivityMain) follow(login);
    }
}

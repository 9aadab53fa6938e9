/*
 * Exercises each student record screen reached from the home menu, for academic and credit-hours
 * students, against a local server restarted with a fresh database for every test. home derives an
 * account's password and portal from its user name. open taps a tile, checks which activity
 * started and waits for loading to end. assertShows flattens the visible text under a container
 * and polls until every expected string appears. The failure tests change the stored credentials
 * or stop the server before opening a screen, then read the error view. The last test visits every
 * tile and leaves each one by the start button or by back.
 */
package eg.edu.mans.mustudentportal.activities;

import static eg.edu.mans.mustudentportal.AppTestSupport.await;
import static eg.edu.mans.mustudentportal.AppTestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eg.edu.mans.mustudentportal.AppTestSupport;
import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;

/** The student record screens, opened from the home menu with the server replacement running. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest {

    /**
     * User names in first-dot-last form, which home relies on to build each password. The last two
     * log in through the credit portal.
     */
    private static final String AHMED = "ahmed.ali", SARA = "sara.ibrahim", OMAR = "omar.khaled";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetDatabase();
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    private static ApplicationDatabase db() {
        return ApplicationDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Logs the student in and returns the home menu. */
    private static Activity home(String username) {
        // The password is the part before the dot with its first letter upper-cased, plus a fixed
        // suffix; for "ab.cd" it becomes "Ab" followed by the suffix. The name must contain a dot,
        // otherwise indexOf gives -1 and substring throws.
        String password = Character.toUpperCase(username.charAt(0)) + username.substring(1, username.indexOf('.')) + "#2024";
        // Only the two credit names use the credit portal; every other name logs in through the
        // academic one.
        return AppTestSupport.login(username.equals(OMAR) || username.equals(SARA) ? "credit" : "academic", username, password);
    }

    private static void tap(Activity home, int tile) {
        GridView grid = home.findViewById(R.id.grid_view);
        // performItemClick needs a row view, so one is built from the adapter at the tapped
        // position; the position doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
    }

    /** Taps the home menu tile and returns the screen it opens, once its loading indicator is gone. */
    private static Activity open(Activity home, int tile, Class<?> screen) {
        tap(home, tile);
        Activity opened = follow(home);
        // A null class skips the type check, so the footer loop can open screens of different
        // types.
        if (screen != null) assertEquals(screen, opened.getClass());
        assertTrue(await(() -> opened.findViewById(R.id.loading).getVisibility() == View.GONE));
        return opened;
    }

    /** Every text shown under the view, one a line. */
    private static String texts(View view) {
        // Gone or invisible views contribute nothing, including their children, so text on a
        // hidden tab never matches.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Any TextView ends the recursion with its text and a newline; buttons and edit fields
        // count too, because they are TextViews.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        // The instanceof check in the loop condition makes a plain view that is not a group return
        // an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Waits until the view shows every expected text. */
    private static void assertShows(Activity screen, int id, String... expected) {
        // Polls first because tab content can arrive after the click. The result of await is
        // ignored so that the assertions below can report which text is missing.
        await(() -> Arrays.stream(expected).allMatch(texts(screen.findViewById(id))::contains));
        // Read again after waiting, so a failure message shows exactly what was on screen.
        String shown = texts(screen.findViewById(id));
        for (String text : expected) assertTrue(text + " not in:\n" + shown, shown.contains(text));
    }

    private static String error(Activity screen) {
        // Trimmed because texts adds a newline after each TextView; when the error view is hidden
        // the result is empty.
        return texts(screen.findViewById(R.id.tv_error)).trim();
    }

    @Test
    public void basicDataAcademicSwitchesTabs() {
        Activity screen = open(home(AHMED), 0, ActivityBasicData.class);
        // An academic student gets the academic tab bar, so the credit navigation must be hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.navigation_credit).getVisibility());
        assertShows(screen, R.id.frame_container, "Ahmed Ali Mahmoud", "30304121201234");
        screen.findViewById(R.id.navigation_contact_data).performClick();
        assertShows(screen, R.id.frame_container, "01001234567", "ahmed.ali@student.example");
        // After the switch, the national ID from the first tab must be gone, which shows the old
        // tab was replaced rather than stacked.
        assertFalse(texts(screen.findViewById(R.id.frame_container)).contains("30304121201234"));
        screen.findViewById(R.id.navigation_previous_qualification_data).performClick();
        assertShows(screen, R.id.frame_container, "مدرسة شربين الثانوية", "96.3");
    }

    @Test
    public void basicDataCreditSwitchesTabs() {
        Activity screen = open(home(OMAR), 0, ActivityBasicData.class);
        assertEquals(View.GONE, screen.findViewById(R.id.navigation_academic).getVisibility());
        assertShows(screen, R.id.frame_container, "Omar Khaled Saeed", "30009151201999");
        screen.findViewById(R.id.navigation_military_data).performClick();
        assertShows(screen, R.id.frame_container, "Served", "M-2201");
    }

    @Test
    public void basicDataAnswerShowsTabOnceAndAfterLeaving() {
        Activity home = home(OMAR);
        tap(home, 0);
        FragmentActivity screen = (FragmentActivity) follow(home);
        List<Fragment> shown = new ArrayList<>();
        // Records every fragment view created from now on; false limits this to fragments of this
        // manager and leaves out nested children.
        screen.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                shown.add(f);
            }
        }, false);
        assertShows(screen, R.id.frame_container, "Omar Khaled Saeed");
        // Exactly one creation shows the answer did not add a second copy of the tab.
        assertEquals(1, shown.size());
        // The student leaves the screen before the answer arrives and comes back after it.
        tap(home, 0);
        // The intent from the second tap is used to build a controller directly, so the test can
        // drive that activity's lifecycle by hand.
        ActivityController<ActivityBasicData> left = Robolectric.buildActivity(ActivityBasicData.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // The state is saved before the answer arrives, which leaves the screen where fragment
        // transactions are not allowed; it has to hold the answer until it comes back.
        left.pause().stop().saveInstanceState(new Bundle());
        // The indicator still hides while the screen is stopped, which shows the answer was
        // received.
        assertTrue(await(() -> left.get().findViewById(R.id.loading).getVisibility() == View.GONE));
        // After restarting and resuming, the screen must show the data that arrived while it was
        // stopped.
        assertShows(left.start().resume().get(), R.id.frame_container, "Omar Khaled Saeed", "30009151201999");
        // Ends the activity built by hand so it does not outlive the test.
        left.pause().stop().destroy();
    }

    @Test
    public void studyTimetableShowsOwnCourses() {
        assertShows(open(home(AHMED), 1, ActivityStudyTimetable.class), R.id.layout_main,
                "First semester", "Structural Analysis", "Soil Mechanics", "م. كريم عادل");
    }

    @Test
    public void studyTimetableCreditShowsOwnCourses() {
        Activity home = home(SARA);
        assertShows(open(home, 2, ActivityStudyTimetable.class), R.id.layout_main,
                "Saturday", "CCE201 Signals and Systems", "Monday", "CCE203 Electronics");
        // The same home is reused, and the bad password affects only requests made from this point
        // on.
        db().getUserDao().setPw("wrong");
        Activity refused = open(home, 2, ActivityStudyTimetable.class);
        assertEquals(refused.getString(R.string.load_data_error), error(refused));
    }

    @Test
    public void registrationFeesShowOwnFees() {
        assertShows(open(home(AHMED), 2, ActivityRegistrationFees.class), R.id.layout_main,
                "2023/2024", "A-10231", "2024/2025", "A-20417", "رسوم الكتب");
    }

    @Test
    public void registrationFeesCreditShowOwnFees() {
        assertShows(open(home(SARA), 3, ActivityRegistrationFees.class), R.id.layout_main,
                "Fall 2024/2025", "4500", "Spring 2024/2025", "Lab fees");
    }

    @Test
    public void examTimetableShowsOwnExams() {
        assertShows(open(home(AHMED), 3, ActivityExamTimetable.class), R.id.layout_main,
                "Structural Analysis", "10/01/2026", "Soil Mechanics", "12/01/2026");
    }

    @Test
    public void examTimetableCreditShowsOwnExams() {
        assertShows(open(home(SARA), 4, ActivityExamTimetable.class), R.id.layout_main,
                "Signals and Systems", "Electronics", "electronics_answer.pdf,  310.0 KB");
    }

    @Test
    public void academicResultsShowPreviousYears() {
        assertShows(open(home(AHMED), 4, ActivityAcademicResults.class), R.id.layout_main,
                "2021/2022", "رياضيات 1", "2022/2023", "هيدروليكا", "1530");
    }

    @Test
    public void coursesGradesShowGraduatesSemesters() {
        // A course named in Arabic only: its English half is blank.
        AppTestSupport.server().data().getAsJsonObject("records").getAsJsonObject("credit").getAsJsonObject("2001")
                .getAsJsonArray("grades").get(1).getAsJsonObject().getAsJsonArray("data").get(1).getAsJsonObject()
                .addProperty("crsName", "الحوسبة السحابية|");
        assertShows(open(home(OMAR), 1, ActivityCoursesGrades.class), R.id.layout_main,
                "Fall 2022/2023", "Computer Networks", "Spring 2022/2023", "Graduation Project", "3.60", "CSE422");
    }

    @Test
    public void programCoursesShowLevels() {
        assertShows(open(home(SARA), 1, ActivityProgramCourses.class), R.id.layout_main,
                "Level: 1", "Mathematics 1", "Level: 2", "Signals and Systems", "Technical Writing");
    }

    @Test
    public void failureAnswerShowsServerMessage() {
        Activity home = home(AHMED);
        // An unknown identifier makes the server answer with a failure. The screen shows that
        // failure's own message word for word, unlike the generic load error used for refused
        // credentials.
        db().getUserDao().setUuid("unknown");
        assertEquals("Unknown student.", error(open(home, 0, ActivityBasicData.class)));
    }

    @Test
    public void failureAnswerShowsLoadDataError() {
        Activity home = home(SARA);
        // A refused request on the fees screen shows the generic load error instead of a server
        // message.
        db().getUserDao().setPw("wrong");
        Activity screen = open(home, 3, ActivityRegistrationFees.class);
        assertEquals(screen.getString(R.string.load_data_error), error(screen));
    }

    @Test
    public void serverDownShowsNetworkError() {
        Activity home = home(SARA);
        // Stopped after login, so only the screen's own request fails to connect.
        AppTestSupport.stopServer();
        Activity screen = open(home, 1, ActivityProgramCourses.class);
        assertEquals(screen.getString(R.string.network_error), error(screen));
    }

    @Test
    public void footerOpensPortalAndBackReturnsHome() {
        Activity home = home(SARA);
        // Covers tiles 0 to 5 of the credit student's menu. home is replaced each round, because
        // leaving a screen starts a new home activity.
        for (int tile = 0; tile <= 5; tile++) {
            Activity screen = open(home, tile, null);
            // The footer link is checked on every tile except the first.
            if (tile > 0) {
                screen.findViewById(R.id.footer).performClick();
                Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals("http://portal.example/", link.getDataString());
            }
            // Even tiles leave through the action-bar start button and odd tiles through back, so
            // each exit is used on three screens.
            if (tile % 2 == 0) screen.findViewById(R.id.actionbar_bt_start).performClick();
            else screen.onBackPressed();
            assertTrue(screen.isFinishing());
            // Both exits finish the screen and start the home menu anew rather than return to the
            // old one.
            assertEquals(ActivityMain.class.getName(), AppTestSupport.nextStarted());
            // Picks up the new home so the next round taps its grid.
            home = follow(screen);
        }
    }
}

/*
 * Drives the clinic-booking screen, ActivityHospitals, from login through the hospitals tile, the
 * clinic grid, the calendar and the confirm button, then checks the result on screen and in the
 * test server's JSON records. The server starts once for the whole class, but the database is
 * reset for each test, so bookings and holiday edits made by one test stay in the server data for
 * the next. For that reason free days are worked out from the current records by freeDays rather
 * than fixed in advance. Edits and reads of those records happen while holding the server object's
 * lock. Calendar cells are found by walking the view tree.
 */
package eg.edu.mans.mustudentportal.clinicdates;

import static eg.edu.mans.mustudentportal.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eg.edu.mans.mustudentportal.AppTestSupport;
import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityHospitals;
import eg.edu.mans.mustudentportal.activities.ActivityMain;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;

/** Booking a clinic visit from the home menu, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ClinicBookingTest {
    /**
     * The dd/MM/yyyy form is how ReserveDate and dyVacDates hold dates. stVacDates holds only the
     * first five characters, the dd/MM part, so those days recur every year.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Clinic IDs as the server's FoundID field holds them; they look clinics up, match visits and
     * are compared with the saved ClinicScope.
     */
    private static final String EYE = "1.17.3.6.1.2.", DENTAL = "1.17.3.6.1.1.";

    /**
     * Started once for the whole class, so server data changed by one test is still there in later
     * tests.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    /**
     * Only the app's database is reset between tests; the server's records are not.
     */
    @Before
    public void freshDatabase() throws Exception {
        AppTestSupport.resetDatabase();
    }

    /** Job 1: each kind of student picks a clinic, sees the server's disabled days, books a free day; turning the
     * phone on the result page shows the result again and books nothing more. */
    @Test
    public void academicAndCreditStudentsBookAVisit() {
        // Takes three free dental days: the first becomes a one-off holiday in dyVacDates, the
        // second a yearly one in stVacDates (day and month only), and the third stays bookable.
        LocalDate[] days = freeDays(DENTAL, 3);
        LocalDate holiday = days[0], yearly = days[1], free = days[2];
        synchronized (AppTestSupport.server()) {
            clinic(DENTAL).getAsJsonArray("dyVacDates").add(holiday.format(DAY));
            clinic(DENTAL).getAsJsonArray("stVacDates").add(yearly.format(DAY).substring(0, 5));
        }
        ActivityHospitals screen = openCalendar("academic", "ahmed.ali", "Ahmed#2024", "Dental clinic");
        Bundle saved = new Bundle();
        // The saved state carries the chosen clinic's ID under ClinicScope.
        screen.onSaveInstanceState(saved);
        assertEquals(DENTAL, saved.getString("ClinicScope"));
        assertFalse(dayEnabled(screen, holiday));
        assertFalse(dayEnabled(screen, yearly));
        // The Friday after the free day must also be disabled, so this test relies on the server's
        // dental record not listing that weekday in weekWorkDays.
        assertFalse(dayEnabled(screen, free.with(TemporalAdjusters.next(DayOfWeek.FRIDAY))));
        String booked = "Your visit to Dental clinic on " + free.format(DAY) + " is booked.";
        assertEquals(booked, book(screen, free));
        // Recreating the screen on the result page shows the same message again. The visit count
        // staying at 1 shows the booking was not sent a second time.
        ActivityHospitals turned = AppTestSupport.recreate(screen);
        assertTrue(await(() -> visibleMessage(turned) != null));
        assertEquals(booked, visibleMessage(turned).getText().toString());
        assertEquals(1, visits("6f1c2a9e-3b7d-4c1a-9e52-0a1b2c3d4e01", "77.1.", DENTAL, free));

        // The credit login books the same day that the academic visit already took, so this
        // succeeds only while the dental capacity allows at least two visits a day.
        screen = openCalendar("credit", "sara.ibrahim", "Sara#2024", "Dental clinic");
        assertEquals(booked, book(screen, free));
        assertEquals(1, visits("2002", "77.3.", DENTAL, free));
    }

    /** Job 2: back from the dental clinic's calendar to the eye clinic's own; the eye clinic takes one visit a day,
     * so the day booked is disabled for the next student. */
    @Test
    public void bookingTheLastPlaceDisablesTheDay() {
        // A free eye day is made a dental holiday, so the dental calendar disables it while the
        // eye calendar enables it, which tells the two calendars apart.
        LocalDate day = freeDays(EYE, 1)[0];
        // A dental working day that falls on a Monday or Wednesday, expected to be disabled on the
        // eye calendar; get() throws if none of the five free days is such a day.
        LocalDate dentalOnly = Arrays.stream(freeDays(DENTAL, 5))
                .filter(d -> d.getDayOfWeek() == DayOfWeek.MONDAY || d.getDayOfWeek() == DayOfWeek.WEDNESDAY).findFirst().get();
        synchronized (AppTestSupport.server()) {
            clinic(DENTAL).getAsJsonArray("dyVacDates").add(day.format(DAY));
        }
        ActivityHospitals first = openCalendar("academic", "ahmed.ali", "Ahmed#2024", "Dental clinic");
        assertFalse(dayEnabled(first, day));
        // Going back from the calendar returns to the clinic grid of the same activity, so
        // pickClinic runs on that same screen.
        first.onBackPressed();
        pickClinic(first, "Eye clinic");
        // Both checks are awaited together, so the test waits until the calendar follows the eye
        // clinic's rules and not just until it is shown again.
        assertTrue(await(() -> dayEnabled(first, day) && !dayEnabled(first, dentalOnly)));
        book(first, day);

        ActivityHospitals screen = openCalendar("credit", "sara.ibrahim", "Sara#2024", "Eye clinic");
        assertFalse(dayEnabled(screen, day));
        // freeDays is computed again after the booking. The booked day's visits now reach the
        // capacity, so the first free eye day is a later one, and that day stays enabled.
        assertTrue(dayEnabled(screen, freeDays(EYE, 1)[0]));
    }

    /** Job 3: the day fills up while the calendar is open; the server refuses and the app shows its message. */
    @Test
    public void refusedVisitShowsTheServerMessage() {
        LocalDate day = freeDays(EYE, 1)[0];
        // The calendar loads before the other visit is added, so the day is still offered when
        // tapped and the refusal comes from the server.
        ActivityHospitals screen = openCalendar("credit", "sara.ibrahim", "Sara#2024", "Eye clinic");
        // Another StudentID's visit, added straight to the server's visits, fills the eye clinic's
        // place for that day. It has no StudyType, so visits() never counts it.
        JsonObject other = new JsonObject();
        other.addProperty("StudentID", "2001");
        other.addProperty("ClinicID", EYE);
        other.addProperty("ReserveDate", day.format(DAY));
        synchronized (AppTestSupport.server()) {
            clinics().getAsJsonArray("visits").add(other);
        }
        assertEquals("The clinic is fully booked on " + day.format(DAY) + ".", book(screen, day));
        assertEquals(0, visits("2002", "77.3.", EYE, day));
    }

    /** The phone ends the app while the booking is on its way; reopened from its saved state, the page books the
     * same visit. */
    @Test
    public void bookingCutOffIsSentAgainWhenReopened() {
        LocalDate day = freeDays(EYE, 1)[0];
        ActivityHospitals screen = openCalendar("credit", "sara.ibrahim", "Sara#2024", "Eye clinic");
        // confirm does not wait for an answer, so the booking request has started but not been
        // answered when the state is saved.
        confirm(screen, day);
        Bundle saved = new Bundle();
        screen.onSaveInstanceState(saved);
        // The request is lost with the app; it was to travel over TLS, as it carries the student's identifiers.
        Intent lost = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records the started service without running it, so this request never
        // reaches the server.
        assertEquals("ApiSaveClinicVisit", lost.getStringExtra("ServiceApiName"));
        assertTrue(lost.getStringExtra("ServiceApiUrl").startsWith("https://"));
        // Rebuilt from the same intent and the saved bundle. A visit count of exactly 1 shows that
        // the reopened page sent the booking once.
        ActivityHospitals reopened = Robolectric.buildActivity(ActivityHospitals.class, screen.getIntent()).setup(saved).get();
        assertTrue(await(() -> visibleMessage(reopened) != null));
        assertEquals("Your visit to Eye clinic on " + day.format(DAY) + " is booked.", visibleMessage(reopened).getText().toString());
        assertEquals(1, visits("2002", "77.3.", EYE, day));
    }

    /** The clinics page: names in the user's language; a scope without clinics; no connection; turning the phone keeps
     * the names and the error. */
    @Test
    public void clinicsPageNamesAndErrors() throws Exception {
        ActivityMain main = AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024");
        // The language is changed after login, so clinic names are expected in the newly stored
        // language.
        ApplicationDatabase.getInstance(main).getSettingsDao().setLanguage("ar");
        ActivityHospitals named = openClinics(main);
        assertEquals("عيادة الأسنان", clinicsPage(named));
        // A recreated screen must show the same first clinic name.
        assertEquals("عيادة الأسنان", clinicsPage(AppTestSupport.recreate(named)));

        JsonArray list;
        synchronized (AppTestSupport.server()) {
            // The clinic list is swapped for an empty one and put back in finally, because later
            // tests in this class share the same server data.
            list = (JsonArray) clinics().remove("list");
            clinics().add("list", new JsonArray());
        }
        try {
            ActivityHospitals screen = openClinics(AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024"));
            assertEquals(screen.getString(R.string.no_clinics), clinicsPage(screen));
        } finally {
            synchronized (AppTestSupport.server()) {
                clinics().add("list", list);
            }
        }

        // Logging in before stopping the server means only the clinics request meets the missing
        // server. The finally block restarts it for the following tests.
        main = AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024");
        AppTestSupport.stopServer();
        try {
            ActivityHospitals screen = openClinics(main);
            assertEquals(screen.getString(R.string.network_error), clinicsPage(screen));
            assertEquals(screen.getString(R.string.network_error), clinicsPage(AppTestSupport.recreate(screen)));
        } finally {
            AppTestSupport.startServer();
        }
    }

    // -- the app's steps --

    private static ActivityHospitals openCalendar(String type, String user, String password, String clinicName) {
        // Login, then the hospitals tile, then the named clinic: the path every booking test takes
        // to reach a calendar.
        return pickClinic(openClinics(AppTestSupport.login(type, user, password)), clinicName);
    }

    private static ActivityHospitals pickClinic(ActivityHospitals screen, String clinicName) {
        GridView clinics = screen.findViewById(R.id.grid_clinics);
        // The grid fills from the server later, so it is awaited; the server data is expected to
        // hold three clinics.
        assertTrue(await(() -> clinics.getAdapter() != null && clinics.isShown()));
        assertEquals(3, clinics.getAdapter().getCount());
        for (int i = 0; i < clinics.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a fresh tile only to read its text, and the
            // click is sent to the grid with the position as both position and id. A name that
            // matches no tile makes the calendar wait below fail.
            View tile = clinics.getAdapter().getView(i, null, clinics);
            if (((TextView) tile).getText().toString().equals(clinicName)) {
                clinics.performItemClick(tile, i, i);
            }
        }
        assertTrue(await(() -> calendar(screen).isShown()));
        return screen;
    }

    /** Taps the home menu's hospitals tile. */
    private static ActivityHospitals openClinics(ActivityMain main) {
        // A student logging in after another one also finds the home menu their stored login opened.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // With the started-activity queue emptied above, the tile's click is the only launch left
        // for follow to return. The tile is found by its hospitals_reservation text, because its
        // position changes with the tile set.
        GridView tiles = main.findViewById(R.id.grid_view);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            View tile = tiles.getAdapter().getView(i, null, tiles);
            if (((TextView) tile).getText().toString().equals(main.getString(R.string.hospitals_reservation))) {
                tiles.performItemClick(tile, i, i);
                break;
            }
        }
        return (ActivityHospitals) AppTestSupport.follow(main);
    }

    /** The clinics page's text once it has one: its first tile's name, or its message. */
    private static String clinicsPage(ActivityHospitals screen) {
        GridView clinics = screen.findViewById(R.id.grid_clinics);
        // tv_error is looked up inside the reservation steps pager, so the page's own message view
        // is used rather than another view with the same id.
        TextView error = screen.findViewById(R.id.view_pager_reservation_steps).findViewById(R.id.tv_error);
        // Loading ends with either the grid or the message shown, so the wait accepts either one.
        assertTrue(await(() -> clinics.isShown() || error.isShown()));
        return clinics.isShown() ? ((TextView) clinics.getAdapter().getView(0, null, clinics)).getText().toString()
                : error.getText().toString();
    }

    /** Taps the day (brought into view first) and confirms; returns the message shown. */
    private static String book(ActivityHospitals screen, LocalDate day) {
        confirm(screen, day);
        // The result comes from the server later, so the message is awaited before it is read.
        assertTrue(await(() -> visibleMessage(screen) != null));
        return visibleMessage(screen).getText().toString();
    }

    /** Taps the day (brought into view first) and the confirm button. */
    private static void confirm(ActivityHospitals screen, LocalDate day) {
        // CalendarDay months count from 0, hence getMonthValue() - 1; a March date becomes month
        // 2. The calendar is moved to the day's month and pumped before the cell search, so that
        // month's cells are present.
        calendar(screen).setCurrentDate(CalendarDay.from(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()));
        AppTestSupport.pump();
        dayView(screen, day).performClick();
        View confirm = screen.findViewById(R.id.view_pager_reservation_steps).findViewById(R.id.bt_confirm);
        // Checks that the tapped day brought up the confirm button before pressing it.
        assertTrue(confirm.isShown());
        confirm.performClick();
    }

    private static TextView visibleMessage(ActivityHospitals screen) {
        // The result message sits on the ReservationRequestFragment's page. Returning null while
        // it is hidden lets await poll for it, and get() throws if that fragment is not present.
        View page = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReservationRequestFragment).findFirst().get().getView();
        TextView message = page.findViewById(R.id.tv_error);
        return message.getVisibility() == View.VISIBLE ? message : null;
    }

    private static MaterialCalendarView calendar(Activity screen) {
        return screen.findViewById(R.id.calendarView);
    }

    /**
     * Shows the day's month the same way confirm does, then reads the cell's enabled flag, which
     * is how the calendar marks days that cannot be picked.
     */
    private static boolean dayEnabled(ActivityHospitals screen, LocalDate day) {
        calendar(screen).setCurrentDate(CalendarDay.from(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()));
        AppTestSupport.pump();
        return dayView(screen, day).isEnabled();
    }

    /** The shown day cell of the calendar for the date (DayView is package-private in the library). */
    private static View dayView(Activity screen, LocalDate day) {
        View found = findDay(calendar(screen), CalendarDay.from(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()));
        assertTrue("no day cell for " + day, found != null);
        return found;
    }

    private static View findDay(View view, CalendarDay day) {
        // Day cells are matched by simple class name, and only visible ones count. setAccessible
        // is needed because a public method of a package-private class still fails the reflective
        // access check from another package.
        if (view.getClass().getSimpleName().equals("DayView") && view.getVisibility() == View.VISIBLE) {
            try {
                java.lang.reflect.Method getDate = view.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                return day.equals(getDate.invoke(view)) ? view : null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // A depth-first search that returns the first matching cell, or null if no visible cell in
        // the tree has that date.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findDay(((ViewGroup) view).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    // -- the server's records --

    private static JsonObject clinics() {
        // All clinic data sits under the server data's clinics object: list holds the clinics and
        // visits holds the bookings.
        return AppTestSupport.server().data().getAsJsonObject("clinics");
    }

    /**
     * Throws AssertionError with the id when no clinic's FoundID matches.
     */
    private static JsonObject clinic(String id) {
        for (JsonElement c : clinics().getAsJsonArray("list")) {
            if (c.getAsJsonObject().get("FoundID").getAsString().equals(id)) return c.getAsJsonObject();
        }
        throw new AssertionError(id);
    }

    /** The first n days from tomorrow that the clinic works and has room on, by its records. */
    private static LocalDate[] freeDays(String id, int n) {
        synchronized (AppTestSupport.server()) {
            JsonObject clinic = clinic(id);
            LocalDate[] days = new LocalDate[n];
            int found = 0;
            // Starts tomorrow and steps one day at a time until n days are found. getValue() % 7
            // turns Monday to Saturday into 1 to 6 and Sunday's 7 into 0, the numbers weekWorkDays
            // is compared against. A day qualifies only if it is a workday, is neither a one-off
            // nor a yearly holiday, and has fewer visits than the capacity.
            for (LocalDate day = LocalDate.now().plusDays(1); found < n; day = day.plusDays(1)) {
                String text = day.format(DAY);
                int booked = 0;
                for (JsonElement v : clinics().getAsJsonArray("visits")) {
                    JsonObject visit = v.getAsJsonObject();
                    if (visit.get("ClinicID").getAsString().equals(id) && visit.get("ReserveDate").getAsString().equals(text)) booked++;
                }
                if (has(clinic.getAsJsonArray("weekWorkDays"), String.valueOf(day.getDayOfWeek().getValue() % 7))
                        && !has(clinic.getAsJsonArray("dyVacDates"), text)
                        && !has(clinic.getAsJsonArray("stVacDates"), text.substring(0, 5))
                        && booked < clinic.get("capacity").getAsInt()) {
                    days[found++] = day;
                }
            }
            return days;
        }
    }

    /**
     * Compares each element as a string, so the numbers in weekWorkDays must be stored in the same
     * text form.
     */
    private static boolean has(JsonArray array, String value) {
        for (JsonElement e : array) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static int visits(String student, String type, String clinic, LocalDate day) {
        synchronized (AppTestSupport.server()) {
            int found = 0;
            for (JsonElement v : clinics().getAsJsonArray("visits")) {
                JsonObject visit = v.getAsJsonObject();
                // Only records that have a StudyType are counted, so visits added directly by
                // these tests without one never match.
                if (visit.get("StudentID").getAsString().equals(student) && visit.has("StudyType")
                        && visit.get("StudyType").getAsString().equals(type)
                        && visit.get("ClinicID").getAsString().equals(clinic)
                        && visit.get("ReserveDate").getAsString().equals(day.format(DAY))) found++;
            }
            return found;
        }
    }
}

/*
 * Robolectric tests that drive the housing wizard end to end against a test server and local
 * database from AppTestSupport. The server runs once for the class and the database is reset
 * before each test. Each test logs in, opens the wizard from the home grid, and fills pages 0 to 7
 * by finding views inside whichever pager fragment has the given class. It then checks the JSON
 * record the server stored, or the errors shown and the page still current. Every tap, type or
 * choice is followed by settle, which pumps AppTestSupport and moves the main looper's clock,
 * because pages act after delays. until and quiet also sleep in real time so server answers can
 * arrive before the next step.
 */
package eg.edu.mans.mustudentportal.registration2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import eg.edu.mans.mustudentportal.AppTestSupport;
import eg.edu.mans.mustudentportal.R;
import eg.edu.mans.mustudentportal.activities.ActivityCities;
import eg.edu.mans.mustudentportal.activities.ActivityLevelsDialog;
import eg.edu.mans.mustudentportal.activities.ActivityMain;
import eg.edu.mans.mustudentportal.customviews.NonSwipeableViewPager;
import eg.edu.mans.mustudentportal.database.ApplicationDatabase;
import eg.edu.mans.mustudentportal.database.city.PortalDao;
import eg.edu.mans.mustudentportal.database.entity.CitiesEntity;

/** The housing application wizard (ActivityCities and its eight pages) with the level and date pickers. */
@RunWith(RobolectricTestRunner.class)
public class HousingWizardTest {

    /**
     * Set by openWizard and replaced each time it runs. page, on, pager and registered all reach
     * the wizard through it, so every page helper needs openWizard to have run first.
     */
    private ActivityCities cities;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppTestSupport.stopServer();
    }

    @Before
    public void freshDatabase() throws Exception {
        // Runs before every test, so the row with id 1 that openPrefilledWizard inserts, or that a
        // filled wizard writes, never carries over into the next test.
        AppTestSupport.resetDatabase();
    }

    @Test
    public void newEgyptianStudentSendsTheApplication() {
        openWizard(AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024"));
        fillFirstPages(true, "new", "شربين");
        pickLevels(EducationFragment.class, R.id.card_faculty, "الجامعة", "كلية الطب");
        choose(EducationFragment.class, R.id.spinner_secondary_type, 1);
        type(EducationFragment.class, R.id.et_secondary_total, "385");
        type(EducationFragment.class, R.id.et_secondary_percent, "94.5");
        JsonObject sent = finish(-1, "سكن كلية الطب - طلاب"); // offered once the faculty is sent
        // The confirmation text must carry the application number from the very record the server
        // stored, not just any number.
        assertEquals("Your housing application has been recorded. Application number: "
                + sent.get("applicationNo").getAsString(), text(ConfirmationFragment.class, R.id.tv_error).trim());
        String[][] expected = {{"radNationality", "1"}, {"txtStID", "30105151201234"}, {"cmbNationality", "1."},
                {"cmbBP", "1.12."}, {"txtStNo", "2019001"}, {"txtStName", "محمد أحمد علي حسن"}, {"txtBD", "15/5/2003"},
                {"cmbGender", "1"}, {"cmbReligion", "1"}, {"cmbAddress", "1.12.1."},
                {"txtDetAddress", "12 شارع الجمهورية"},
                {"txtEmail", "student@example.com"}, {"txtTeleNo", "0502345678"}, {"txtMobileNo", "01012345678"},
                {"cmbFaculty", "1.4."}, {"newOrOld", "0"}, {"cmbSchoolSection", "2"}, {"txtSchoolDegree", "385"},
                {"txtSchoolPctg", "94.5"}, {"cmbHousingType", "4"}, {"txtPassword", "Secret#123"}};
        // Each pair is a sent key and its expected string. The key is passed as the message, so a
        // failure names the field. The birth date 15/5/2003 comes from updateDate(2003, 4, 15) in
        // fillFirstPages, because DatePicker months count from zero.
        for (String[] field : expected) assertEquals(field[0], field[1], sent.get(field[0]).getAsString());
        // The password is sent in the application, but no message in the captured log may contain
        // it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("Secret#123"));
    }

    @Test
    public void oldForeignStudentSendsTheChosenNationality() throws Exception {
        openWizard(AppTestSupport.login("credit", "sara.ibrahim", "Sara#2024"));
        fillFirstPages(false, "old", "الخرطوم");
        // goTo steps back from page 4 to the contact page without using any Back button.
        goTo(3);
        type(ContactDataFragment.class, R.id.et_phone, ""); // the phone given before is cleared
        next(ContactDataFragment.class, 4);
        pickLevels(EducationFragment.class, R.id.card_faculty, "الجامعة", "كلية العلوم");
        choose(EducationFragment.class, R.id.spinner_last_grade, 2);
        type(EducationFragment.class, R.id.et_grade_percent, "78");
        JsonObject sent = finish(1, "سكن عادي - طالبات");
        // txtStID is still sent, but empty, for a foreign student. txtTeleNo is empty because the
        // phone was cleared on page 3.
        String[][] expected = {{"radNationality", "2"}, {"txtPassport", "P7654321"}, {"cmbPassportLocation", "3."},
                {"cmbNationality", "2."}, {"txtStID", ""}, {"txtStNo", "2002"}, {"cmbGender", "2"},
                {"cmbAddress", "2.1."},
                {"newOrOld", "1"}, {"cmbGrade", "3"}, {"txtGradePctg", "78"}, {"cmbPrevHousing", "2"},
                {"cmbFaculty", "1.5."}, {"cmbHousingType", "3"}, {"txtTeleNo", ""}, {"txtMobileNo", "01012345678"}};
        for (String[] field : expected) assertEquals(field[0], field[1], sent.get(field[0]).getAsString());
        tap(ConfirmationFragment.class, R.id.record_apply); // sent again: one receiver takes the answers
        assertEquals(1, registered(ConfirmationFragment.ConfirmationReceiver.class));
        // Even after the second send, the loading view must end up hidden, checked for up to 10 s
        // of real time.
        assertTrue(until(() -> !on(ConfirmationFragment.class, R.id.loading).isShown()));
    }

    @Test
    public void pagesRefuseWrongOrMissingAnswers() {
        openPrefilledWizard();
        goTo(1);
        type(UniqueDataFragment.class, R.id.et_national_id, "12345678901234");
        tap(UniqueDataFragment.class, R.id.next);
        assertEquals(cities.getString(R.string.wrong_nat_id), error(UniqueDataFragment.class, R.id.layout_national_id));
        goTo(2);
        // A Latin-script name and a two-word Arabic name must each give wrong_arabic_name on the
        // name layout.
        for (String name : new String[]{"Mohamed Ahmed Ali Hassan", "محمد أحمد"}) {
            type(PersonalDataFragment.class, R.id.et_name, name);
            tap(PersonalDataFragment.class, R.id.next);
            assertEquals(cities.getString(R.string.wrong_arabic_name),
                    error(PersonalDataFragment.class, R.id.layout_name));
        }
        type(PersonalDataFragment.class, R.id.et_name, "محمد أحمد علي حسن");
        tap(PersonalDataFragment.class, R.id.next); // no religion, no living place chosen
        assertTrue(on(PersonalDataFragment.class, R.id.tv_validation_error).isShown());
        goTo(3);
        type(ContactDataFragment.class, R.id.et_email, "student.example.com");
        tap(ContactDataFragment.class, R.id.next);
        assertEquals(cities.getString(R.string.wrong_email), error(ContactDataFragment.class, R.id.layout_email));
        type(ContactDataFragment.class, R.id.et_email, "student@example.com");
        // A mobile number of ten digits is refused with wrong_mobile once the email is accepted.
        type(ContactDataFragment.class, R.id.et_mobile, "0191234567");
        tap(ContactDataFragment.class, R.id.next);
        assertEquals(cities.getString(R.string.wrong_mobile), error(ContactDataFragment.class, R.id.layout_mobile));
        goTo(4);
        type(EducationFragment.class, R.id.et_secondary_total, "385");
        // A percentage above 100 keeps the education page from moving on and shows its validation
        // text.
        type(EducationFragment.class, R.id.et_secondary_percent, "100.5");
        tap(EducationFragment.class, R.id.next);
        assertTrue(on(EducationFragment.class, R.id.tv_validation_error).isShown());
        goTo(6);
        type(PasswordFragment.class, R.id.et_password, "Secret#123");
        type(PasswordFragment.class, R.id.et_confirm_password, "Secret#124");
        tap(PasswordFragment.class, R.id.next);
        assertTrue(on(PasswordFragment.class, R.id.tv_validation_error).isShown());
        // Mismatched passwords leave the pager on page 6, where goTo put it.
        assertEquals(6, pager().getCurrentItem());
    }

    @Test
    public void levelPickerLoadsEachLevelAndReturnsTheLastOne() {
        openPrefilledWizard();
        goTo(2);
        Activity picker = openPicker(PersonalDataFragment.class, R.id.card_living_place);
        LinearLayoutCompat levels = picker.findViewById(R.id.spinner_container);
        assertEquals("مصر", ((Spinner) levels.getChildAt(0)).getSelectedItem()); // the default selection
        // Ten milliseconds is well under the one-second delay before the picker asks for the
        // default country's children, so that level has not loaded yet.
        settle(10);
        picker.findViewById(R.id.button_ok).performClick(); // Egypt's governorates still loading
        assertFalse(picker.isFinishing());
        assertTrue(until(() -> levels.getChildCount() == 2)); // Egypt's governorates
        picker.findViewById(R.id.button_ok).performClick(); // "---" still shown
        assertTrue(picker.findViewById(R.id.tv_error).isShown());
        assertFalse(picker.isFinishing());
        select(levels, 1, "القاهرة");
        select(levels, 1, "الدقهلية"); // changed within the second: one level, of this choice, comes
        assertTrue(until(() -> levels.getChildCount() >= 3));
        // Lets any late answer land, so that the count checked next is final.
        quiet();
        assertEquals(3, levels.getChildCount());
        select(levels, 2, "طلخا");
        confirm(picker);
        assertEquals("مصر الدقهلية طلخا", text(PersonalDataFragment.class, R.id.tv_living_place));
        tap(PersonalDataFragment.class, R.id.muslim);
        next(PersonalDataFragment.class, 3);
        // The row keeps the chosen codes, a bar, and then the names joined by spaces, as
        // tv_living_place shows them.
        assertEquals("1.12.2.|مصر الدقهلية طلخا", dao().getLivingPlace());
    }

    @Test
    public void reopenedWizardRefillsThePagesFromTheLocalRow() {
        openWizard(AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024"));
        fillFirstPages(true, "new", "طلخا");
        // Each back press from page 4 goes down exactly one page, to page 0. The next press leaves
        // the wizard, and follow returns the ActivityMain it goes back to.
        for (int page = 4; page > 0; page--) {
            cities.onBackPressed();
            assertEquals(page - 1, pager().getCurrentItem());
        }
        cities.onBackPressed();
        openWizard((ActivityMain) AppTestSupport.follow(cities));
        // The reopened wizard starts with no typed input, so these values can only come from the
        // local row written while the pages were filled.
        assertTrue(((Checkable) on(StudentTypeFragment.class, R.id.new_students)).isChecked());
        assertTrue(((Checkable) on(StudentTypeFragment.class, R.id.egyptian)).isChecked());
        goTo(1);
        assertEquals("30105151201234", text(UniqueDataFragment.class, R.id.et_national_id));
        goTo(2);
        assertEquals("محمد أحمد علي حسن", text(PersonalDataFragment.class, R.id.et_name));
        assertEquals("15/5/2003", text(PersonalDataFragment.class, R.id.et_birth_date));
        assertEquals("مصر الدقهلية طلخا", text(PersonalDataFragment.class, R.id.tv_living_place));
        // fillFirstPages chose position 0 of this spinner. After reopening, the same choice must
        // be selected again, matched here by its name.
        assertEquals("الدقهلية",
                ((Spinner) on(PersonalDataFragment.class, R.id.spinner_birth_location)).getSelectedItem());
        goTo(3);
        assertEquals("01012345678", text(ContactDataFragment.class, R.id.et_mobile));
    }

    @Test
    public void pagesWithoutTheirListsRefuseToGoOn() {
        // Changes the server's live data in place. Four lists become empty arrays, and the first
        // region loses its children. The same server object is synchronized on here and in the
        // finally block.
        JsonObject form = AppTestSupport.server().data().getAsJsonObject("cities");
        JsonObject egypt = form.getAsJsonArray("regions").get(0).getAsJsonObject();
        String[] lists = {"nationalities", "schoolSections", "grades", "previousHousing"};
        JsonElement[] kept = new JsonElement[lists.length];
        JsonElement governorates;
        synchronized (AppTestSupport.server()) {
            for (int i = 0; i < lists.length; i++) {
                // remove returns the old element for the finally block to restore. add with the
                // same key then stores the empty array in its place.
                kept[i] = form.remove(lists[i]);
                form.add(lists[i], new JsonArray());
            }
            governorates = egypt.remove("children");
        }
        try {
            openPrefilledWizard();
            // Setting foreign in the row makes page 1 the passport form, whose nationality list is
            // now empty, so it must refuse.
            dao().setNationality("foreign");
            goTo(1);
            type(UniqueDataFragment.class, R.id.et_passport_number, "P7654321");
            tap(UniqueDataFragment.class, R.id.next);
            assertTrue(on(UniqueDataFragment.class, R.id.tv_validation_error).isShown());
            dao().setNationality("egyptian");
            // A stored living place takes the picker out of page 2's checks, so its refusal comes
            // from the emptied lists.
            dao().setLivingPlace("1.12.2.|مصر الدقهلية طلخا");
            goTo(2);
            tap(PersonalDataFragment.class, R.id.muslim);
            tap(PersonalDataFragment.class, R.id.next);
            assertTrue(on(PersonalDataFragment.class, R.id.tv_validation_error).isShown());
            goTo(4);
            type(EducationFragment.class, R.id.et_secondary_total, "385");
            type(EducationFragment.class, R.id.et_secondary_percent, "94.5");
            tap(EducationFragment.class, R.id.next);
            assertTrue(on(EducationFragment.class, R.id.tv_validation_error).isShown());
            // Changing to an old student in the row and going to page 3 and back gives page 4 the
            // grade fields, whose grades list is also empty.
            dao().setStudentType("old");
            goTo(3);
            goTo(4);
            type(EducationFragment.class, R.id.et_grade_percent, "78");
            tap(EducationFragment.class, R.id.next);
            assertTrue(on(EducationFragment.class, R.id.tv_validation_error).isShown());
            assertEquals(4, pager().getCurrentItem());
            goTo(5);
            assertTrue(until(() -> on(AccommodationFragment.class, R.id.box_previous_accommodation).isShown()));
            quiet(); // the types asked for on page 4 and again on page 5 have both come
            tap(AccommodationFragment.class, R.id.next);
            assertTrue(on(AccommodationFragment.class, R.id.tv_error).isShown()); // load_data_error
            assertEquals(5, pager().getCurrentItem());
        } finally {
            // Restored even when an assertion fails, so the shared server data is whole again for
            // the tests that follow.
            synchronized (AppTestSupport.server()) {
                for (int i = 0; i < lists.length; i++) form.add(lists[i], kept[i]);
                egypt.add("children", governorates);
            }
        }
    }

    /** How many receivers of this class the app has registered for local broadcasts. */
    private int registered(Class<?> cls) throws Exception {
        // Reads LocalBroadcastManager's private mReceivers map by reflection. Its keys are the
        // registered receivers, so counting those of class cls shows whether sending again
        // registered another one.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        int count = 0;
        for (Object receiver : ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(cities))).keySet()) {
            if (cls.isInstance(receiver)) count++;
        }
        return count;
    }

    /** Pages 0-3 as a student would fill them (contact page included), ending on page 4. */
    private void fillFirstPages(boolean egyptian, String oldNew, String livingPlace) {
        // Any value other than "new" chooses old_students.
        tap(StudentTypeFragment.class, oldNew.equals("new") ? R.id.new_students : R.id.old_students);
        tap(StudentTypeFragment.class, egyptian ? R.id.egyptian : R.id.foreign);
        // Page 0 moves on with start_apply instead of the next button the other pages use.
        next(StudentTypeFragment.class, R.id.start_apply, 1);
        if (egyptian) {
            type(UniqueDataFragment.class, R.id.et_national_id, "30105151201234");
            type(UniqueDataFragment.class, R.id.et_code, "2019001");
        } else {
            type(UniqueDataFragment.class, R.id.et_passport_number, "P7654321");
            choose(UniqueDataFragment.class, R.id.spinner_issue_place, 2);
            choose(UniqueDataFragment.class, R.id.spinner_nationality, 1);
        }
        next(UniqueDataFragment.class, 2);
        type(PersonalDataFragment.class, R.id.et_name, "محمد أحمد علي حسن");
        tap(PersonalDataFragment.class, R.id.et_birth_date);
        // Tapping the birth date field shows a DialogFragment tagged datePickerBirthDate. Its
        // dialog is set and confirmed directly.
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) cities.getSupportFragmentManager()
                .findFragmentByTag("datePickerBirthDate")).getDialog();
        // Month 4 is May because months count from zero, so the field reads 15/5/2003.
        date.updateDate(2003, 4, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle(10);
        tap(PersonalDataFragment.class, egyptian ? R.id.male : R.id.female);
        tap(PersonalDataFragment.class, R.id.muslim);
        if (egyptian) {
            pickLevels(PersonalDataFragment.class, R.id.card_living_place, "مصر", "الدقهلية", livingPlace);
            // Egyptians pick three levels, ending in the given place, plus a birth location by
            // position. Foreign students pick two levels, a country and then the given place.
            choose(PersonalDataFragment.class, R.id.spinner_birth_location, 0);
        } else {
            pickLevels(PersonalDataFragment.class, R.id.card_living_place, "السودان", livingPlace);
        }
        type(PersonalDataFragment.class, R.id.et_address, "12 شارع الجمهورية");
        next(PersonalDataFragment.class, 3);
        type(ContactDataFragment.class, R.id.et_email, "student@example.com");
        type(ContactDataFragment.class, R.id.et_phone, "0502345678");
        type(ContactDataFragment.class, R.id.et_mobile, "01012345678");
        next(ContactDataFragment.class, 4);
    }

    /**
     * From page 4 to the end: the previous housing (old students) and the housing type, no meals, the password pair,
     * the confirmation. Page 5 asks for its types when page 4 shows and again, with the faculty, a second after it
     * shows itself: the choices wait for that second answer. Returns the application the server stored.
     */
    private JsonObject finish(int previousHousing, String housingType) {
        // Page 4 already asks for the housing types, so this spinner gets its first adapter while
        // page 4 is still shown.
        Spinner types = (Spinner) on(AccommodationFragment.class, R.id.spinner_accommodation_type);
        assertTrue(until(() -> types.getAdapter() != null));
        SpinnerAdapter first = types.getAdapter();
        next(EducationFragment.class, 5);
        // After moving to page 5, a different adapter must arrive: the answer to the request sent
        // with the faculty a second after the page shows.
        assertTrue(until(() -> types.getAdapter() != first));
        // A negative value, as for new students, leaves the previous-housing spinner alone.
        if (previousHousing >= 0) {
            choose(AccommodationFragment.class, R.id.spinner_previous_accommodation, previousHousing);
        }
        // Selected by name because positions depend on the server's answer. A name that is missing
        // gives index -1.
        types.setSelection(indexOf(types, housingType), false);
        tap(AccommodationFragment.class, R.id.accommodation_no_food);
        next(AccommodationFragment.class, 6);
        type(PasswordFragment.class, R.id.et_password, "Secret#123");
        type(PasswordFragment.class, R.id.et_confirm_password, "Secret#123");
        next(PasswordFragment.class, 7);
        JsonArray applications =
                AppTestSupport.server().data().getAsJsonObject("cities").getAsJsonArray("applications");
        // Counting first means the new application is found at index before, and exactly one must
        // have been added.
        int before = applications.size();
        // The confirmation box is ticked before record_apply is tapped.
        tap(ConfirmationFragment.class, R.id.confirmation);
        tap(ConfirmationFragment.class, R.id.record_apply);
        assertTrue(until(() -> on(ConfirmationFragment.class, R.id.tv_error).isShown()));
        assertEquals(before + 1, applications.size());
        return applications.get(before).getAsJsonObject();
    }

    /** Opens the level picker from the page's card, picks each level's item by name and confirms. */
    private void pickLevels(Class<? extends Fragment> page, int card, String... names) {
        Activity picker = openPicker(page, card);
        LinearLayoutCompat levels = picker.findViewById(R.id.spinner_container);
        for (int level = 0; level < names.length; level++) {
            // Level n's spinner appears only after the choice on the level above it has been
            // answered. With three names, the loop waits for one, two and then three spinners.
            int wanted = level + 1;
            assertTrue(until(() -> levels.getChildCount() >= wanted));
            // Before each selection, quiet lets pending child requests finish, so no late answer
            // adds a level after this choice.
            quiet();
            select(levels, level, names[level]);
        }
        confirm(picker);
    }

    /** Taps the page's card and shows the level picker it starts. */
    private Activity openPicker(Class<? extends Fragment> page, int card) {
        tap(page, card);
        // follow returns the activity that tapping the card started, which must be the level
        // picker.
        Activity picker = AppTestSupport.follow(cities);
        assertTrue(picker instanceof ActivityLevelsDialog);
        return picker;
    }

    /** OK with the last level chosen: the picker returns its choice and closes. */
    private void confirm(Activity picker) {
        picker.findViewById(R.id.button_ok).performClick();
        // OK closes the picker only when every level shown has a real choice. With "---" still
        // showing or a level still loading, it stays open.
        assertTrue(picker.isFinishing());
        settle(10);
    }

    private void select(LinearLayoutCompat levels, int level, String name) {
        Spinner spinner = (Spinner) levels.getChildAt(level);
        spinner.setSelection(indexOf(spinner, name), false); // as a tap: one selection event
        settle(10);
    }

    /** A stored academic student whose row already holds the first answers, on the wizard's first page. */
    private void openPrefilledWizard() {
        ActivityMain main = AppTestSupport.login("academic", "ahmed.ali", "Ahmed#2024");
        // Inserts row 1, the row the wizard reads, and then sets the first answers on it through
        // the dao.
        CitiesEntity row = new CitiesEntity();
        row.setId(1);
        dao().insert(row);
        dao().setStudentType("new");
        dao().setNationality("egyptian");
        dao().setName("محمد أحمد علي حسن");
        dao().setBirthDate("1/2/2003");
        dao().setGender("male");
        // The faculty is stored in the same form as the living place: codes, a bar, then the
        // names.
        dao().setFaculty("1.3.|الجامعة كلية الهندسة");
        openWizard(main);
    }

    /** Taps the home menu's cities_apply tile and waits for the wizard's pages. */
    private void openWizard(ActivityMain main) {
        GridView grid = main.findViewById(R.id.grid_view);
        // Finds the tile by its text rather than its position. getView builds a new view for each
        // index, just to read its label.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (((TextView) tile).getText().toString().equals(main.getString(R.string.cities_apply))) {
                grid.performItemClick(tile, i, i);
            }
        }
        cities = (ActivityCities) AppTestSupport.follow(main);
        // The wizard counts as open only once the pager is visible and has built at least one
        // page.
        assertTrue(until(() -> pager().isShown() && pager().getChildCount() > 0));
    }

    private void goTo(int page) {
        // setCurrentItem jumps straight to the page, skipping the Next buttons and their checks. A
        // full second then passes so the page's delayed work runs.
        pager().setCurrentItem(page);
        settle(1000);
    }

    private void next(Class<? extends Fragment> page, int expectedPage) {
        next(page, R.id.next, expectedPage);
    }

    private void next(Class<? extends Fragment> page, int button, int expectedPage) {
        tap(page, button);
        // The check runs right after tap's 10 ms settle, so the button must change the page within
        // that time.
        assertEquals(expectedPage, pager().getCurrentItem());
        settle(1000);
    }

    private PortalDao dao() {
        return ApplicationDatabase.getInstance(RuntimeEnvironment.getApplication()).getCitiesDao();
    }

    private Fragment page(Class<? extends Fragment> cls) {
        // Returns the first fragment of that class the manager holds. A page the pager has not
        // built fails with an AssertionError.
        for (Fragment fragment : cities.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) return fragment;
        }
        throw new AssertionError(cls.getSimpleName() + " is not in the pager");
    }

    private View on(Class<? extends Fragment> page, int id) {
        return page(page).getView().findViewById(id);
    }

    private String text(Class<? extends Fragment> page, int id) {
        return ((TextView) on(page, id)).getText().toString();
    }

    private String error(Class<? extends Fragment> page, int layout) {
        // String.valueOf turns a missing error into "null", so such a check fails instead of
        // throwing.
        return String.valueOf(((TextInputLayout) on(page, layout)).getError());
    }

    private void type(Class<? extends Fragment> page, int id, String text) {
        ((EditText) on(page, id)).setText(text);
    }

    private void tap(Class<? extends Fragment> page, int id) {
        on(page, id).performClick();
        settle(10);
    }

    private void choose(Class<? extends Fragment> page, int id, int position) {
        ((Spinner) on(page, id)).setSelection(position, false);
        // Unlike a plain setSelection, passing false skips the animation. The short settle then
        // runs the selection callback the page reacts to.
        settle(10);
    }

    private NonSwipeableViewPager pager() {
        return cities.findViewById(R.id.view_pager_apply_steps);
    }

    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Compares with equals against the adapter's items, so it finds only items that equal
            // the given String. A missing name gives -1.
            if (item.equals(spinner.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    /** Runs the app's due work and moves the clock on by ms (layout passes, the pages' one-second delays). */
    private static void settle(long ms) {
        // Pumps both before and after moving the clock, so work pending before the move and work
        // the move brings due are both handled in one call.
        AppTestSupport.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        AppTestSupport.pump();
    }

    /**
     * Lets the picker's pending child requests (sent a second after each selection, also for the default one) run and
     * be answered, as a person reading the list would, so that no late answer adds a level after the next choice.
     */
    private static void quiet() {
        // Twenty rounds move the looper clock 2 s in 100 ms steps, more than the one-second
        // request delay. They also give about 0.3 s of real time for answers.
        for (int i = 0; i < 20; i++) {
            settle(100);
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Settles in 100 ms steps, letting the server answer, until the condition holds (at most 10 s of real time). */
    private static boolean until(BooleanSupplier condition) {
        // The deadline is in wall time because the looper clock moves only through settle. The
        // last check is returned so the caller asserts on it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }
}

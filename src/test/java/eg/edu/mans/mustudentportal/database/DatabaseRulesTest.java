/*
 * Pins the rules the app's DAOs share: every DAO reads and writes a single row with id 1, inserts
 * ignore a conflicting row, and booleans are stored as 1 and 0. Each test takes the app's
 * ApplicationDatabase instance and clears all tables first, so no row from one test reaches the
 * next. raw reads single column values with plain SQL to check what the DAOs actually wrote. The
 * cities test also ties each DAO setter to the entity getter that reads the same column, since
 * their names differ.
 */
package eg.edu.mans.mustudentportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eg.edu.mans.mustudentportal.database.city.PortalDao;
import eg.edu.mans.mustudentportal.database.city.SettingsDao;
import eg.edu.mans.mustudentportal.database.entity.CitiesEntity;
import eg.edu.mans.mustudentportal.database.entity.SettingsEntity;
import eg.edu.mans.mustudentportal.database.entity.UserRow;

/** The single-row rules every DAO of the app rests on (all calls run on the main thread, as in the app). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    /**
     * The app's shared instance rather than a fresh one, hence clearAllTables before each test.
     */
    private ApplicationDatabase db;

    @Before
    public void emptyDatabase() {
        db = ApplicationDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.clearAllTables();
    }

    /**
     * Returns the first column of the first row as text, or null when the query yields no row;
     * try-with-resources closes the cursor.
     */
    private String raw(String sql) {
        try (Cursor c = db.query(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static SettingsEntity settings(int id, String language) {
        SettingsEntity s = new SettingsEntity();
        s.setId(id);
        s.setLanguage(language);
        return s;
    }

    @Test
    public void withoutRowOneReadsAreNullAndUpdatesChangeNothing() {
        assertNull(db.getSettingsDao().getLanguage());
        assertFalse(db.getSettingsDao().isLoggedIn());
        assertNull(db.getUserDao().getUuid());
        assertNull(db.getCitiesDao().getCitiesRow());
        assertFalse(db.getCitiesDao().isNoFood());

        db.getSettingsDao().setLanguage("en");
        db.getUserDao().setUuid("u-1");
        db.getCitiesDao().setName("Omar");
        assertNull(db.getSettingsDao().getLanguage());
        assertNull(db.getUserDao().getUuid());
        assertEquals("0", raw("SELECT COUNT(*) FROM cities"));
    }

    @Test
    public void insertOrIgnoreKeepsTheFirstRowAndReturnsMinusOne() {
        // insert returns the new row id, 1. A second insert with the same id is ignored and
        // returns -1, leaving the first language in place.
        assertEquals(1, db.getSettingsDao().insert(settings(1, "ar")));
        assertEquals(-1, db.getSettingsDao().insert(settings(1, "en")));
        assertEquals("ar", db.getSettingsDao().getLanguage());

        UserRow user = new UserRow();
        user.setId(1);
        assertEquals(1, db.getUserDao().insert(user));
        // Changing the row between the two inserts shows that the second insert neither replaces
        // nor resets it.
        db.getUserDao().setUn("student");
        assertEquals(-1, db.getUserDao().insert(user));
        assertEquals("student", db.getUserDao().getUn());

        CitiesEntity cities = new CitiesEntity();
        cities.setId(1);
        assertEquals(1, db.getCitiesDao().insert(cities));
        assertEquals(-1, db.getCitiesDao().insert(cities));
    }

    @Test
    public void updatesAndReadsHitRowOneOnly() {
        SettingsDao dao = db.getSettingsDao();
        // A row with id 2 on its own is invisible to the getters, which read row 1 only, and the
        // later setters leave row 2 as it was.
        dao.insert(settings(2, "fr"));
        assertNull(dao.getLanguage());

        dao.insert(settings(1, "ar"));
        dao.setLanguage("en");
        dao.setServerUrl("https://portal.example/");
        dao.setLoginType("credit");
        assertEquals("en", dao.getLanguage());
        assertEquals("https://portal.example/", dao.getServerUrl());
        assertEquals("credit", dao.getLoginType());
        assertEquals("fr", raw("SELECT language FROM settings WHERE id = 2"));
    }

    @Test
    public void booleansAreStoredAsOneAndZero() {
        db.getSettingsDao().insert(settings(1, "en"));
        // Checks both the getter and the stored column, so the SQL value is exactly 1 or 0.
        db.getSettingsDao().setLoggedIn(true);
        assertTrue(db.getSettingsDao().isLoggedIn());
        assertEquals("1", raw("SELECT logged_in FROM settings WHERE id = 1"));
        db.getSettingsDao().setLoggedIn(false);
        assertFalse(db.getSettingsDao().isLoggedIn());
        assertEquals("0", raw("SELECT logged_in FROM settings WHERE id = 1"));

        CitiesEntity cities = new CitiesEntity();
        cities.setId(1);
        // Set on the entity before insert and read back through the DAO, alongside two flags set
        // by DAO calls.
        cities.setSecondaryOutside(true);
        db.getCitiesDao().insert(cities);
        PortalDao dao = db.getCitiesDao();
        dao.setFamilyOutside(true);
        dao.setNoFood(true);
        assertTrue(dao.isFamilyOutside() && dao.isSecondaryOutside() && dao.isNoFood());
        assertEquals("1", raw("SELECT accommodation_no_food FROM cities WHERE id = 1"));
        dao.setSecondaryOutside(false);
        assertFalse(dao.isSecondaryOutside());
        assertEquals("0", raw("SELECT secondary_outside FROM cities WHERE id = 1"));
    }

    @Test
    public void citiesRowRoundTripPutsEachNameInItsColumn() {
        CitiesEntity empty = new CitiesEntity();
        empty.setId(1);
        PortalDao dao = db.getCitiesDao();
        dao.insert(empty);
        // The DAO's setter names differ from the entity's getters: setStudentType fills getOldNew,
        // setNationality fills getEgyptianForeign, and setNationalityId fills getNationality.
        dao.setStudentType("old");
        dao.setNationality("foreign");
        dao.setNationalityId("12");
        dao.setIdNumber("A123");
        dao.setIssuePlaceId("7");
        dao.setCode("2020");
        dao.setName("Omar");
        dao.setBirthDate("2001-02-03");
        dao.setBirthLocation("Cairo");
        dao.setGender("1");
        dao.setReligion("2");
        dao.setLivingPlace("5|Talkha");
        dao.setAddress("1 Nile St");
        dao.setEmail("o@example.org");
        dao.setPhone("050");
        dao.setMobile("010");
        dao.setFaculty("3|Science");
        dao.setSecondaryType("4");
        dao.setSecondaryTotal("400");
        dao.setPercentage("97.5");
        dao.setLastGrade("A");
        dao.setPreviousHousing("no");
        dao.setHousingType("6");

        CitiesEntity row = dao.getCitiesRow();
        assertEquals(1, row.getId());
        // The getters are listed in the same order as the setters. Values that contain |
        // themselves, such as the living place and the faculty, just add extra pieces to the
        // joined string.
        assertEquals("old|foreign|12|A123|7|2020|Omar|2001-02-03|Cairo|1|2|5|Talkha|1 Nile St|o@example.org|050|010"
                        + "|3|Science|4|400|97.5|A|no|6",
                String.join("|", row.getOldNew(), row.getEgyptianForeign(), row.getNationality(),
                        row.getNatIdPassportNum(), row.getPassportIssuePlace(), row.getStudentCode(), row.getName(),
                        row.getBirthDate(), row.getBirthPlace(), row.getGender(), row.getReligion(),
                        row.getLivingPlace(), row.getAddress(), row.getEmail(), row.getPhone(), row.getMobile(),
                        row.getFacultyYear(), row.getSecondaryType(), row.getTotal(), row.getPercent(),
                        row.getGrade(), row.getPreviousAccommodation(), row.getAccommodationType()));
        // The DAO getters read the same columns back, so dao.getNationality returns what the
        // entity exposes as getEgyptianForeign.
        assertEquals("foreign", dao.getNationality());
        assertEquals("12", dao.getNationalityId());
        assertEquals("5|Talkha", dao.getLivingPlace());

        row.setId(1);
        // Clearing the tables and inserting the row that was read back returns id 1 and restores
        // every column, so the entity round-trips unchanged.
        db.clearAllTables();
        assertEquals(1, dao.insert(row));
        assertEquals("A123", dao.getIdNumber());
        assertEquals("97.5", dao.getPercentage());
    }
}

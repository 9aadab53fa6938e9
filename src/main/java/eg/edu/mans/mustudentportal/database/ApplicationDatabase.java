/*
 * Keeps one Room database for the whole app. getInstance builds it on the first call, with the
 * registered migration and a destructive fallback, and returns it. The three abstract DAO getters
 * are filled in by ApplicationDatabase_Impl, which caches each DAO.
 */
package eg.edu.mans.mustudentportal.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import eg.edu.mans.mustudentportal.database.city.PortalDao;
import eg.edu.mans.mustudentportal.database.city.SettingsDao;
import eg.edu.mans.mustudentportal.database.city.UserDao;

public abstract class ApplicationDatabase extends RoomDatabase {

    /**
     * Set on the first getInstance call and never cleared in this class, so every later caller
     * shares the same database object.
     */
    private static ApplicationDatabase
            instance;

    /**
     * The context is used only on the first call; later calls return the cached instance whatever
     * context they pass.
     */
    public static ApplicationDatabase getInstance(Context context) {
        // allowMainThreadQueries lets DAO calls run on the UI thread. If the stored version has no
        // migration path to the current one, fallbackToDestructiveMigration drops and recreates
        // the tables, losing their rows instead of failing to open.
        if (instance == null)
            instance = Room.databaseBuilder(context,
                    ApplicationDatabase.class, "mu_student_portal")
                    .allowMainThreadQueries()
                    .addMigrations(migration)
                    .fallbackToDestructiveMigration()
                    .build();

        return instance;
    }


    public abstract SettingsDao getSettingsDao();

    public abstract UserDao getUserDao();

    public abstract PortalDao getCitiesDao();

    // Adds the cities table when upgrading from schema 1714230 to 1714240.
    private static final Migration migration = new Migration(1714230, 1714240) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // This column list must match the cities CREATE statement and the expected columns in
            // ApplicationDatabase_Impl exactly, or the check Room runs after migrating throws
            // IllegalStateException.
            database.execSQL("CREATE TABLE IF NOT EXISTS `cities` (`id` INTEGER NOT NULL, `old_new` TEXT, `egyptian_foreign` TEXT, `nat_id_passport_num` TEXT, `passport_issue_place` TEXT, `nationality` TEXT, `student_code` TEXT, `name` TEXT, `birth_date` TEXT, `birth_place` TEXT, `gender` TEXT, `religion` TEXT, `living_place` TEXT, `address` TEXT, `family_outside` INTEGER NOT NULL, `email` TEXT, `phone` TEXT, `mobile` TEXT, `faculty_year` TEXT, `secondary_type` TEXT, `secondary_outside` INTEGER NOT NULL, `total` TEXT, `percent` TEXT, `grade` TEXT, `previous_accommodation` TEXT, `accommodation_type` TEXT, `accommodation_no_food` INTEGER NOT NULL, PRIMARY KEY(`id`))");

        }
    };
}

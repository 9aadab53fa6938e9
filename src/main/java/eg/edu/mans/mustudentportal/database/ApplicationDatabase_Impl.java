/*
 * Provides the concrete database behind ApplicationDatabase: an open helper that creates, drops
 * and checks the settings, user and cities tables for schema version 1714250, an invalidation
 * tracker on those same tables, and lazily created DAOs cached per instance. Room calls
 * createOpenHelper while building the database. The delegate then runs createAllTables on a new
 * file, validateMigration after migrations, and onOpen every time the file is opened.
 * clearAllTables empties all three tables in one transaction and then compacts the file.
 */
package eg.edu.mans.mustudentportal.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import eg.edu.mans.mustudentportal.database.city.CityDaoImpl;
import eg.edu.mans.mustudentportal.database.city.PortalDao;
import eg.edu.mans.mustudentportal.database.city.SettingsDao;
import eg.edu.mans.mustudentportal.database.city.SettingsDaoImpl;
import eg.edu.mans.mustudentportal.database.city.UserDao;
import eg.edu.mans.mustudentportal.database.city.UserDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class ApplicationDatabase_Impl extends ApplicationDatabase {
  /**
   * Each DAO field is volatile so that the unlocked first read in its getter sees a fully built
   * object once another thread has assigned it.
   */
  private volatile SettingsDao _settingsDao;

  private volatile UserDao _userDao;

  private volatile PortalDao _citiesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1714250 is the schema version this helper targets. RoomOpenHelper checks the hash stored in
    // room_master_table against the two strings passed after the delegate when the file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1714250) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes each statement a no-op for a table that is already present, so
        // rerunning this method does not fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `language` TEXT, `server_url` TEXT, `server_name` TEXT, `portal_url` TEXT, `login_type` TEXT, `logged_in` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `uuid` TEXT, `scope_uuid` TEXT, `user_name` TEXT, `user_image_path` TEXT, `year` TEXT, `scope_name` TEXT, `un` TEXT, `pw` TEXT, `user_id` TEXT, `user_program` TEXT, `faculty_id` TEXT, `user_status` TEXT, PRIMARY KEY(`id`))");
        // Must stay identical to the SQL in ApplicationDatabase's migration, so that migrated and
        // freshly created files pass validateMigration alike.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `cities` (`id` INTEGER NOT NULL, `old_new` TEXT, `egyptian_foreign` TEXT, `nat_id_passport_num` TEXT, `passport_issue_place` TEXT, `nationality` TEXT, `student_code` TEXT, `name` TEXT, `birth_date` TEXT, `birth_place` TEXT, `gender` TEXT, `religion` TEXT, `living_place` TEXT, `address` TEXT, `family_outside` INTEGER NOT NULL, `email` TEXT, `phone` TEXT, `mobile` TEXT, `faculty_year` TEXT, `secondary_type` TEXT, `secondary_outside` INTEGER NOT NULL, `total` TEXT, `percent` TEXT, `grade` TEXT, `previous_accommodation` TEXT, `accommodation_type` TEXT, `accommodation_no_food` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, so recreating the schema overwrites the
        // stored hash instead of adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"361c599ea6fb8a1b0de67d779be2bb4e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the three entity tables and leaves room_master_table; its hash row is
        // rewritten when createAllTables runs next.
        _db.execSQL("DROP TABLE IF EXISTS `settings`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `cities`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to any RoomDatabase.Callback registered on the builder; the null check
        // covers a builder that registered none.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection and sets up change tracking on it before user callbacks run,
        // so callbacks that query or write see a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(7);
        // Column arguments are name, declared type, not-null flag and position in the primary key.
        // Here 1 makes id the only key column, and 0 marks a column as outside the key.
        _columnsSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSettings.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsSettings.put("server_url", new TableInfo.Column("server_url", "TEXT", false, 0));
        _columnsSettings.put("server_name", new TableInfo.Column("server_name", "TEXT", false, 0));
        _columnsSettings.put("portal_url", new TableInfo.Column("portal_url", "TEXT", false, 0));
        _columnsSettings.put("login_type", new TableInfo.Column("login_type", "TEXT", false, 0));
        // The not-null flag must agree with the NOT NULL in the CREATE statement; a nullable
        // logged_in on disk would fail the comparison.
        _columnsSettings.put("logged_in", new TableInfo.Column("logged_in", "INTEGER", true, 0));
        // The expected foreign-key and index sets are empty, so the stored table must also have
        // none for the comparison to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        // A missing table reads back with no columns, so the comparison fails and the exception
        // reports an empty layout.
        final TableInfo _existingSettings = TableInfo.read(_db, "settings");
        if (! _infoSettings.equals(_existingSettings)) {
          throw new IllegalStateException("Migration didn't properly handle settings(eg.edu.mans.mustudentportal.database.entities.SettingsItem).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(13);
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsUser.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0));
        _columnsUser.put("scope_uuid", new TableInfo.Column("scope_uuid", "TEXT", false, 0));
        _columnsUser.put("user_name", new TableInfo.Column("user_name", "TEXT", false, 0));
        _columnsUser.put("user_image_path", new TableInfo.Column("user_image_path", "TEXT", false, 0));
        _columnsUser.put("year", new TableInfo.Column("year", "TEXT", false, 0));
        _columnsUser.put("scope_name", new TableInfo.Column("scope_name", "TEXT", false, 0));
        _columnsUser.put("un", new TableInfo.Column("un", "TEXT", false, 0));
        _columnsUser.put("pw", new TableInfo.Column("pw", "TEXT", false, 0));
        _columnsUser.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsUser.put("user_program", new TableInfo.Column("user_program", "TEXT", false, 0));
        _columnsUser.put("faculty_id", new TableInfo.Column("faculty_id", "TEXT", false, 0));
        _columnsUser.put("user_status", new TableInfo.Column("user_status", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          throw new IllegalStateException("Migration didn't properly handle user(eg.edu.mans.mustudentportal.database.entities.UserItem).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        // The map capacity 27 equals the number of cities columns listed below.
        final HashMap<String, TableInfo.Column> _columnsCities = new HashMap<String, TableInfo.Column>(27);
        _columnsCities.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCities.put("old_new", new TableInfo.Column("old_new", "TEXT", false, 0));
        _columnsCities.put("egyptian_foreign", new TableInfo.Column("egyptian_foreign", "TEXT", false, 0));
        _columnsCities.put("nat_id_passport_num", new TableInfo.Column("nat_id_passport_num", "TEXT", false, 0));
        _columnsCities.put("passport_issue_place", new TableInfo.Column("passport_issue_place", "TEXT", false, 0));
        _columnsCities.put("nationality", new TableInfo.Column("nationality", "TEXT", false, 0));
        _columnsCities.put("student_code", new TableInfo.Column("student_code", "TEXT", false, 0));
        _columnsCities.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCities.put("birth_date", new TableInfo.Column("birth_date", "TEXT", false, 0));
        _columnsCities.put("birth_place", new TableInfo.Column("birth_place", "TEXT", false, 0));
        _columnsCities.put("gender", new TableInfo.Column("gender", "TEXT", false, 0));
        _columnsCities.put("religion", new TableInfo.Column("religion", "TEXT", false, 0));
        _columnsCities.put("living_place", new TableInfo.Column("living_place", "TEXT", false, 0));
        _columnsCities.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        // family_outside, secondary_outside and accommodation_no_food are the only NOT NULL cities
        // columns besides id, matching the CREATE statement.
        _columnsCities.put("family_outside", new TableInfo.Column("family_outside", "INTEGER", true, 0));
        _columnsCities.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsCities.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
        _columnsCities.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0));
        _columnsCities.put("faculty_year", new TableInfo.Column("faculty_year", "TEXT", false, 0));
        _columnsCities.put("secondary_type", new TableInfo.Column("secondary_type", "TEXT", false, 0));
        _columnsCities.put("secondary_outside", new TableInfo.Column("secondary_outside", "INTEGER", true, 0));
        _columnsCities.put("total", new TableInfo.Column("total", "TEXT", false, 0));
        _columnsCities.put("percent", new TableInfo.Column("percent", "TEXT", false, 0));
        _columnsCities.put("grade", new TableInfo.Column("grade", "TEXT", false, 0));
        _columnsCities.put("previous_accommodation", new TableInfo.Column("previous_accommodation", "TEXT", false, 0));
        _columnsCities.put("accommodation_type", new TableInfo.Column("accommodation_type", "TEXT", false, 0));
        _columnsCities.put("accommodation_no_food", new TableInfo.Column("accommodation_no_food", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCities = new TableInfo("cities", _columnsCities, _foreignKeysCities, _indicesCities);
        final TableInfo _existingCities = TableInfo.read(_db, "cities");
        if (! _infoCities.equals(_existingCities)) {
          throw new IllegalStateException("Migration didn't properly handle cities(eg.edu.mans.mustudentportal.database.entities.CitiesData).\n"
                  + " Expected:\n" + _infoCities + "\n"
                  + " Found:\n" + _existingCities);
        }
      }
    }, "361c599ea6fb8a1b0de67d779be2bb4e", "ed886af5239e35f8d7def09c851991e9");
    // The database name comes from the builder configuration ("mu_student_portal" in getInstance).
    // The callback routes create, upgrade and open events to the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Uses whatever helper factory the builder configured, which creates the actual SQLite open
    // helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these table names notify observers of changes; a table left out here would never
    // trigger invalidation.
    return new InvalidationTracker(this, "settings","user","cities");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread even though getInstance allows main-thread queries, so callers
    // must run this off the UI thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All three deletes share one transaction: either every table is emptied or, if one statement
    // throws, none are.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `cities`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so it also runs after a failed delete. The checkpoint copies write-ahead
      // log pages into the main file. VACUUM, which SQLite refuses inside a transaction, then
      // shrinks the file, and the inTransaction check skips it while an outer transaction is still
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SettingsDao getSettingsDao() {
    // Double-checked locking: once the field is set, the fast path returns without locking. The
    // second null check under the lock stops two racing threads from each creating a DAO.
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new SettingsDaoImpl(this);
        }
        return _settingsDao;
      }
    }
  }

  @Override
  public UserDao getUserDao() {
    // Same lazy, locked creation as getSettingsDao, so there is one UserDaoImpl per database
    // instance.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public PortalDao getCitiesDao() {
    // Same pattern again; the PortalDao returned here is a CityDaoImpl built on this database.
    if (_citiesDao != null) {
      return _citiesDao;
    } else {
      synchronized(this) {
        if(_citiesDao == null) {
          _citiesDao = new CityDaoImpl(this);
        }
        return _citiesDao;
      }
    }
  }
}

/*
 * Stores app settings in the SQLite table settings through Room, and every query here touches only
 * the row with id 1. insert writes a whole SettingsEntity; after that, each setter runs a
 * one-column UPDATE on row 1 and each getter runs a one-column SELECT on row 1. A row with id 1
 * must be inserted before the setters have any effect, because an UPDATE on a missing row changes
 * nothing and reports no error. Each write runs in its own transaction on the shared RoomDatabase.
 * The reusable statements are built in the constructor and borrowed for each call.
 */
package eg.edu.mans.mustudentportal.database.city;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import eg.edu.mans.mustudentportal.database.entity.SettingsEntity;

public class SettingsDaoImpl implements SettingsDao {
    /**
     * Database that every statement and query runs on; each transaction begun here spans only one
     * method call.
     */
    private final RoomDatabase __db;

    /**
     * Binds a SettingsEntity into the INSERT OR IGNORE statement; it is created once and reused by
     * every insert call.
     */
    private final EntityInsertionAdapter<SettingsEntity> __insertionAdapterOfSettingsEntity;

    /**
     * One shared UPDATE statement per writable column. Each is borrowed with acquire and handed
     * back with release, so repeated setter calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetLanguage;

    private final SharedSQLiteStatement __preparedStmtOfSetServerUrl;

    private final SharedSQLiteStatement __preparedStmtOfSetServerName;

    private final SharedSQLiteStatement __preparedStmtOfSetPortalUrl;

    private final SharedSQLiteStatement __preparedStmtOfSetLoginType;

    private final SharedSQLiteStatement __preparedStmtOfSetLoggedIn;

    /**
     * Only builds the adapter and statement objects around __db; the SQL each one returns from
     * createQuery is used when the statement is first acquired.
     */
    public SettingsDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSettingsEntity = new EntityInsertionAdapter<SettingsEntity>(__db) {
            // Positions 1 to 7 follow the column list in createQuery, so adding a column means
            // changing both together. Null strings go through bindNull because bindString rejects
            // null.
            @Override
            public void bind(SupportSQLiteStatement statement, final SettingsEntity settings) {
                statement.bindLong(1, settings.getId());
                if (settings.getLanguage() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, settings.getLanguage());
                }
                if (settings.getServerUrl() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, settings.getServerUrl());
                }
                if (settings.getServerName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, settings.getServerName());
                }
                if (settings.getPortalUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, settings.getPortalUrl());
                }
                if (settings.getLoginType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, settings.getLoginType());
                }
                // SQLite has no boolean type, so logged_in is stored as 1 for true and 0 for
                // false; isLoggedIn reverses this.
                final int _tmp;
                _tmp = settings.isLoggedIn() ? 1 : 0;
                statement.bindLong(7, _tmp);
            }

            // With OR IGNORE, a row that would break a constraint such as a duplicate key is
            // skipped instead of raising an error, and insert then returns -1 rather than a row
            // id.
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `settings`(`id`,`language`,`server_url`,`server_name`,`portal_url`,`login_type`,`logged_in`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        // Every UPDATE targets id = 1, the same row the getters read, so a row inserted under any
        // other id is never changed or read by this class.
        this.__preparedStmtOfSetLanguage = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET language = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetServerUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET server_url = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetServerName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET server_name = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetPortalUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET portal_url = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetLoginType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET login_type = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetLoggedIn = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET logged_in = ? WHERE id = 1";
                return _sql;
            }
        };
    }

    /**
     * Returns the id from insertAndReturnId. If the adapter throws, setTransactionSuccessful is
     * skipped and endTransaction rolls the insert back.
     */
    @Override
    public long insert(final SettingsEntity settings) {
        // beginTransaction() opens a transaction, setTransactionSuccessful() marks it successful and endTransaction() closes it
        __db.beginTransaction();
        try {
            long __result = __insertionAdapterOfSettingsEntity.insertAndReturnId(settings);
            __db.setTransactionSuccessful();
            return __result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Acquires the shared statement, binds and executes it inside a transaction, and releases it
     * after endTransaction, so the statement is handed back whether the update succeeded or threw.
     */
    @Override
    public void setLanguage(String language) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetLanguage.acquire();
        __db.beginTransaction();
        try {
            // A null language is written as SQL NULL, which getLanguage later returns as null;
            // null never means "leave unchanged".
            if (language == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, language);
            }
            // The count of changed rows is discarded, so a call made before row 1 exists does
            // nothing and reports nothing.
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetLanguage.release(statement);
        }
    }

    /**
     * Same acquire, bind, update and release sequence as setLanguage, applied to server_url.
     */
    @Override
    public void setServerUrl(String serverUrl) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetServerUrl.acquire();
        __db.beginTransaction();
        try {
            if (serverUrl == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, serverUrl);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetServerUrl.release(statement);
        }
    }

    /**
     * Same sequence as setLanguage, applied to server_name.
     */
    @Override
    public void setServerName(String serverName) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetServerName.acquire();
        __db.beginTransaction();
        try {
            if (serverName == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, serverName);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetServerName.release(statement);
        }
    }

    /**
     * Same sequence as setLanguage, applied to portal_url.
     */
    @Override
    public void setPortalUrl(String portalUrl) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetPortalUrl.acquire();
        __db.beginTransaction();
        try {
            if (portalUrl == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, portalUrl);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetPortalUrl.release(statement);
        }
    }

    /**
     * Same sequence as setLanguage, applied to login_type.
     */
    @Override
    public void setLoginType(String loginType) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetLoginType.acquire();
        __db.beginTransaction();
        try {
            if (loginType == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, loginType);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetLoginType.release(statement);
        }
    }

    /**
     * setLoggedIn(true) binds 1 and setLoggedIn(false) binds 0 into logged_in on row 1; the
     * parameter is a primitive, so there is no null case.
     */
    @Override
    public void setLoggedIn(boolean isLoggedIn) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetLoggedIn.acquire();
        __db.beginTransaction();
        try {
            final int _tmp;
            _tmp = isLoggedIn ? 1 : 0;
            statement.bindLong(1, _tmp);
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetLoggedIn.release(statement);
        }
    }

    /**
     * Returns null both when row 1 is missing and when its language column is NULL, and the result
     * does not tell the two apart.
     */
    @Override
    public String getLanguage() {
        final String _sql = "SELECT language FROM settings WHERE id = 1";
        // Borrows a pooled query object with zero bound arguments; the finally block releases it
        // back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the query are freed even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same read pattern as getLanguage, for server_url.
     */
    @Override
    public String getServerUrl() {
        final String _sql = "SELECT server_url FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same read pattern as getLanguage, for server_name.
     */
    @Override
    public String getServerName() {
        final String _sql = "SELECT server_name FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same read pattern as getLanguage, for portal_url.
     */
    @Override
    public String getPortalUrl() {
        final String _sql = "SELECT portal_url FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same read pattern as getLanguage, for login_type.
     */
    @Override
    public String getLoginType() {
        final String _sql = "SELECT login_type FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Any nonzero stored value counts as true, so 1 gives true and 0 gives false. When row 1 is
     * missing, the result is false, the same as a stored 0.
     */
    @Override
    public boolean isLoggedIn() {
        final String _sql = "SELECT logged_in FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final boolean _result;
            if (_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}

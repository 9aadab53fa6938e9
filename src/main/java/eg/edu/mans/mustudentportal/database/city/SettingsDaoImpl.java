package eg.edu.mans.mustudentportal.database.city;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import eg.edu.mans.mustudentportal.database.entity.SettingsEntity;

public class SettingsDaoImpl implements SettingsDao {
    private final RoomDatabase b_details;

    private final EntityInsertionAdapter<SettingsEntity> b_insert;

    private final SharedSQLiteStatement b_update_language;

    private final SharedSQLiteStatement b_update_server_url;

    private final SharedSQLiteStatement b_update_server_name;

    private final SharedSQLiteStatement b_update_portal_url;

    private final SharedSQLiteStatement b_update_login_type;

    private final SharedSQLiteStatement b_update_logged_in;

    public SettingsDaoImpl(final RoomDatabase b_details) {
        this.b_details = b_details;
        this.b_insert = new EntityInsertionAdapter<SettingsEntity>(b_details) {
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
                final int _tmp;
                _tmp = settings.isLoggedIn() ? 1 : 0;
                statement.bindLong(7, _tmp);
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `settings`(`id`,`language`,`server_url`,`server_name`,`portal_url`,`login_type`,`logged_in`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        this.b_update_language = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET language = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_server_url = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET server_url = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_server_name = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET server_name = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_portal_url = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET portal_url = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_login_type = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET login_type = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_logged_in = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE settings SET logged_in = ? WHERE id = 1";
                return _sql;
            }
        };
    }

    @Override
    public long insert(final SettingsEntity settings) {
        // beginTransaction() opens a transaction, setTransactionSuccessful() marks it successful and endTransaction() closes it
        b_details.beginTransaction();
        try {
            long __result = b_insert.insertAndReturnId(settings);
            b_details.setTransactionSuccessful();
            return __result;
        } finally {
            b_details.endTransaction();
        }
    }

    @Override
    public void setLanguage(String language) {
        final SupportSQLiteStatement statement = b_update_language.acquire();
        b_details.beginTransaction();
        try {
            if (language == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, language);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_language.release(statement);
        }
    }

    @Override
    public void setServerUrl(String serverUrl) {
        final SupportSQLiteStatement statement = b_update_server_url.acquire();
        b_details.beginTransaction();
        try {
            if (serverUrl == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, serverUrl);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_server_url.release(statement);
        }
    }

    @Override
    public void setServerName(String serverName) {
        final SupportSQLiteStatement statement = b_update_server_name.acquire();
        b_details.beginTransaction();
        try {
            if (serverName == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, serverName);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_server_name.release(statement);
        }
    }

    @Override
    public void setPortalUrl(String portalUrl) {
        final SupportSQLiteStatement statement = b_update_portal_url.acquire();
        b_details.beginTransaction();
        try {
            if (portalUrl == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, portalUrl);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_portal_url.release(statement);
        }
    }

    @Override
    public void setLoginType(String loginType) {
        final SupportSQLiteStatement statement = b_update_login_type.acquire();
        b_details.beginTransaction();
        try {
            if (loginType == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, loginType);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_login_type.release(statement);
        }
    }

    @Override
    public void setLoggedIn(boolean isLoggedIn) {
        final SupportSQLiteStatement statement = b_update_logged_in.acquire();
        b_details.beginTransaction();
        try {
            final int _tmp;
            _tmp = isLoggedIn ? 1 : 0;
            statement.bindLong(1, _tmp);
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_logged_in.release(statement);
        }
    }

    @Override
    public String getLanguage() {
        final String _sql = "SELECT language FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor b_query = b_details.query(_statement);
        try {
            final String b_result;
            if (b_query.moveToFirst()) {
                b_result = b_query.getString(0);
            } else {
                b_result = null;
            }
            return b_result;
        } finally {
            b_query.close();
            _statement.release();
        }
    }

    @Override
    public String getServerUrl() {
        final String _sql = "SELECT server_url FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor b_query = b_details.query(_statement);
        try {
            final String b_result;
            if (b_query.moveToFirst()) {
                b_result = b_query.getString(0);
            } else {
                b_result = null;
            }
            return b_result;
        } finally {
            b_query.close();
            _statement.release();
        }
    }

    @Override
    public String getServerName() {
        final String _sql = "SELECT server_name FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor b_query = b_details.query(_statement);
        try {
            final String b_result;
            if (b_query.moveToFirst()) {
                b_result = b_query.getString(0);
            } else {
                b_result = null;
            }
            return b_result;
        } finally {
            b_query.close();
            _statement.release();
        }
    }

    @Override
    public String getPortalUrl() {
        final String _sql = "SELECT portal_url FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor b_query = b_details.query(_statement);
        try {
            final String b_result;
            if (b_query.moveToFirst()) {
                b_result = b_query.getString(0);
            } else {
                b_result = null;
            }
            return b_result;
        } finally {
            b_query.close();
            _statement.release();
        }
    }

    @Override
    public String getLoginType() {
        final String _sql = "SELECT login_type FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor b_query = b_details.query(_statement);
        try {
            final String b_result;
            if (b_query.moveToFirst()) {
                b_result = b_query.getString(0);
            } else {
                b_result = null;
            }
            return b_result;
        } finally {
            b_query.close();
            _statement.release();
        }
    }

    @Override
    public boolean isLoggedIn() {
        final String _sql = "SELECT logged_in FROM settings WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor b_query = b_details.query(_statement);
        try {
            final boolean b_result;
            if (b_query.moveToFirst()) {
                final int _tmp;
                _tmp = b_query.getInt(0);
                b_result = _tmp != 0;
            } else {
                b_result = false;
            }
            return b_result;
        } finally {
            b_query.close();
            _statement.release();
        }
    }
}

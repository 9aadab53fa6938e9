package eg.edu.mans.mustudentportal.database.city;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import eg.edu.mans.mustudentportal.database.entity.UserRow;

public class UserDaoImpl implements UserDao {
    private final RoomDatabase b_details;

    private final EntityInsertionAdapter<UserRow> b_insert;

    private final SharedSQLiteStatement b_update_uuid;

    private final SharedSQLiteStatement b_update_scope_uuid;

    private final SharedSQLiteStatement b_update_user_name;

    private final SharedSQLiteStatement b_update_user_image_path;

    private final SharedSQLiteStatement b_update_year;

    private final SharedSQLiteStatement b_update_scope_name;

    private final SharedSQLiteStatement b_update_un;

    private final SharedSQLiteStatement b_update_pw;

    private final SharedSQLiteStatement b_update_user_id;

    private final SharedSQLiteStatement b_update_user_program;

    private final SharedSQLiteStatement b_update_faculty_id;

    private final SharedSQLiteStatement b_update_user_status;

    public UserDaoImpl(final RoomDatabase b_details) {
        this.b_details = b_details;
        this.b_insert = new EntityInsertionAdapter<UserRow>(b_details) {
            @Override
            public void bind(SupportSQLiteStatement statement, final UserRow user) {
                statement.bindLong(1, user.getId());
                if (user.getUuid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, user.getUuid());
                }
                if (user.getScopeUuid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, user.getScopeUuid());
                }
                if (user.getUserName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, user.getUserName());
                }
                if (user.getUserImagePath() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, user.getUserImagePath());
                }
                if (user.getYear() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, user.getYear());
                }
                if (user.getScopeName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, user.getScopeName());
                }
                if (user.getUn() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, user.getUn());
                }
                if (user.getPw() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, user.getPw());
                }
                if (user.getUserId() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, user.getUserId());
                }
                if (user.getUserProgram() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, user.getUserProgram());
                }
                if (user.getFacultyId() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, user.getFacultyId());
                }
                if (user.getUserStatus() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, user.getUserStatus());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `user`(`id`,`uuid`,`scope_uuid`,`user_name`,`user_image_path`,`year`,`scope_name`,`un`,`pw`,`user_id`,`user_program`,`faculty_id`,`user_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.b_update_uuid = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET uuid = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_scope_uuid = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET scope_uuid = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_user_name = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET user_name = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_user_image_path = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET user_image_path = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_year = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET year = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_scope_name = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET scope_name = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_un = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET un = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_pw = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET pw = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_user_id = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET user_id = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_user_program = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET user_program = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_faculty_id = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET faculty_id = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_user_status = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET user_status = ? WHERE id = 1";
                return _sql;
            }
        };
    }

    @Override
    public long insert(final UserRow user) {
        // beginTransaction() opens a transaction, setTransactionSuccessful() marks it successful and endTransaction() closes it
        b_details.beginTransaction();
        try {
            long __result = b_insert.insertAndReturnId(user);
            b_details.setTransactionSuccessful();
            return __result;
        } finally {
            b_details.endTransaction();
        }
    }

    @Override
    public void setUuid(String setUuid) {
        final SupportSQLiteStatement statement = b_update_uuid.acquire();
        b_details.beginTransaction();
        try {
            if (setUuid == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUuid);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_uuid.release(statement);
        }
    }

    @Override
    public void setScopeUuid(String setScopeUuid) {
        final SupportSQLiteStatement statement = b_update_scope_uuid.acquire();
        b_details.beginTransaction();
        try {
            if (setScopeUuid == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setScopeUuid);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_scope_uuid.release(statement);
        }
    }

    @Override
    public void setUserName(String setUserName) {
        final SupportSQLiteStatement statement = b_update_user_name.acquire();
        b_details.beginTransaction();
        try {
            if (setUserName == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUserName);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_user_name.release(statement);
        }
    }

    @Override
    public void setUserImagePath(String setImagePath) {
        final SupportSQLiteStatement statement = b_update_user_image_path.acquire();
        b_details.beginTransaction();
        try {
            if (setImagePath == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setImagePath);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_user_image_path.release(statement);
        }
    }

    @Override
    public void setYear(String setYear) {
        final SupportSQLiteStatement statement = b_update_year.acquire();
        b_details.beginTransaction();
        try {
            if (setYear == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setYear);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_year.release(statement);
        }
    }

    @Override
    public void setScopeName(String setScopeName) {
        final SupportSQLiteStatement statement = b_update_scope_name.acquire();
        b_details.beginTransaction();
        try {
            if (setScopeName == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setScopeName);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_scope_name.release(statement);
        }
    }

    @Override
    public void setUn(String setUn) {
        final SupportSQLiteStatement statement = b_update_un.acquire();
        b_details.beginTransaction();
        try {
            if (setUn == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUn);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_un.release(statement);
        }
    }

    @Override
    public void setPw(String setPw) {
        final SupportSQLiteStatement statement = b_update_pw.acquire();
        b_details.beginTransaction();
        try {
            if (setPw == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setPw);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_pw.release(statement);
        }
    }

    @Override
    public void setUserId(String setUserId) {
        final SupportSQLiteStatement statement = b_update_user_id.acquire();
        b_details.beginTransaction();
        try {
            if (setUserId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUserId);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_user_id.release(statement);
        }
    }

    @Override
    public void setUserProgram(String setUserProgram) {
        final SupportSQLiteStatement statement = b_update_user_program.acquire();
        b_details.beginTransaction();
        try {
            if (setUserProgram == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUserProgram);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_user_program.release(statement);
        }
    }

    @Override
    public void setFacultyId(String setFacultyId) {
        final SupportSQLiteStatement statement = b_update_faculty_id.acquire();
        b_details.beginTransaction();
        try {
            if (setFacultyId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setFacultyId);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_faculty_id.release(statement);
        }
    }

    @Override
    public void setUserStatus(String setUserStatus) {
        final SupportSQLiteStatement statement = b_update_user_status.acquire();
        b_details.beginTransaction();
        try {
            if (setUserStatus == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUserStatus);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_user_status.release(statement);
        }
    }

    @Override
    public String getUuid() {
        final String _sql = "SELECT uuid FROM user WHERE id = 1";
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
    public String getUserName() {
        final String _sql = "SELECT user_name FROM user WHERE id = 1";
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
    public String getUserImagePath() {
        final String _sql = "SELECT user_image_path FROM user WHERE id = 1";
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
    public String getUn() {
        final String _sql = "SELECT un FROM user WHERE id = 1";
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
    public String getPw() {
        final String _sql = "SELECT pw FROM user WHERE id = 1";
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
    public String getUserId() {
        final String _sql = "SELECT user_id FROM user WHERE id = 1";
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
    public String getFacultyId() {
        final String _sql = "SELECT faculty_id FROM user WHERE id = 1";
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
    public String getUserStatus() {
        final String _sql = "SELECT user_status FROM user WHERE id = 1";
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
}

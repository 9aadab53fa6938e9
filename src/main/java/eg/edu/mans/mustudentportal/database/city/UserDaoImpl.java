/*
 * Stores a single user record in the SQLite table user through Room, and every query here touches
 * only the row with id 1. insert writes all thirteen columns of a UserRow at once. After that,
 * each setter runs a one-column UPDATE on row 1 inside its own transaction, and each getter runs a
 * one-column SELECT on row 1 and returns null when that row is absent. Because the updates match
 * only id 1, the row must first be inserted with id 1, or every setter silently changes nothing.
 * The insertion adapter and the update statements are built in the constructor and reused across
 * calls.
 */
package eg.edu.mans.mustudentportal.database.city;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import eg.edu.mans.mustudentportal.database.entity.UserRow;

public class UserDaoImpl implements UserDao {
    /**
     * Database that every statement and query runs on; each transaction begun here covers one
     * method call.
     */
    private final RoomDatabase __db;

    /**
     * Binds a UserRow into the INSERT OR IGNORE statement and is reused by every insert call.
     */
    private final EntityInsertionAdapter<UserRow> __insertionAdapterOfUserRow;

    /**
     * Shared UPDATE statements, one per column, each borrowed with acquire for a single call and
     * handed back with release so later calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetUuid;

    private final SharedSQLiteStatement __preparedStmtOfSetScopeUuid;

    private final SharedSQLiteStatement __preparedStmtOfSetUserName;

    private final SharedSQLiteStatement __preparedStmtOfSetUserImagePath;

    private final SharedSQLiteStatement __preparedStmtOfSetYear;

    private final SharedSQLiteStatement __preparedStmtOfSetScopeName;

    private final SharedSQLiteStatement __preparedStmtOfSetUn;

    private final SharedSQLiteStatement __preparedStmtOfSetPw;

    private final SharedSQLiteStatement __preparedStmtOfSetUserId;

    private final SharedSQLiteStatement __preparedStmtOfSetUserProgram;

    private final SharedSQLiteStatement __preparedStmtOfSetFacultyId;

    private final SharedSQLiteStatement __preparedStmtOfSetUserStatus;

    /**
     * Only builds objects around __db; each statement's SQL comes from its createQuery when the
     * statement is first acquired.
     */
    public UserDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfUserRow = new EntityInsertionAdapter<UserRow>(__db) {
            // Positions 1 to 13 must follow the column order in createQuery exactly; binding a
            // value at the wrong index would store it in the wrong column with no error. Null
            // strings use bindNull because bindString rejects null.
            @Override
            public void bind(SupportSQLiteStatement statement, final UserRow user) {
                // The id is bound as given, so the row lands at id 1, the only row the setters and
                // getters use, only when UserRow carries 1.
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

            // With OR IGNORE, a row that would break a constraint such as a duplicate key is
            // skipped rather than failing, and the existing row keeps its old values.
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `user`(`id`,`uuid`,`scope_uuid`,`user_name`,`user_image_path`,`year`,`scope_name`,`un`,`pw`,`user_id`,`user_program`,`faculty_id`,`user_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Each UPDATE is fixed to id = 1; none takes an id parameter, so this class cannot update
        // any other row.
        this.__preparedStmtOfSetUuid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET uuid = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetScopeUuid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET scope_uuid = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetUserName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET user_name = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetUserImagePath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET user_image_path = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetYear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET year = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetScopeName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET scope_name = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetUn = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET un = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetPw = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET pw = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetUserId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET user_id = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetUserProgram = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET user_program = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetFacultyId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET faculty_id = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetUserStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE user SET user_status = ? WHERE id = 1";
                return _sql;
            }
        };
    }

    /**
     * If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction rolls
     * the insert back; otherwise it returns the row id, or -1 for an ignored row.
     */
    @Override
    public long insert(final UserRow user) {
        // beginTransaction() opens a transaction, setTransactionSuccessful() marks it successful and endTransaction() closes it
        __db.beginTransaction();
        try {
            long __result = __insertionAdapterOfUserRow.insertAndReturnId(user);
            __db.setTransactionSuccessful();
            return __result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Acquires the shared statement, binds and executes it inside a transaction, and releases it
     * after endTransaction in the finally block, so the statement is returned even when the update
     * throws.
     */
    @Override
    public void setUuid(String setUuid) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetUuid.acquire();
        __db.beginTransaction();
        try {
            // A null argument stores SQL NULL and clears the column; no setter here treats null as
            // "keep the old value".
            if (setUuid == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUuid);
            }
            // The changed-row count is discarded, so calling this before row 1 exists has no
            // effect and raises no error.
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetUuid.release(statement);
        }
    }

    /**
     * Same sequence as setUuid, writing scope_uuid on row 1.
     */
    @Override
    public void setScopeUuid(String setScopeUuid) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetScopeUuid.acquire();
        __db.beginTransaction();
        try {
            if (setScopeUuid == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setScopeUuid);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetScopeUuid.release(statement);
        }
    }

    /**
     * Same sequence as setUuid, writing user_name; getUserName reads the same column back.
     */
    @Override
    public void setUserName(String setUserName) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetUserName.acquire();
        __db.beginTransaction();
        try {
            if (setUserName == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUserName);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetUserName.release(statement);
        }
    }

    /**
     * The parameter is named setImagePath, but the value goes to user_image_path, the column
     * getUserImagePath reads.
     */
    @Override
    public void setUserImagePath(String setImagePath) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetUserImagePath.acquire();
        __db.beginTransaction();
        try {
            if (setImagePath == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setImagePath);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetUserImagePath.release(statement);
        }
    }

    /**
     * year is bound as a string, so a value such as "3" is stored and read as text, with no
     * numeric conversion in this class.
     */
    @Override
    public void setYear(String setYear) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetYear.acquire();
        __db.beginTransaction();
        try {
            if (setYear == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setYear);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetYear.release(statement);
        }
    }

    /**
     * Same sequence as setUuid, writing scope_name on row 1.
     */
    @Override
    public void setScopeName(String setScopeName) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetScopeName.acquire();
        __db.beginTransaction();
        try {
            if (setScopeName == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setScopeName);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetScopeName.release(statement);
        }
    }

    /**
     * Writes the un column of row 1 exactly as given; this class does no trimming or
     * transformation before binding.
     */
    @Override
    public void setUn(String setUn) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetUn.acquire();
        __db.beginTransaction();
        try {
            if (setUn == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUn);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetUn.release(statement);
        }
    }

    /**
     * Stores the argument in the pw column as the exact string given; this class applies no
     * transformation before binding it.
     */
    @Override
    public void setPw(String setPw) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetPw.acquire();
        __db.beginTransaction();
        try {
            if (setPw == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setPw);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetPw.release(statement);
        }
    }

    /**
     * user_id is a text column separate from the integer key id, so changing it does not move the
     * row, and the WHERE clause still matches id 1.
     */
    @Override
    public void setUserId(String setUserId) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetUserId.acquire();
        __db.beginTransaction();
        try {
            if (setUserId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUserId);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetUserId.release(statement);
        }
    }

    /**
     * Same sequence as setUuid, writing user_program on row 1.
     */
    @Override
    public void setUserProgram(String setUserProgram) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetUserProgram.acquire();
        __db.beginTransaction();
        try {
            if (setUserProgram == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUserProgram);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetUserProgram.release(statement);
        }
    }

    /**
     * faculty_id is bound as text like every other column; getFacultyId returns the same string.
     */
    @Override
    public void setFacultyId(String setFacultyId) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetFacultyId.acquire();
        __db.beginTransaction();
        try {
            if (setFacultyId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setFacultyId);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetFacultyId.release(statement);
        }
    }

    /**
     * Same sequence as setUuid, writing user_status; passing null clears it to SQL NULL.
     */
    @Override
    public void setUserStatus(String setUserStatus) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetUserStatus.acquire();
        __db.beginTransaction();
        try {
            if (setUserStatus == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, setUserStatus);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetUserStatus.release(statement);
        }
    }

    /**
     * Returns null both when row 1 is missing and when uuid is NULL; the result does not show
     * which case occurred.
     */
    @Override
    public String getUuid() {
        final String _sql = "SELECT uuid FROM user WHERE id = 1";
        // Borrows a pooled query object with zero bound arguments; the finally block releases it
        // back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final String _result;
            // moveToFirst is false when no row has id 1, which leads to the null result.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query in finally frees both even when reading
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same read pattern as getUuid, for user_name.
     */
    @Override
    public String getUserName() {
        final String _sql = "SELECT user_name FROM user WHERE id = 1";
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
     * Same read pattern as getUuid, for user_image_path; the value is returned as stored, with no
     * check on the path.
     */
    @Override
    public String getUserImagePath() {
        final String _sql = "SELECT user_image_path FROM user WHERE id = 1";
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
     * Reads un from row 1; null means either no row 1 or a NULL value.
     */
    @Override
    public String getUn() {
        final String _sql = "SELECT un FROM user WHERE id = 1";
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
     * Reads pw from row 1 exactly as setPw or insert stored it; null means no row 1 or a NULL
     * value.
     */
    @Override
    public String getPw() {
        final String _sql = "SELECT pw FROM user WHERE id = 1";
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
     * Returns the text user_id column, not the integer key id, which is always 1 for the row read
     * here.
     */
    @Override
    public String getUserId() {
        final String _sql = "SELECT user_id FROM user WHERE id = 1";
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
     * Same read pattern as getUuid, for faculty_id.
     */
    @Override
    public String getFacultyId() {
        final String _sql = "SELECT faculty_id FROM user WHERE id = 1";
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
     * Same read pattern as getUuid, for user_status; a status cleared by setUserStatus(null) comes
     * back as null.
     */
    @Override
    public String getUserStatus() {
        final String _sql = "SELECT user_status FROM user WHERE id = 1";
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
}

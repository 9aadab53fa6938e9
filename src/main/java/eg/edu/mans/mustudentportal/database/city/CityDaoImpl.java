/*
 * Keeps a single row, id 1, of the cities table and reads it back one column at a time or as a
 * whole CitiesEntity. insert adds that row. Every setter runs an UPDATE limited to id 1, so
 * nothing is written until that row exists. Setters reuse update statements prepared in the
 * constructor and run each in its own transaction. Getters open a fresh query per call and close
 * it before returning. Text columns may hold SQL NULL, and the three flags are stored as 1 or 0
 * and read back as booleans.
 */
package eg.edu.mans.mustudentportal.database.city;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import eg.edu.mans.mustudentportal.database.entity.CitiesEntity;

public class CityDaoImpl implements PortalDao {
    /**
     * Every prepared statement, transaction and query in this class goes through this database.
     */
    private final RoomDatabase __db;

    /**
     * Writes a whole CitiesEntity with the insert SQL below; built once and reused by every insert
     * call.
     */
    private final EntityInsertionAdapter<CitiesEntity> __insertionAdapterOfCitiesEntity;

    /**
     * Each of these statements updates one column of row 1; acquire hands out the compiled
     * statement, so every setter must pass it back through release when done.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetStudentType;

    private final SharedSQLiteStatement __preparedStmtOfSetNationality;

    private final SharedSQLiteStatement __preparedStmtOfSetIdNumber;

    private final SharedSQLiteStatement __preparedStmtOfSetIssuePlaceId;

    private final SharedSQLiteStatement __preparedStmtOfSetNationalityId;

    private final SharedSQLiteStatement __preparedStmtOfSetCode;

    private final SharedSQLiteStatement __preparedStmtOfSetName;

    private final SharedSQLiteStatement __preparedStmtOfSetBirthDate;

    private final SharedSQLiteStatement __preparedStmtOfSetBirthLocation;

    private final SharedSQLiteStatement __preparedStmtOfSetGender;

    private final SharedSQLiteStatement __preparedStmtOfSetReligion;

    private final SharedSQLiteStatement __preparedStmtOfSetLivingPlace;

    private final SharedSQLiteStatement __preparedStmtOfSetAddress;

    private final SharedSQLiteStatement __preparedStmtOfSetFamilyOutside;

    private final SharedSQLiteStatement __preparedStmtOfSetEmail;

    private final SharedSQLiteStatement __preparedStmtOfSetPhone;

    private final SharedSQLiteStatement __preparedStmtOfSetMobile;

    private final SharedSQLiteStatement __preparedStmtOfSetFaculty;

    private final SharedSQLiteStatement __preparedStmtOfSetSecondaryType;

    private final SharedSQLiteStatement __preparedStmtOfSetSecondaryOutside;

    private final SharedSQLiteStatement __preparedStmtOfSetSecondaryTotal;

    private final SharedSQLiteStatement __preparedStmtOfSetPercentage;

    private final SharedSQLiteStatement __preparedStmtOfSetLastGrade;

    private final SharedSQLiteStatement __preparedStmtOfSetPreviousHousing;

    private final SharedSQLiteStatement __preparedStmtOfSetHousingType;

    private final SharedSQLiteStatement __preparedStmtOfSetNoFood;

    /**
     * Only builds the adapter and statement objects; no SQL runs in the constructor.
     */
    public CityDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCitiesEntity = new EntityInsertionAdapter<CitiesEntity>(__db) {
            // Bind indices follow the column list in createQuery: 1 is id, 8 name, 15
            // family_outside and 27 accommodation_no_food. Moving or adding a column means
            // renumbering both together.
            @Override
            public void bind(SupportSQLiteStatement statement, final CitiesEntity cities) {
                // id is bound with no null check; 1 is the only id the updates and queries below
                // look at.
                statement.bindLong(1, cities.getId());
                // Each text field binds SQL NULL when it is null, since bindString does not accept
                // null.
                if (cities.getOldNew() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, cities.getOldNew());
                }
                if (cities.getEgyptianForeign() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, cities.getEgyptianForeign());
                }
                if (cities.getNatIdPassportNum() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, cities.getNatIdPassportNum());
                }
                if (cities.getPassportIssuePlace() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, cities.getPassportIssuePlace());
                }
                if (cities.getNationality() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, cities.getNationality());
                }
                if (cities.getStudentCode() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, cities.getStudentCode());
                }
                if (cities.getName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, cities.getName());
                }
                if (cities.getBirthDate() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, cities.getBirthDate());
                }
                if (cities.getBirthPlace() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, cities.getBirthPlace());
                }
                if (cities.getGender() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, cities.getGender());
                }
                if (cities.getReligion() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, cities.getReligion());
                }
                if (cities.getLivingPlace() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, cities.getLivingPlace());
                }
                if (cities.getAddress() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, cities.getAddress());
                }
                // Flags are bound as 1 for true and 0 for false; the readers treat any non-zero
                // value as true.
                statement.bindLong(15, cities.isFamilyOutside() ? 1 : 0);
                if (cities.getEmail() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, cities.getEmail());
                }
                if (cities.getPhone() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, cities.getPhone());
                }
                if (cities.getMobile() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, cities.getMobile());
                }
                if (cities.getFacultyYear() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, cities.getFacultyYear());
                }
                if (cities.getSecondaryType() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, cities.getSecondaryType());
                }
                // secondary_outside, at index 21, uses the same 1 or 0 form.
                statement.bindLong(21, cities.isSecondaryOutside() ? 1 : 0);
                if (cities.getTotal() == null) {
                    statement.bindNull(22);
                } else {
                    statement.bindString(22, cities.getTotal());
                }
                if (cities.getPercent() == null) {
                    statement.bindNull(23);
                } else {
                    statement.bindString(23, cities.getPercent());
                }
                if (cities.getGrade() == null) {
                    statement.bindNull(24);
                } else {
                    statement.bindString(24, cities.getGrade());
                }
                if (cities.getPreviousAccommodation() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, cities.getPreviousAccommodation());
                }
                if (cities.getAccommodationType() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindString(26, cities.getAccommodationType());
                }
                // accommodation_no_food fills the 27th and last placeholder.
                statement.bindLong(27, cities.isAccommodationNoFood() ? 1 : 0);
            }

            @Override
            public String createQuery() {
                // OR IGNORE drops a row that would break a table constraint instead of throwing,
                // leaving the stored row as it was.
                return "INSERT OR IGNORE INTO `cities`(`id`,`old_new`,`egyptian_foreign`,`nat_id_passport_num`,`passport_issue_place`,`nationality`,`student_code`,`name`,`birth_date`,`birth_place`,`gender`,`religion`,`living_place`,`address`,`family_outside`,`email`,`phone`,`mobile`,`faculty_year`,`secondary_type`,`secondary_outside`,`total`,`percent`,`grade`,`previous_accommodation`,`accommodation_type`,`accommodation_no_food`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.__preparedStmtOfSetStudentType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Every update statement hard-codes id = 1 and has one placeholder, bound at index
                // 1 by its setter; this one writes old_new.
                final String _sql = "UPDATE cities SET old_new = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetNationality = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The setter named setNationality writes egyptian_foreign; the nationality column
                // is written by setNationalityId.
                final String _sql = "UPDATE cities SET egyptian_foreign = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetIdNumber = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setIdNumber writes nat_id_passport_num.
                final String _sql = "UPDATE cities SET nat_id_passport_num = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetIssuePlaceId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setIssuePlaceId writes passport_issue_place.
                final String _sql = "UPDATE cities SET passport_issue_place = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetNationalityId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET nationality = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetCode = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setCode writes student_code.
                final String _sql = "UPDATE cities SET student_code = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET name = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetBirthDate = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET birth_date = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetBirthLocation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setBirthLocation writes birth_place.
                final String _sql = "UPDATE cities SET birth_place = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetGender = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET gender = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetReligion = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET religion = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetLivingPlace = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET living_place = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetAddress = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET address = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetFamilyOutside = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // family_outside is bound as a long, 1 or 0, by setFamilyOutside.
                final String _sql = "UPDATE cities SET family_outside = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetEmail = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET email = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetPhone = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET phone = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetMobile = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET mobile = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetFaculty = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setFaculty writes faculty_year.
                final String _sql = "UPDATE cities SET faculty_year = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetSecondaryType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET secondary_type = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetSecondaryOutside = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET secondary_outside = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetSecondaryTotal = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setSecondaryTotal writes the total column.
                final String _sql = "UPDATE cities SET total = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetPercentage = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setPercentage writes percent.
                final String _sql = "UPDATE cities SET percent = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetLastGrade = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setLastGrade writes grade.
                final String _sql = "UPDATE cities SET grade = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetPreviousHousing = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setPreviousHousing writes previous_accommodation.
                final String _sql = "UPDATE cities SET previous_accommodation = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetHousingType = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setHousingType writes accommodation_type.
                final String _sql = "UPDATE cities SET accommodation_type = ? WHERE id = 1";
                return _sql;
            }
        };
        this.__preparedStmtOfSetNoFood = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // setNoFood writes accommodation_no_food as 1 or 0.
                final String _sql = "UPDATE cities SET accommodation_no_food = ? WHERE id = 1";
                return _sql;
            }
        };
    }

    /**
     * Adds the row in its own transaction; if the insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back before the exception leaves.
     */
    @Override
    public long insert(final CitiesEntity cities) {
        __db.beginTransaction();
        try {
            // insertAndReturnId binds the entity through bind above and runs the INSERT OR IGNORE
            // statement.
            long __result = __insertionAdapterOfCitiesEntity.insertAndReturnId(cities);
            __db.setTransactionSuccessful();
            return __result;
        } finally {
            // Always runs, committing when setTransactionSuccessful was reached and rolling back
            // otherwise.
            __db.endTransaction();
        }
    }

    /**
     * Writes old_new of row 1. The statement is acquired before the transaction begins and
     * released in finally after endTransaction, so it goes back for reuse even when the update
     * throws.
     */
    @Override
    public void setStudentType(String studentType) {
        // acquire returns the statement compiled for this UPDATE; the same object is reused on the
        // next call after release.
        final SupportSQLiteStatement statement = __preparedStmtOfSetStudentType.acquire();
        __db.beginTransaction();
        try {
            // A null argument stores SQL NULL, clearing the column.
            if (studentType == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, studentType);
            }
            // The changed-row count is not checked: with no row 1 it is 0, and the value is
            // dropped without any error.
            statement.executeUpdateDelete();
            // Reached only when the update did not throw; otherwise endTransaction below rolls the
            // change back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction, so the statement is given back even when the update
            // threw.
            __preparedStmtOfSetStudentType.release(statement);
        }
    }

    /**
     * Stores its argument in egyptian_foreign, which getNationality reads back; acquire,
     * transaction and release happen in the same order as in setStudentType.
     */
    @Override
    public void setNationality(String nationality) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetNationality.acquire();
        __db.beginTransaction();
        try {
            if (nationality == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, nationality);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetNationality.release(statement);
        }
    }

    /**
     * Example: setIdNumber("A1") followed by getIdNumber() returns "A1" once row 1 exists; without
     * that row the update changes nothing and the getter returns null.
     */
    @Override
    public void setIdNumber(String idNumber) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetIdNumber.acquire();
        __db.beginTransaction();
        try {
            if (idNumber == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, idNumber);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetIdNumber.release(statement);
        }
    }

    /**
     * Stores its argument in passport_issue_place; null clears it.
     */
    @Override
    public void setIssuePlaceId(String issuePlaceId) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetIssuePlaceId.acquire();
        __db.beginTransaction();
        try {
            if (issuePlaceId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, issuePlaceId);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetIssuePlaceId.release(statement);
        }
    }

    /**
     * Writes the nationality column, which getNationalityId reads back and getNationality does
     * not.
     */
    @Override
    public void setNationalityId(String nationalityId) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetNationalityId.acquire();
        __db.beginTransaction();
        try {
            if (nationalityId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, nationalityId);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetNationalityId.release(statement);
        }
    }

    /**
     * Writes student_code of row 1; the value is stored as given, with no format check.
     */
    @Override
    public void setCode(String code) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetCode.acquire();
        __db.beginTransaction();
        try {
            if (code == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, code);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetCode.release(statement);
        }
    }

    /**
     * Writes the name column; calling it twice keeps only the second value, as each call
     * overwrites the same row.
     */
    @Override
    public void setName(String name) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetName.acquire();
        __db.beginTransaction();
        try {
            if (name == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, name);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetName.release(statement);
        }
    }

    /**
     * Stores the birth date as text exactly as passed: "2000-01-31" comes back from getBirthDate
     * as that same string, so any format conversion belongs to the caller.
     */
    @Override
    public void setBirthDate(String birthDate) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetBirthDate.acquire();
        __db.beginTransaction();
        try {
            if (birthDate == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, birthDate);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetBirthDate.release(statement);
        }
    }

    /**
     * Writes birth_place; its reader is getBirthLocation.
     */
    @Override
    public void setBirthLocation(String birthLocation) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetBirthLocation.acquire();
        __db.beginTransaction();
        try {
            if (birthLocation == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, birthLocation);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetBirthLocation.release(statement);
        }
    }

    /**
     * Stores any string, or NULL, in gender; no set of allowed values is enforced here.
     */
    @Override
    public void setGender(String gender) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetGender.acquire();
        __db.beginTransaction();
        try {
            if (gender == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, gender);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetGender.release(statement);
        }
    }

    /**
     * Writes religion of row 1 in its own transaction, like the other text setters.
     */
    @Override
    public void setReligion(String religion) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetReligion.acquire();
        __db.beginTransaction();
        try {
            if (religion == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, religion);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetReligion.release(statement);
        }
    }

    /**
     * Writes living_place, a separate column from address, which setAddress writes.
     */
    @Override
    public void setLivingPlace(String livingPlace) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetLivingPlace.acquire();
        __db.beginTransaction();
        try {
            if (livingPlace == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, livingPlace);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetLivingPlace.release(statement);
        }
    }

    /**
     * Writes the address column; a null argument stores NULL.
     */
    @Override
    public void setAddress(String address) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetAddress.acquire();
        __db.beginTransaction();
        try {
            if (address == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, address);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetAddress.release(statement);
        }
    }

    /**
     * A primitive flag, so there is no null branch: setFamilyOutside(true) binds 1 and
     * isFamilyOutside then returns true, while false binds 0.
     */
    @Override
    public void setFamilyOutside(boolean familyOutside) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetFamilyOutside.acquire();
        __db.beginTransaction();
        try {
            statement.bindLong(1, familyOutside ? 1 : 0);
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetFamilyOutside.release(statement);
        }
    }

    /**
     * Writes the email column as given; no address format is checked.
     */
    @Override
    public void setEmail(String email) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetEmail.acquire();
        __db.beginTransaction();
        try {
            if (email == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, email);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetEmail.release(statement);
        }
    }

    /**
     * Writes phone; the mobile number has its own column and setter.
     */
    @Override
    public void setPhone(String phone) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetPhone.acquire();
        __db.beginTransaction();
        try {
            if (phone == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, phone);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetPhone.release(statement);
        }
    }

    /**
     * Writes mobile of row 1 and leaves phone untouched.
     */
    @Override
    public void setMobile(String mobile) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetMobile.acquire();
        __db.beginTransaction();
        try {
            if (mobile == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, mobile);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetMobile.release(statement);
        }
    }

    /**
     * Writes faculty_year, read back by getFaculty.
     */
    @Override
    public void setFaculty(String faculty) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetFaculty.acquire();
        __db.beginTransaction();
        try {
            if (faculty == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, faculty);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetFaculty.release(statement);
        }
    }

    /**
     * Writes secondary_type as given.
     */
    @Override
    public void setSecondaryType(String secondaryType) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetSecondaryType.acquire();
        __db.beginTransaction();
        try {
            if (secondaryType == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, secondaryType);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetSecondaryType.release(statement);
        }
    }

    /**
     * secondary_outside gets 1 for true and 0 for false; isSecondaryOutside reads it back.
     */
    @Override
    public void setSecondaryOutside(boolean secondaryOutside) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetSecondaryOutside.acquire();
        __db.beginTransaction();
        try {
            statement.bindLong(1, secondaryOutside ? 1 : 0);
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetSecondaryOutside.release(statement);
        }
    }

    /**
     * Writes the total column as text, so a value such as "410.5" is kept exactly as written, with
     * no numeric conversion.
     */
    @Override
    public void setSecondaryTotal(String secondaryTotal) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetSecondaryTotal.acquire();
        __db.beginTransaction();
        try {
            if (secondaryTotal == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, secondaryTotal);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetSecondaryTotal.release(statement);
        }
    }

    /**
     * Writes percent, also as text; nothing here range-checks the value.
     */
    @Override
    public void setPercentage(String percentage) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetPercentage.acquire();
        __db.beginTransaction();
        try {
            if (percentage == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, percentage);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetPercentage.release(statement);
        }
    }

    /**
     * Writes the grade column; its reader is getLastGrade.
     */
    @Override
    public void setLastGrade(String lastGrade) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetLastGrade.acquire();
        __db.beginTransaction();
        try {
            if (lastGrade == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, lastGrade);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetLastGrade.release(statement);
        }
    }

    /**
     * Writes previous_accommodation, read back by getPreviousHousing.
     */
    @Override
    public void setPreviousHousing(String previousHousing) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetPreviousHousing.acquire();
        __db.beginTransaction();
        try {
            if (previousHousing == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, previousHousing);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetPreviousHousing.release(statement);
        }
    }

    /**
     * Writes accommodation_type of row 1.
     */
    @Override
    public void setHousingType(String housingType) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetHousingType.acquire();
        __db.beginTransaction();
        try {
            if (housingType == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, housingType);
            }
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetHousingType.release(statement);
        }
    }

    /**
     * accommodation_no_food gets 1 for true and 0 for false; isNoFood treats any non-zero value as
     * true.
     */
    @Override
    public void setNoFood(boolean noFood) {
        final SupportSQLiteStatement statement = __preparedStmtOfSetNoFood.acquire();
        __db.beginTransaction();
        try {
            statement.bindLong(1, noFood ? 1 : 0);
            statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetNoFood.release(statement);
        }
    }

    /**
     * Reads old_new from row 1 with a fresh query. moveToFirst is false when row 1 is missing,
     * giving null, and a stored NULL also gives null, so callers cannot tell the two apart. The
     * cursor and the query are closed and released in finally, even when reading throws.
     */
    @Override
    public String getStudentType() {
        final String _sql = "SELECT old_new FROM cities WHERE id = 1";
        // The 0 tells acquire there are no arguments to bind, as the id is written into the SQL.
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
            // Runs on every path out of the try, so the cursor never stays open after a read.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads egyptian_foreign, the column setNationality writes; null when row 1 is missing or the
     * column is NULL.
     */
    @Override
    public String getNationality() {
        final String _sql = "SELECT egyptian_foreign FROM cities WHERE id = 1";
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
     * Reads nat_id_passport_num of row 1; the cursor is closed in finally even if getString
     * throws.
     */
    @Override
    public String getIdNumber() {
        final String _sql = "SELECT nat_id_passport_num FROM cities WHERE id = 1";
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
     * Reads passport_issue_place, the value setIssuePlaceId stores.
     */
    @Override
    public String getIssuePlaceId() {
        final String _sql = "SELECT passport_issue_place FROM cities WHERE id = 1";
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
     * Reads the nationality column, which setNationalityId writes; getNationality reads
     * egyptian_foreign instead.
     */
    @Override
    public String getNationalityId() {
        final String _sql = "SELECT nationality FROM cities WHERE id = 1";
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
     * Reads student_code, which is null both before insert and after setCode(null).
     */
    @Override
    public String getCode() {
        final String _sql = "SELECT student_code FROM cities WHERE id = 1";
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
     * Reads name from row 1; each call runs a new query, so a value written by setName is seen on
     * the next call.
     */
    @Override
    public String getName() {
        final String _sql = "SELECT name FROM cities WHERE id = 1";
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
     * Returns the birth date text exactly as setBirthDate stored it.
     */
    @Override
    public String getBirthDate() {
        final String _sql = "SELECT birth_date FROM cities WHERE id = 1";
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
     * Reads birth_place, the column setBirthLocation writes.
     */
    @Override
    public String getBirthLocation() {
        final String _sql = "SELECT birth_place FROM cities WHERE id = 1";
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
     * Reads gender as stored text, or null.
     */
    @Override
    public String getGender() {
        final String _sql = "SELECT gender FROM cities WHERE id = 1";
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
     * Reads religion from row 1; null when the row or the value is absent.
     */
    @Override
    public String getReligion() {
        final String _sql = "SELECT religion FROM cities WHERE id = 1";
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
     * Reads living_place; the address comes from getAddress instead.
     */
    @Override
    public String getLivingPlace() {
        final String _sql = "SELECT living_place FROM cities WHERE id = 1";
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
     * Reads the address column of row 1.
     */
    @Override
    public String getAddress() {
        final String _sql = "SELECT address FROM cities WHERE id = 1";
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
     * Turns family_outside into a boolean: a stored 1 gives true and 0 gives false. A missing row
     * 1 also gives false, so absent and false look alike to callers.
     */
    @Override
    public boolean isFamilyOutside() {
        final String _sql = "SELECT family_outside FROM cities WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final boolean _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0) != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads email as stored, without any format check.
     */
    @Override
    public String getEmail() {
        final String _sql = "SELECT email FROM cities WHERE id = 1";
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
     * Reads phone; mobile has its own column and getter.
     */
    @Override
    public String getPhone() {
        final String _sql = "SELECT phone FROM cities WHERE id = 1";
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
     * Reads mobile of row 1.
     */
    @Override
    public String getMobile() {
        final String _sql = "SELECT mobile FROM cities WHERE id = 1";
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
     * Reads faculty_year, the column setFaculty writes.
     */
    @Override
    public String getFaculty() {
        final String _sql = "SELECT faculty_year FROM cities WHERE id = 1";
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
     * Reads secondary_type as stored text.
     */
    @Override
    public String getSecondaryType() {
        final String _sql = "SELECT secondary_type FROM cities WHERE id = 1";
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
     * Reads secondary_outside; non-zero is true, and a missing row reads as false.
     */
    @Override
    public boolean isSecondaryOutside() {
        final String _sql = "SELECT secondary_outside FROM cities WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final boolean _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0) != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads the total column as a String, so a stored "410.5" is returned as written, not parsed.
     */
    @Override
    public String getSecondaryTotal() {
        final String _sql = "SELECT total FROM cities WHERE id = 1";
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
     * Reads percent, also kept as text.
     */
    @Override
    public String getPercentage() {
        final String _sql = "SELECT percent FROM cities WHERE id = 1";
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
     * Reads the grade column, written by setLastGrade.
     */
    @Override
    public String getLastGrade() {
        final String _sql = "SELECT grade FROM cities WHERE id = 1";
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
     * Reads previous_accommodation, the value setPreviousHousing stores.
     */
    @Override
    public String getPreviousHousing() {
        final String _sql = "SELECT previous_accommodation FROM cities WHERE id = 1";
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
     * Reads accommodation_type of row 1.
     */
    @Override
    public String getHousingType() {
        final String _sql = "SELECT accommodation_type FROM cities WHERE id = 1";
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
     * Reads accommodation_no_food, where non-zero gives true; with no row 1 the result is false,
     * the same as a stored 0.
     */
    @Override
    public boolean isNoFood() {
        final String _sql = "SELECT accommodation_no_food FROM cities WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final boolean _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0) != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns all of row 1 as one CitiesEntity, or null when that row does not exist. Each field
     * is looked up by column name with getColumnIndexOrThrow, so the column order of SELECT * does
     * not matter, but a missing column throws IllegalArgumentException.
     */
    @Override
    public CitiesEntity getCitiesRow() {
        final String _sql = "SELECT * FROM cities WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final CitiesEntity _result;
            if (_cursor.moveToFirst()) {
                // The entity is created only when a row exists, so a null result always means
                // there is no row 1.
                _result = new CitiesEntity();
                _result.setId(_cursor.getInt(_cursor.getColumnIndexOrThrow("id")));
                _result.setOldNew(_cursor.getString(_cursor.getColumnIndexOrThrow("old_new")));
                _result.setEgyptianForeign(_cursor.getString(_cursor.getColumnIndexOrThrow("egyptian_foreign")));
                _result.setNatIdPassportNum(_cursor.getString(_cursor.getColumnIndexOrThrow("nat_id_passport_num")));
                _result.setPassportIssuePlace(_cursor.getString(_cursor.getColumnIndexOrThrow("passport_issue_place")));
                _result.setNationality(_cursor.getString(_cursor.getColumnIndexOrThrow("nationality")));
                _result.setStudentCode(_cursor.getString(_cursor.getColumnIndexOrThrow("student_code")));
                _result.setName(_cursor.getString(_cursor.getColumnIndexOrThrow("name")));
                _result.setBirthDate(_cursor.getString(_cursor.getColumnIndexOrThrow("birth_date")));
                _result.setBirthPlace(_cursor.getString(_cursor.getColumnIndexOrThrow("birth_place")));
                _result.setGender(_cursor.getString(_cursor.getColumnIndexOrThrow("gender")));
                _result.setReligion(_cursor.getString(_cursor.getColumnIndexOrThrow("religion")));
                _result.setLivingPlace(_cursor.getString(_cursor.getColumnIndexOrThrow("living_place")));
                _result.setAddress(_cursor.getString(_cursor.getColumnIndexOrThrow("address")));
                // The three flag columns become booleans, with any non-zero value read as true.
                _result.setFamilyOutside(_cursor.getInt(_cursor.getColumnIndexOrThrow("family_outside")) != 0);
                _result.setEmail(_cursor.getString(_cursor.getColumnIndexOrThrow("email")));
                _result.setPhone(_cursor.getString(_cursor.getColumnIndexOrThrow("phone")));
                _result.setMobile(_cursor.getString(_cursor.getColumnIndexOrThrow("mobile")));
                _result.setFacultyYear(_cursor.getString(_cursor.getColumnIndexOrThrow("faculty_year")));
                _result.setSecondaryType(_cursor.getString(_cursor.getColumnIndexOrThrow("secondary_type")));
                _result.setSecondaryOutside(_cursor.getInt(_cursor.getColumnIndexOrThrow("secondary_outside")) != 0);
                _result.setTotal(_cursor.getString(_cursor.getColumnIndexOrThrow("total")));
                _result.setPercent(_cursor.getString(_cursor.getColumnIndexOrThrow("percent")));
                _result.setGrade(_cursor.getString(_cursor.getColumnIndexOrThrow("grade")));
                _result.setPreviousAccommodation(_cursor.getString(_cursor.getColumnIndexOrThrow("previous_accommodation")));
                _result.setAccommodationType(_cursor.getString(_cursor.getColumnIndexOrThrow("accommodation_type")));
                _result.setAccommodationNoFood(_cursor.getInt(_cursor.getColumnIndexOrThrow("accommodation_no_food")) != 0);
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

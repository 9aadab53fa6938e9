package eg.edu.mans.mustudentportal.database.city;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import eg.edu.mans.mustudentportal.database.entity.CitiesEntity;

public class CityDaoImpl implements PortalDao {
    private final RoomDatabase b_details;

    private final EntityInsertionAdapter<CitiesEntity> b_insert;

    private final SharedSQLiteStatement b_update_old_new;

    private final SharedSQLiteStatement b_update_egyptian_foreign;

    private final SharedSQLiteStatement b_update_nat_id_passport_num;

    private final SharedSQLiteStatement b_update_passport_issue_place;

    private final SharedSQLiteStatement b_update_nationality;

    private final SharedSQLiteStatement b_update_student_code;

    private final SharedSQLiteStatement b_update_name;

    private final SharedSQLiteStatement b_update_birth_date;

    private final SharedSQLiteStatement b_update_birth_place;

    private final SharedSQLiteStatement b_update_gender;

    private final SharedSQLiteStatement b_update_religion;

    private final SharedSQLiteStatement b_update_living_place;

    private final SharedSQLiteStatement b_update_address;

    private final SharedSQLiteStatement b_update_family_outside;

    private final SharedSQLiteStatement b_update_email;

    private final SharedSQLiteStatement b_update_phone;

    private final SharedSQLiteStatement b_update_mobile;

    private final SharedSQLiteStatement b_update_faculty_year;

    private final SharedSQLiteStatement b_update_secondary_type;

    private final SharedSQLiteStatement b_update_secondary_outside;

    private final SharedSQLiteStatement b_update_total;

    private final SharedSQLiteStatement b_update_percent;

    private final SharedSQLiteStatement b_update_grade;

    private final SharedSQLiteStatement b_update_previous_accommodation;

    private final SharedSQLiteStatement b_update_accommodation_type;

    private final SharedSQLiteStatement b_update_accommodation_no_food;

    public CityDaoImpl(final RoomDatabase b_details) {
        this.b_details = b_details;
        this.b_insert = new EntityInsertionAdapter<CitiesEntity>(b_details) {
            @Override
            public void bind(SupportSQLiteStatement statement, final CitiesEntity cities) {
                statement.bindLong(1, cities.getId());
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
                statement.bindLong(27, cities.isAccommodationNoFood() ? 1 : 0);
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `cities`(`id`,`old_new`,`egyptian_foreign`,`nat_id_passport_num`,`passport_issue_place`,`nationality`,`student_code`,`name`,`birth_date`,`birth_place`,`gender`,`religion`,`living_place`,`address`,`family_outside`,`email`,`phone`,`mobile`,`faculty_year`,`secondary_type`,`secondary_outside`,`total`,`percent`,`grade`,`previous_accommodation`,`accommodation_type`,`accommodation_no_food`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.b_update_old_new = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET old_new = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_egyptian_foreign = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET egyptian_foreign = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_nat_id_passport_num = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET nat_id_passport_num = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_passport_issue_place = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET passport_issue_place = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_nationality = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET nationality = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_student_code = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET student_code = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_name = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET name = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_birth_date = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET birth_date = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_birth_place = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET birth_place = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_gender = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET gender = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_religion = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET religion = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_living_place = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET living_place = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_address = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET address = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_family_outside = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET family_outside = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_email = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET email = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_phone = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET phone = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_mobile = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET mobile = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_faculty_year = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET faculty_year = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_secondary_type = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET secondary_type = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_secondary_outside = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET secondary_outside = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_total = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET total = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_percent = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET percent = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_grade = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET grade = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_previous_accommodation = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET previous_accommodation = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_accommodation_type = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET accommodation_type = ? WHERE id = 1";
                return _sql;
            }
        };
        this.b_update_accommodation_no_food = new SharedSQLiteStatement(b_details) {
            @Override
            public String createQuery() {
                final String _sql = "UPDATE cities SET accommodation_no_food = ? WHERE id = 1";
                return _sql;
            }
        };
    }

    @Override
    public long insert(final CitiesEntity cities) {
        b_details.beginTransaction();
        try {
            long __result = b_insert.insertAndReturnId(cities);
            b_details.setTransactionSuccessful();
            return __result;
        } finally {
            b_details.endTransaction();
        }
    }

    @Override
    public void setStudentType(String studentType) {
        final SupportSQLiteStatement statement = b_update_old_new.acquire();
        b_details.beginTransaction();
        try {
            if (studentType == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, studentType);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_old_new.release(statement);
        }
    }

    @Override
    public void setNationality(String nationality) {
        final SupportSQLiteStatement statement = b_update_egyptian_foreign.acquire();
        b_details.beginTransaction();
        try {
            if (nationality == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, nationality);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_egyptian_foreign.release(statement);
        }
    }

    @Override
    public void setIdNumber(String idNumber) {
        final SupportSQLiteStatement statement = b_update_nat_id_passport_num.acquire();
        b_details.beginTransaction();
        try {
            if (idNumber == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, idNumber);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_nat_id_passport_num.release(statement);
        }
    }

    @Override
    public void setIssuePlaceId(String issuePlaceId) {
        final SupportSQLiteStatement statement = b_update_passport_issue_place.acquire();
        b_details.beginTransaction();
        try {
            if (issuePlaceId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, issuePlaceId);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_passport_issue_place.release(statement);
        }
    }

    @Override
    public void setNationalityId(String nationalityId) {
        final SupportSQLiteStatement statement = b_update_nationality.acquire();
        b_details.beginTransaction();
        try {
            if (nationalityId == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, nationalityId);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_nationality.release(statement);
        }
    }

    @Override
    public void setCode(String code) {
        final SupportSQLiteStatement statement = b_update_student_code.acquire();
        b_details.beginTransaction();
        try {
            if (code == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, code);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_student_code.release(statement);
        }
    }

    @Override
    public void setName(String name) {
        final SupportSQLiteStatement statement = b_update_name.acquire();
        b_details.beginTransaction();
        try {
            if (name == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, name);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_name.release(statement);
        }
    }

    @Override
    public void setBirthDate(String birthDate) {
        final SupportSQLiteStatement statement = b_update_birth_date.acquire();
        b_details.beginTransaction();
        try {
            if (birthDate == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, birthDate);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_birth_date.release(statement);
        }
    }

    @Override
    public void setBirthLocation(String birthLocation) {
        final SupportSQLiteStatement statement = b_update_birth_place.acquire();
        b_details.beginTransaction();
        try {
            if (birthLocation == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, birthLocation);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_birth_place.release(statement);
        }
    }

    @Override
    public void setGender(String gender) {
        final SupportSQLiteStatement statement = b_update_gender.acquire();
        b_details.beginTransaction();
        try {
            if (gender == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, gender);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_gender.release(statement);
        }
    }

    @Override
    public void setReligion(String religion) {
        final SupportSQLiteStatement statement = b_update_religion.acquire();
        b_details.beginTransaction();
        try {
            if (religion == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, religion);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_religion.release(statement);
        }
    }

    @Override
    public void setLivingPlace(String livingPlace) {
        final SupportSQLiteStatement statement = b_update_living_place.acquire();
        b_details.beginTransaction();
        try {
            if (livingPlace == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, livingPlace);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_living_place.release(statement);
        }
    }

    @Override
    public void setAddress(String address) {
        final SupportSQLiteStatement statement = b_update_address.acquire();
        b_details.beginTransaction();
        try {
            if (address == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, address);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_address.release(statement);
        }
    }

    @Override
    public void setFamilyOutside(boolean familyOutside) {
        final SupportSQLiteStatement statement = b_update_family_outside.acquire();
        b_details.beginTransaction();
        try {
            statement.bindLong(1, familyOutside ? 1 : 0);
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_family_outside.release(statement);
        }
    }

    @Override
    public void setEmail(String email) {
        final SupportSQLiteStatement statement = b_update_email.acquire();
        b_details.beginTransaction();
        try {
            if (email == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, email);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_email.release(statement);
        }
    }

    @Override
    public void setPhone(String phone) {
        final SupportSQLiteStatement statement = b_update_phone.acquire();
        b_details.beginTransaction();
        try {
            if (phone == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, phone);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_phone.release(statement);
        }
    }

    @Override
    public void setMobile(String mobile) {
        final SupportSQLiteStatement statement = b_update_mobile.acquire();
        b_details.beginTransaction();
        try {
            if (mobile == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, mobile);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_mobile.release(statement);
        }
    }

    @Override
    public void setFaculty(String faculty) {
        final SupportSQLiteStatement statement = b_update_faculty_year.acquire();
        b_details.beginTransaction();
        try {
            if (faculty == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, faculty);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_faculty_year.release(statement);
        }
    }

    @Override
    public void setSecondaryType(String secondaryType) {
        final SupportSQLiteStatement statement = b_update_secondary_type.acquire();
        b_details.beginTransaction();
        try {
            if (secondaryType == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, secondaryType);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_secondary_type.release(statement);
        }
    }

    @Override
    public void setSecondaryOutside(boolean secondaryOutside) {
        final SupportSQLiteStatement statement = b_update_secondary_outside.acquire();
        b_details.beginTransaction();
        try {
            statement.bindLong(1, secondaryOutside ? 1 : 0);
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_secondary_outside.release(statement);
        }
    }

    @Override
    public void setSecondaryTotal(String secondaryTotal) {
        final SupportSQLiteStatement statement = b_update_total.acquire();
        b_details.beginTransaction();
        try {
            if (secondaryTotal == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, secondaryTotal);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_total.release(statement);
        }
    }

    @Override
    public void setPercentage(String percentage) {
        final SupportSQLiteStatement statement = b_update_percent.acquire();
        b_details.beginTransaction();
        try {
            if (percentage == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, percentage);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_percent.release(statement);
        }
    }

    @Override
    public void setLastGrade(String lastGrade) {
        final SupportSQLiteStatement statement = b_update_grade.acquire();
        b_details.beginTransaction();
        try {
            if (lastGrade == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, lastGrade);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_grade.release(statement);
        }
    }

    @Override
    public void setPreviousHousing(String previousHousing) {
        final SupportSQLiteStatement statement = b_update_previous_accommodation.acquire();
        b_details.beginTransaction();
        try {
            if (previousHousing == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, previousHousing);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_previous_accommodation.release(statement);
        }
    }

    @Override
    public void setHousingType(String housingType) {
        final SupportSQLiteStatement statement = b_update_accommodation_type.acquire();
        b_details.beginTransaction();
        try {
            if (housingType == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, housingType);
            }
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_accommodation_type.release(statement);
        }
    }

    @Override
    public void setNoFood(boolean noFood) {
        final SupportSQLiteStatement statement = b_update_accommodation_no_food.acquire();
        b_details.beginTransaction();
        try {
            statement.bindLong(1, noFood ? 1 : 0);
            statement.executeUpdateDelete();
            b_details.setTransactionSuccessful();
        } finally {
            b_details.endTransaction();
            b_update_accommodation_no_food.release(statement);
        }
    }

    @Override
    public String getStudentType() {
        final String _sql = "SELECT old_new FROM cities WHERE id = 1";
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
    public String getNationality() {
        final String _sql = "SELECT egyptian_foreign FROM cities WHERE id = 1";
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
    public String getIdNumber() {
        final String _sql = "SELECT nat_id_passport_num FROM cities WHERE id = 1";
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
    public String getIssuePlaceId() {
        final String _sql = "SELECT passport_issue_place FROM cities WHERE id = 1";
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
    public String getNationalityId() {
        final String _sql = "SELECT nationality FROM cities WHERE id = 1";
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
    public String getCode() {
        final String _sql = "SELECT student_code FROM cities WHERE id = 1";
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
    public String getName() {
        final String _sql = "SELECT name FROM cities WHERE id = 1";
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
    public String getBirthDate() {
        final String _sql = "SELECT birth_date FROM cities WHERE id = 1";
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
    public String getBirthLocation() {
        final String _sql = "SELECT birth_place FROM cities WHERE id = 1";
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
    public String getGender() {
        final String _sql = "SELECT gender FROM cities WHERE id = 1";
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
    public String getReligion() {
        final String _sql = "SELECT religion FROM cities WHERE id = 1";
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
    public String getLivingPlace() {
        final String _sql = "SELECT living_place FROM cities WHERE id = 1";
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
    public String getAddress() {
        final String _sql = "SELECT address FROM cities WHERE id = 1";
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
    public boolean isFamilyOutside() {
        final String _sql = "SELECT family_outside FROM cities WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor b_query = b_details.query(_statement);
        try {
            final boolean b_result;
            if (b_query.moveToFirst()) {
                b_result = b_query.getInt(0) != 0;
            } else {
                b_result = false;
            }
            return b_result;
        } finally {
            b_query.close();
            _statement.release();
        }
    }

    @Override
    public String getEmail() {
        final String _sql = "SELECT email FROM cities WHERE id = 1";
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
    public String getPhone() {
        final String _sql = "SELECT phone FROM cities WHERE id = 1";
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
    public String getMobile() {
        final String _sql = "SELECT mobile FROM cities WHERE id = 1";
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
    public String getFaculty() {
        final String _sql = "SELECT faculty_year FROM cities WHERE id = 1";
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
    public String getSecondaryType() {
        final String _sql = "SELECT secondary_type FROM cities WHERE id = 1";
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
    public boolean isSecondaryOutside() {
        final String _sql = "SELECT secondary_outside FROM cities WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor b_query = b_details.query(_statement);
        try {
            final boolean b_result;
            if (b_query.moveToFirst()) {
                b_result = b_query.getInt(0) != 0;
            } else {
                b_result = false;
            }
            return b_result;
        } finally {
            b_query.close();
            _statement.release();
        }
    }

    @Override
    public String getSecondaryTotal() {
        final String _sql = "SELECT total FROM cities WHERE id = 1";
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
    public String getPercentage() {
        final String _sql = "SELECT percent FROM cities WHERE id = 1";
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
    public String getLastGrade() {
        final String _sql = "SELECT grade FROM cities WHERE id = 1";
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
    public String getPreviousHousing() {
        final String _sql = "SELECT previous_accommodation FROM cities WHERE id = 1";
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
    public String getHousingType() {
        final String _sql = "SELECT accommodation_type FROM cities WHERE id = 1";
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
    public boolean isNoFood() {
        final String _sql = "SELECT accommodation_no_food FROM cities WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor b_query = b_details.query(_statement);
        try {
            final boolean b_result;
            if (b_query.moveToFirst()) {
                b_result = b_query.getInt(0) != 0;
            } else {
                b_result = false;
            }
            return b_result;
        } finally {
            b_query.close();
            _statement.release();
        }
    }

    @Override
    public CitiesEntity getCitiesRow() {
        final String _sql = "SELECT * FROM cities WHERE id = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor b_query = b_details.query(_statement);
        try {
            final CitiesEntity b_result;
            if (b_query.moveToFirst()) {
                b_result = new CitiesEntity();
                b_result.setId(b_query.getInt(b_query.getColumnIndexOrThrow("id")));
                b_result.setOldNew(b_query.getString(b_query.getColumnIndexOrThrow("old_new")));
                b_result.setEgyptianForeign(b_query.getString(b_query.getColumnIndexOrThrow("egyptian_foreign")));
                b_result.setNatIdPassportNum(b_query.getString(b_query.getColumnIndexOrThrow("nat_id_passport_num")));
                b_result.setPassportIssuePlace(b_query.getString(b_query.getColumnIndexOrThrow("passport_issue_place")));
                b_result.setNationality(b_query.getString(b_query.getColumnIndexOrThrow("nationality")));
                b_result.setStudentCode(b_query.getString(b_query.getColumnIndexOrThrow("student_code")));
                b_result.setName(b_query.getString(b_query.getColumnIndexOrThrow("name")));
                b_result.setBirthDate(b_query.getString(b_query.getColumnIndexOrThrow("birth_date")));
                b_result.setBirthPlace(b_query.getString(b_query.getColumnIndexOrThrow("birth_place")));
                b_result.setGender(b_query.getString(b_query.getColumnIndexOrThrow("gender")));
                b_result.setReligion(b_query.getString(b_query.getColumnIndexOrThrow("religion")));
                b_result.setLivingPlace(b_query.getString(b_query.getColumnIndexOrThrow("living_place")));
                b_result.setAddress(b_query.getString(b_query.getColumnIndexOrThrow("address")));
                b_result.setFamilyOutside(b_query.getInt(b_query.getColumnIndexOrThrow("family_outside")) != 0);
                b_result.setEmail(b_query.getString(b_query.getColumnIndexOrThrow("email")));
                b_result.setPhone(b_query.getString(b_query.getColumnIndexOrThrow("phone")));
                b_result.setMobile(b_query.getString(b_query.getColumnIndexOrThrow("mobile")));
                b_result.setFacultyYear(b_query.getString(b_query.getColumnIndexOrThrow("faculty_year")));
                b_result.setSecondaryType(b_query.getString(b_query.getColumnIndexOrThrow("secondary_type")));
                b_result.setSecondaryOutside(b_query.getInt(b_query.getColumnIndexOrThrow("secondary_outside")) != 0);
                b_result.setTotal(b_query.getString(b_query.getColumnIndexOrThrow("total")));
                b_result.setPercent(b_query.getString(b_query.getColumnIndexOrThrow("percent")));
                b_result.setGrade(b_query.getString(b_query.getColumnIndexOrThrow("grade")));
                b_result.setPreviousAccommodation(b_query.getString(b_query.getColumnIndexOrThrow("previous_accommodation")));
                b_result.setAccommodationType(b_query.getString(b_query.getColumnIndexOrThrow("accommodation_type")));
                b_result.setAccommodationNoFood(b_query.getInt(b_query.getColumnIndexOrThrow("accommodation_no_food")) != 0);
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

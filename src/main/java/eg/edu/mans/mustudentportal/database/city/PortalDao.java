/*
 * Declares the data access contract for one record described by CitiesEntity. insert stores a
 * whole entity and getCitiesRow reads one back. A setter and getter pair exists for each field, so
 * callers can change or read a single value without handling the entity. The comment above each
 * pair gives the column it maps to, which often differs from the method name; for example,
 * getIdNumber maps to nat_id_passport_num. Three flags are booleans, and everything else,
 * including dates, totals and percentages, is a String.
 */
package eg.edu.mans.mustudentportal.database.city;

import eg.edu.mans.mustudentportal.database.entity.CitiesEntity;

public interface PortalDao {
    /**
     * Stores a complete entity in one call; the per-field setters below change single values
     * afterwards.
     */
    long insert(CitiesEntity cities);

    /**
     * Takes no key, so the caller cannot choose which row comes back; that choice belongs to the
     * implementation.
     */
    CitiesEntity getCitiesRow();

    // old_new
    void setStudentType(String studentType);

    String getStudentType();

    // egyptian_foreign
    void setNationality(String nationality);

    String getNationality();

    // nat_id_passport_num
    void setIdNumber(String idNumber);

    String getIdNumber();

    // passport_issue_place
    void setIssuePlaceId(String issuePlaceId);

    String getIssuePlaceId();

    // nationality
    void setNationalityId(String nationalityId);

    String getNationalityId();

    // student_code
    void setCode(String code);

    String getCode();

    // name
    void setName(String name);

    String getName();

    // birth_date
    void setBirthDate(String birthDate);

    String getBirthDate();

    // birth_place
    void setBirthLocation(String birthLocation);

    String getBirthLocation();

    // gender
    void setGender(String gender);

    String getGender();

    // religion
    void setReligion(String religion);

    String getReligion();

    // living_place
    void setLivingPlace(String livingPlace);

    String getLivingPlace();

    // address
    void setAddress(String address);

    String getAddress();

    // family_outside
    void setFamilyOutside(boolean familyOutside);

    boolean isFamilyOutside();

    // email
    void setEmail(String email);

    String getEmail();

    // phone
    void setPhone(String phone);

    String getPhone();

    // mobile
    void setMobile(String mobile);

    String getMobile();

    // faculty_year
    void setFaculty(String faculty);

    String getFaculty();

    // secondary_type
    void setSecondaryType(String secondaryType);

    String getSecondaryType();

    // secondary_outside
    void setSecondaryOutside(boolean secondaryOutside);

    boolean isSecondaryOutside();

    // total
    void setSecondaryTotal(String secondaryTotal);

    /**
     * Total and percentage are kept as strings, so comparing or summing them needs parsing first;
     * as text, "9.5" sorts after "10".
     */
    String getSecondaryTotal();

    // percent
    void setPercentage(String percentage);

    String getPercentage();

    // grade
    void setLastGrade(String lastGrade);

    String getLastGrade();

    // previous_accommodation
    void setPreviousHousing(String previousHousing);

    String getPreviousHousing();

    // accommodation_type
    void setHousingType(String housingType);

    String getHousingType();

    // accommodation_no_food
    void setNoFood(boolean noFood);

    boolean isNoFood();
}

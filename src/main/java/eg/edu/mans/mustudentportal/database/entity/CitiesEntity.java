/*
 * Plain data holder for one housing-application record: a public no-argument constructor plus a
 * getter and setter for each field, with no validation, conversion or derived values. Whatever a
 * setter receives is exactly what the matching getter returns. Text answers, including the
 * numeric-looking total and percent, are kept as strings, and yes/no answers are kept as booleans.
 * Code that reads or writes the table fills an instance field by field through the setters.
 */
package eg.edu.mans.mustudentportal.database.entity;

/**
 * Row of the cities table (single row, id 1): the student's housing application form.
 */
public class CitiesEntity {
    /**
     * Row key; it stays 0 until setId is called, since nothing in this class assigns it.
     */
    private int id;
    /**
     * String fields start as null, so anyone reading a freshly built object must expect null for
     * any answer that was never set.
     */
    private String oldNew;
    private String egyptianForeign;
    private String natIdPassportNum;
    private String passportIssuePlace;
    private String nationality;
    private String studentCode;
    private String name;
    private String birthDate;
    private String birthPlace;
    private String gender;
    private String religion;
    private String livingPlace;
    private String address;
    /**
     * Boolean fields start as false, so an unset flag cannot be told apart from an explicit no.
     */
    private boolean familyOutside;
    private String email;
    private String phone;
    private String mobile;
    private String facultyYear;
    private String secondaryType;
    private boolean secondaryOutside;
    /**
     * Held as text, not as a number: no parsing or range check happens here, so a value such as
     * "410.5" or an empty string is stored and returned unchanged, and any arithmetic must parse
     * it first.
     */
    private String total;
    /**
     * Also kept as a string and not computed from total, so the two can disagree if callers set
     * them separately.
     */
    private String percent;
    private String grade;
    private String previousAccommodation;
    private String accommodationType;
    /**
     * The third boolean flag; like the other booleans it is read through an is-prefixed getter.
     */
    private boolean accommodationNoFood;

    /**
     * The no-argument constructor leaves every field at its default, so a loader can create the
     * object first and then fill it through the setters.
     */
    public CitiesEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOldNew() {
        return oldNew;
    }

    public void setOldNew(String oldNew) {
        this.oldNew = oldNew;
    }

    public String getEgyptianForeign() {
        return egyptianForeign;
    }

    public void setEgyptianForeign(String egyptianForeign) {
        this.egyptianForeign = egyptianForeign;
    }

    public String getNatIdPassportNum() {
        return natIdPassportNum;
    }

    public void setNatIdPassportNum(String natIdPassportNum) {
        this.natIdPassportNum = natIdPassportNum;
    }

    public String getPassportIssuePlace() {
        return passportIssuePlace;
    }

    public void setPassportIssuePlace(String passportIssuePlace) {
        this.passportIssuePlace = passportIssuePlace;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getStudentCode() {
        return studentCode;
    }

    public void setStudentCode(String studentCode) {
        this.studentCode = studentCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getLivingPlace() {
        return livingPlace;
    }

    public void setLivingPlace(String livingPlace) {
        this.livingPlace = livingPlace;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Boolean getters use the is prefix of JavaBeans naming, while their setters keep the set
     * prefix.
     */
    public boolean isFamilyOutside() {
        return familyOutside;
    }

    public void setFamilyOutside(boolean familyOutside) {
        this.familyOutside = familyOutside;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFacultyYear() {
        return facultyYear;
    }

    public void setFacultyYear(String facultyYear) {
        this.facultyYear = facultyYear;
    }

    public String getSecondaryType() {
        return secondaryType;
    }

    public void setSecondaryType(String secondaryType) {
        this.secondaryType = secondaryType;
    }

    public boolean isSecondaryOutside() {
        return secondaryOutside;
    }

    public void setSecondaryOutside(boolean secondaryOutside) {
        this.secondaryOutside = secondaryOutside;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getPreviousAccommodation() {
        return previousAccommodation;
    }

    public void setPreviousAccommodation(String previousAccommodation) {
        this.previousAccommodation = previousAccommodation;
    }

    public String getAccommodationType() {
        return accommodationType;
    }

    public void setAccommodationType(String accommodationType) {
        this.accommodationType = accommodationType;
    }

    public boolean isAccommodationNoFood() {
        return accommodationNoFood;
    }

    /**
     * Like every setter here, this one stores the value as given, with no check and no side
     * effect.
     */
    public void setAccommodationNoFood(boolean accommodationNoFood) {
        this.accommodationNoFood = accommodationNoFood;
    }
}

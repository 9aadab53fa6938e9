/*
 * Plain holder for one user record: a no-argument constructor and getter and setter pairs that
 * store and return each value unchanged, with no validation or derived fields. Every field except
 * id is a string, so identifiers, year and status all arrive and leave as text. Any numeric or
 * enumerated meaning is left to the callers.
 */
package eg.edu.mans.mustudentportal.database.entity;

/**
 * Row of the user table (single row, id 1).
 */
public class UserRow {
    /**
     * Stays 0 until setId is called.
     */
    private int id;
    private String uuid;
    private String scopeUuid;
    private String userName;
    private String userImagePath;
    /**
     * Text, not a number; no parsing or range check is done here.
     */
    private String year;
    private String scopeName;
    /**
     * un and pw are stored and returned verbatim, with no transformation applied in this class.
     */
    private String un;
    private String pw;
    /**
     * userId is a string field separate from id and uuid; none of them is derived from another, so
     * each must be set on its own.
     */
    private String userId;
    private String userProgram;
    private String facultyId;
    /**
     * Like the other strings, this is null until it is set.
     */
    private String userStatus;

    public UserRow() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getScopeUuid() {
        return scopeUuid;
    }

    public void setScopeUuid(String scopeUuid) {
        this.scopeUuid = scopeUuid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImagePath() {
        return userImagePath;
    }

    public void setUserImagePath(String userImagePath) {
        this.userImagePath = userImagePath;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getScopeName() {
        return scopeName;
    }

    public void setScopeName(String scopeName) {
        this.scopeName = scopeName;
    }

    public String getUn() {
        return un;
    }

    public void setUn(String un) {
        this.un = un;
    }

    public String getPw() {
        return pw;
    }

    public void setPw(String pw) {
        this.pw = pw;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserProgram() {
        return userProgram;
    }

    public void setUserProgram(String userProgram) {
        this.userProgram = userProgram;
    }

    public String getFacultyId() {
        return facultyId;
    }

    public void setFacultyId(String facultyId) {
        this.facultyId = facultyId;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }
}

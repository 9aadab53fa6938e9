/*
 * Declares storage for one user row. insert saves a whole UserRow, and each per-column setter,
 * with its getter where one is declared, writes or reads a single field. UserDaoImpl applies all
 * of these to the row with id 1. Every value, including the year and the ids, travels as a String.
 */
package eg.edu.mans.mustudentportal.database.city;

import eg.edu.mans.mustudentportal.database.entity.UserRow;

public interface UserDao {

    /**
     * UserDaoImpl returns the new row id, or -1 when INSERT OR IGNORE skips the row.
     */
    long insert(UserRow user);

    // ==================== USER DETAILS ====================
    
    // User UUID
    void setUuid(String setUuid);

    String getUuid();

    // Scope UUID
    void setScopeUuid(String setScopeUuid);

    // User name
    void setUserName(String setUserName);

    String getUserName();

    // User image path
    void setUserImagePath(String setImagePath);

    String getUserImagePath();

    // Year
    void setYear(String setYear);

    // Scope name
    void setScopeName(String setScopeName);

    // Username
    void setUn(String setUn);

    String getUn();

    // Password
    void setPw(String setPw);

    String getPw();

    // User ID
    void setUserId(String setUserId);

    String getUserId();

    // User program
    void setUserProgram(String setUserProgram);

    // Faculty ID
    void setFacultyId(String setFacultyId);

    String getFacultyId();

    // User status
    void setUserStatus(String setUserStatus);

    String getUserStatus();
}

/*
 * Holds a status string and a studentID, both returned as stored.
 */
package eg.edu.mans.mustudentportal.model.gson;

public class SaveInboxStatusChange {
    private String status, studentID;

    public String getStatus() {
        return status;
    }

    public String getStudentID() {
        return studentID;
    }
}

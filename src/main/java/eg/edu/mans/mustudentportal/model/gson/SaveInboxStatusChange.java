package eg.edu.mans.mustudentportal.model.gson;

public class SaveInboxStatusChange {
    private String status, studentID;

    public String getStatus() {
        return status;
    }

    /**
     * Named getID, but it returns studentID.
     */
    public String getID() {
        return studentID;
    }
}

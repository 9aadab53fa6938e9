/*
 * Carries a success flag and a message string; with no setters or constructor, unset fields read
 * as false and null.
 */
package eg.edu.mans.mustudentportal.model.gson.hospitals;

public class SaveVisitResponse {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

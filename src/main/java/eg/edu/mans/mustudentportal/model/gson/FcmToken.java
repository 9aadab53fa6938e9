/*
 * Holds a reply with an int Success, unlike the String Success of other models, and a String
 * status.
 */
package eg.edu.mans.mustudentportal.model.gson;

@SuppressWarnings("unused")
public class FcmToken {
    private int Success;
    private String status;

    public String getStatus() {
        return status;
    }

    public int getSuccess() {
        return Success;
    }
}

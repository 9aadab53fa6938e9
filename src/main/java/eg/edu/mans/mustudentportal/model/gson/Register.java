/*
 * Holds a registration reply: an int success code, and a message converted through
 * PortalViewUtils.toSpanned to its string form on each read.
 */
package eg.edu.mans.mustudentportal.model.gson;

import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

public class Register {
    private String Message;

    private int Success;

    public int getSuccess() {
        return Success;
    }

    public String getMessage() {
        return PortalViewUtils.toSpanned(Message).toString();
    }
}

/*
 * A reply holding only a hasError flag and errMsg; hasError reads false unless set.
 */
package eg.edu.mans.mustudentportal.model.gson.cities;

public class SendData {
    private boolean hasError;
    private String errMsg;

    public boolean isHasError() {
        return hasError;
    }

    public String getErrMsg() {
        return errMsg;
    }

}

/*
 * Holds basic student data as eleven String fields. Each field has its own getter, which returns
 * it unchanged with no conversion or null handling.
 */
package eg.edu.mans.mustudentportal.model.gson;

public class BasicDataCredit {

    /**
     * loginStatus sits beside the profile fields, so one object carries both; no getter checks it
     * before returning the others.
     */
    private String Name, NID, Mobile, Tel, addr, MilitaryNum, MilitaryDate, MilitaryCode, MilitaryStatus, email, loginStatus;

    public String getLoginStatus() {
        return loginStatus;
    }

    public String getMilitaryNum() {
        return MilitaryNum;
    }

    public String getMilitaryDate() {
        return MilitaryDate;
    }

    public String getMilitaryCode() {
        return MilitaryCode;
    }

    public String getTel() {
        return Tel;
    }

    public String getName() {
        return Name;
    }

    public String getMobile() {
        return Mobile;
    }

    public String getMilitaryStatus() {
        return MilitaryStatus;
    }

    public String getNID() {
        return NID;
    }

    public String getEmail() {
        return email;
    }

    public String getAddr() {
        return addr;
    }
}

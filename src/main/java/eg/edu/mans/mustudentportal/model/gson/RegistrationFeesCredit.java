/*
 * Holds credit fee data for one academic year and semester: a login status and a list of
 * FeeType/Value pairs.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;

public class RegistrationFeesCredit {
    private String loginStatus, AcadYear, Semester;
    private ArrayList<Data> data;

    public String getLoginStatus() { return loginStatus; }

    public String getSemester() { return Semester; }

    public String getAcadYear() { return AcadYear; }

    public ArrayList<Data> getData() { return data; }

    public class Data {
        private String FeeType, Value;

        public String getFeeType() { return FeeType; }

        /**
         * Strips every hyphen from Value, so "-1500" becomes "1500". A null Value throws.
         */
        public String getValue() { return Value.replaceAll("-", ""); }
    }

}

/*
 * Holds a program's course list with a login status and a level string. Each Data row carries a
 * course code, name, hours and type, plus an int pass value.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;

public class ProgramCourses {
    private String loginStatus, level;
    private ArrayList<Data> data;

    public String getLoginStatus() { return loginStatus; }

    /**
     * Returns only the second-to-last character of level, so "ab3c" gives "3". A null level, or
     * one shorter than two characters, throws.
     */
    public String getLevel() { return String.valueOf(level.charAt(level.length() - 2)); }

    public ArrayList<Data> getData() { return data; }

    public class Data {
        private int pass;
        private String crsCode, crsName, crsHr, crsType;

        public String getCrsCode() { return crsCode; }

        public String getCrsName() { return crsName; }

        public String getCrsHr() { return crsHr; }

        public String getCrsType() { return crsType; }

        public int getPass() { return pass; }

    }

}

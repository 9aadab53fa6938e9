/*
 * Holds one credit timetable entry: login status, day id and name, LecFrom and LecTo, lecture type
 * and place.
 */
package eg.edu.mans.mustudentportal.model.gson;

public class StudyTimetableCredit {
    private String loginStatus, dayID, dayNam, f12, LecFrom, LecTo, lecType, place;

    public String getLoginStatus() { return loginStatus; }

    public String getDayID() { return dayID; }

    public String getDayNam() { return dayNam; }

    /**
     * The course name is read from the field f12.
     */
    public String getCourseName() { return f12; }

    public String getLecType() { return lecType; }

    public String getPlace() { return place; }

    public String getLecFrom() { return LecFrom; }

    public String getLecTo() { return LecTo; }

}

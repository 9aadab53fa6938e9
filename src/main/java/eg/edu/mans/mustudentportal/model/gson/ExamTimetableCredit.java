/*
 * Holds one exam entry as eight String fields, each returned unchanged by its getter. Unlike the
 * list-based timetable models, one object carries a single entry plus a login status.
 */
package eg.edu.mans.mustudentportal.model.gson;

public class ExamTimetableCredit {

    private String examDate, examFrom, examTo, examPlace, seat, f12, f13, loginStatus;

    public String getLoginStatus() {
        return loginStatus;
    }

    public String getExamDate() {
        return examDate;
    }

    public String getF13() {
        return f13;
    }

    public String getF12() {
        return f12;
    }

    public String getExamFrom() {
        return examFrom;
    }

    public String getExamTo() {
        return examTo;
    }

    public String getExamPlace() {
        return examPlace;
    }

    public String getSeat() {
        return seat;
    }
}

/*
 * Holds an exam timetable reply: success flag, message, seat number, committee name and number,
 * plus a list of courses, each with a name, exam date and time, all as Strings.
 */
package eg.edu.mans.mustudentportal.model.gson;

import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

import java.util.ArrayList;

public class ExamTimetableAcademic {

    private String Success, Message, SeatNum, CommitteeName, CommitteeNum;
    private ArrayList<Courses> Courses;

    public String getSuccess() {
        return Success;
    }

    /**
     * Message is the only value passed through PortalViewUtils.toSpanned before return; the others
     * are raw.
     */
    public String getMessage() {
        return PortalViewUtils.toSpanned(Message).toString();
    }

    public String getSeatNum() {
        return SeatNum;
    }

    public String getCommitteeName() {
        return CommitteeName;
    }

    public String getCommitteeNum() {
        return CommitteeNum;
    }

    public ArrayList<ExamTimetableAcademic.Courses> getCourses() {
        return Courses;
    }

    public class Courses {
        private String CourseName, ExamDate, ExamTime;

        public String getCourseName() {
            return CourseName;
        }

        public String getExamDate() {
            return ExamDate;
        }

        public String getExamTime() {
            return ExamTime;
        }
    }
}

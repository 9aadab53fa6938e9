/*
 * Holds one year's result: scope, year, the year's total, grade and percentage, a show flag, and a
 * list of per-course rows in the inner Courses class. Every getter returns its field as stored
 * except getMessage, which converts the message first.
 */
package eg.edu.mans.mustudentportal.model.gson;

import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

import java.util.ArrayList;

public class LatestResult {
    private ArrayList<Courses> Courses;
    private String Message, ScopeName, Year, YearTotal, YearGrade, YearPercentage, ShowResult;

    public String getShowResult() { return ShowResult; }

    /**
     * Runs the raw Message through PortalViewUtils.toSpanned and returns the string form of that
     * result, not the raw field.
     */
    public String getMessage() {
        return PortalViewUtils.toSpanned(Message).toString();
    }

    public String getScopeName() { return ScopeName; }

    public String getYear() { return Year; }

    public String getYearTotal() { return YearTotal; }

    public String getYearGrade() { return YearGrade; }

    public String getYearPercentage() { return YearPercentage; }

    public ArrayList<Courses> getCourses() { return Courses; }

    public class Courses {
        private String CourseName, CourseGradeName, CousrseSuccessFlag, CourseTotal;

        public String getCourseName() { return CourseName; }

        public String getCousrseSuccessFlag() { return CousrseSuccessFlag; }

        public String getCourseGradeName() { return CourseGradeName; }

        public String getCourseTotal() { return CourseTotal; }

    }

}

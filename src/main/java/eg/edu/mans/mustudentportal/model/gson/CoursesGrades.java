/*
 * Holds one semester's grade summary: GPA and credit-hour totals, login status, semester and
 * academic year, plus a list of per-course rows. Getters return fields unchanged, including the
 * list itself, so callers share the stored list.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;

public class CoursesGrades {

    /**
     * GPA and hour values are Strings; any comparison or sum needs parsing first.
     */
    private String SemGPA, AcuGPA, RegHrs, EarnedHrs, loginStatus, semester, acadYear;
    private ArrayList<Data> data;

    public String getLoginStatus() {
        return loginStatus;
    }

    public String getSemester() {
        return semester;
    }

    public String getAcadYear() {
        return acadYear;
    }

    public String getSemGPA() {
        return SemGPA;
    }

    public String getAcuGPA() {
        return AcuGPA;
    }

    public String getRegHrs() {
        return RegHrs;
    }

    public String getEarnedHrs() {
        return EarnedHrs;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    /**
     * Data is an inner, not static, class, so each course row holds a reference to an enclosing
     * CoursesGrades.
     */
    public class Data {
        private String crsCode, crsName, crshrs, crGrade, crDegree;

        public String getCrsCode() {
            return crsCode;
        }

        public String getCrsName() {
            return crsName;
        }

        public String getCrshrs() {
            return crshrs;
        }

        public String getCrGrade() {
            return crGrade;
        }

        public String getCrDegree() {
            return crDegree;
        }
    }
}

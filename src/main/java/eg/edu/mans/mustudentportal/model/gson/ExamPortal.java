/*
 * Holds a list of course entries, each with an ID, name, submission and download markers,
 * uploaded-answer details and a String-to-String exam map.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamPortal {

    private ArrayList<courses> courses;

    public ArrayList<ExamPortal.courses> getCourses() {
        return courses;
    }

    /**
     * courses is a non-static inner class, so each entry is tied to an enclosing ExamPortal.
     */
    public class courses {
        private String _id, course_name, submit_flag, download_date, answer_date, answer_name, answer_size;
        private HashMap<String, String> exam;

        public String getCourseID() {
            return _id;
        }

        public String getCourseName() {
            return course_name;
        }

        /**
         * getSubmitFlag and getDownloadDate return "" in place of null, so callers can compare
         * without a null check. getCourseID, getCourseName and the answer getters return null as
         * is.
         */
        public String getSubmitFlag() {
            if(submit_flag != null)
                return submit_flag;
            else
                return "";
        }

        public String getDownloadDate() {
            if(download_date != null)
                return download_date;
            else
                return "";
        }

        public String getUploadDate() {
            return answer_date;
        }

        public String getAnswerName() {
            return answer_name;
        }

        public String getAnswerSize() {
            return answer_size;
        }

        /**
         * The raw HashMap return type means values come back as Object and must be cast to String.
         */
        public HashMap getExamDetails() {
            return exam;
        }
    }
}

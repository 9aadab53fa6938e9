/*
 * Has the same shape as ExamPortal but without a course ID: a list of course entries with a name,
 * an exam map, flags and answer details.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamTimetablePortal {

    private ArrayList<courses> courses;

    public ArrayList<ExamTimetablePortal.courses> getCourses() {
        return courses;
    }

    public class courses {
        private String course_name, submit_flag, download_date, answer_date, answer_name, answer_size;
        private HashMap<String, String> exam;

        public String getCourseName() {
            return course_name;
        }

        /**
         * The raw HashMap return type hands values back as Object.
         */
        public HashMap getExamDetails() {
            return exam;
        }

        /**
         * Returns "" when submit_flag is null, and getDownloadDate does the same for
         * download_date. The upload date and answer getters return null unchanged.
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

    }
}

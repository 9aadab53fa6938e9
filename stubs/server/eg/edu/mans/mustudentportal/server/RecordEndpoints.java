package eg.edu.mans.mustudentportal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Server replacement for the university's servers: the student record screens - basic data, study timetable,
 * fees, program progress, previous years' results, credit grades and the exam timetable.
 *
 * Records (data.json "records"): {"academic": {uuid: R}, "credit": {id: R}}, R holding what the student has:
 *   academic: personal, contact, guardian, prevQualification (one object each, the app's field names; the names
 *             come from "students"), schedules [{ScopeName, SemesterName, Rows}], fees [{ScopeName, Year,
 *             MessageFees, Paid, Required}], years [{ScopeName, Year, ShowResult, YearGrade, YearTotal,
 *             YearPercentage, Message, Courses}];
 *   credit:   personal (NID, Mobile, Tel, addr, email, Military*; Name comes from "students"), timetable [{dayID,
 *             dayNam, f12, lecType, place, LecFrom, LecTo}], fees [{Semester, AcadYear, data [{FeeType, Value}]}],
 *             progress [{level, data [{crsCode, crsName, crsHr, crsType, pass}]}], grades [{semester, acadYear,
 *             SemGPA, AcuGPA, RegHrs, EarnedHrs, data [{crsCode, crsName, crshrs, crGrade, crDegree}]}].
 * The exam timetable comes from ExamEndpoints' "online_exams". Academic calls are checked against the UUID sent,
 * credit calls and grades against un, pw and id.
 */
class RecordEndpoints {

    static void register(PortalServer s) {
        s.route("/MobileService", "fn", "GetStudentPersonalData", req -> academic(s, req, "personal"));
        s.route("/MobileService", "fn", "GetCourseSchedule", req -> academic(s, req, "schedules"));
        s.route("/MobileService", "fn", "GetFeesData", req -> academic(s, req, "fees"));
        for (String index : new String[]{"stuPersonalData", "stuStudyTimeTable", "stuFees", "stuProgress"}) {
            s.route("/credit/mobileApp", "index", index, req -> credit(s, req, index));
        }
        s.route("/webservice/courses_grades", req -> grades(s, req));
        s.route("/webservice/exams_timetable", req -> examTimetable(s, req));
    }

    /** The records of the student of this type whose key field has the value and, if un is given, whose
     * username and password match; null otherwise. Called inside synchronized (s). */
    private static JsonObject records(PortalServer s, String type, String key, String value, String un, String pw) {
        JsonObject student = StartEndpoints.student(s, type, key, value);
        if (student == null || (un != null && !(student.get("username").getAsString().equals(un)
                && student.get("password").getAsString().equals(pw)))) {
            return null;
        }
        JsonObject records = s.data().getAsJsonObject("records").getAsJsonObject(type).getAsJsonObject(value);
        records = records == null ? new JsonObject() : records.deepCopy();
        records.add("student", student);
        return records;
    }

    private static JsonArray list(JsonObject records, String name) {
        return records.has(name) ? records.getAsJsonArray(name) : new JsonArray();
    }

    private static String bilingual(JsonObject student, String field) {
        JsonObject names = student.getAsJsonObject(field);
        return names.get("arabic").getAsString() + "|" + names.get("english").getAsString();
    }

    /** {Success, Message, ...}: "0" with a message for an unknown UUID. */
    private static Reply academic(PortalServer s, Req req, String part) {
        synchronized (s) {
            JsonObject records = records(s, "academic", "uuid", req.param("UUID"), null, null);
            JsonObject answer = new JsonObject();
            answer.addProperty("Success", records == null ? "0" : "1");
            answer.addProperty("Message", records == null ? "Unknown student." : "");
            if (records == null) {
                return Reply.json(answer);
            }
            if (part.equals("personal")) {
                JsonObject personal = records.getAsJsonObject("personal");
                JsonObject names = records.getAsJsonObject("student").getAsJsonObject("names");
                personal.add("ArabicName", names.get("arabic"));
                personal.add("EnglishName", names.get("english"));
                String[][] sections = {{"PersonalData", "personal"}, {"ContactData", "contact"},
                        {"GuardianData", "guardian"}, {"PrevQualificationData", "prevQualification"}};
                for (String[] section : sections) {
                    JsonArray one = new JsonArray();
                    one.add(records.getAsJsonObject(section[1]));
                    answer.add(section[0], one);
                }
            } else {
                answer.add(part.equals("fees") ? "FeesData" : "CoursesSchedules", list(records, part));
            }
            return Reply.json(answer);
        }
    }

    /** An array whose first item is the status record ({"loginStatus": "OK"}), then the data items;
     * a wrong un/pw/id gets the status record alone with "FAIL". */
    private static Reply credit(PortalServer s, Req req, String index) {
        synchronized (s) {
            JsonObject records = records(s, "credit", "id", req.param("id"), String.valueOf(req.param("un")), req.param("pw"));
            JsonArray answer = new JsonArray();
            JsonObject status = new JsonObject();
            status.addProperty("loginStatus", records == null ? "FAIL" : "OK");
            status.addProperty("index", index);
            answer.add(status);
            if (records == null) {
                return Reply.json(answer);
            }
            if (index.equals("stuPersonalData")) {
                JsonObject personal = records.getAsJsonObject("personal");
                personal.addProperty("Name", bilingual(records.getAsJsonObject("student"), "names"));
                personal.addProperty("loginStatus", "OK");
                answer.add(personal);
            } else {
                answer.addAll(list(records, index.equals("stuStudyTimeTable") ? "timetable"
                        : index.equals("stuFees") ? "fees" : "progress"));
            }
            return Reply.json(answer);
        }
    }

    /** StudyType 1: an academic student's previous years {Years} (no Years when un/pw/UUID are wrong);
     * StudyType 2: a credit student's grades as a status-first array, every text "arabic|english". */
    private static Reply grades(PortalServer s, Req req) {
        synchronized (s) {
            boolean academic = "1".equals(req.param("StudyType"));
            JsonObject records = records(s, academic ? "academic" : "credit", academic ? "uuid" : "id",
                    req.param("id"), String.valueOf(req.param("un")), req.param("pw"));
            if (academic) {
                JsonObject answer = new JsonObject();
                answer.add("Years", records == null ? JsonNull.INSTANCE : list(records, "years"));
                return Reply.json(answer);
            }
            JsonArray answer = new JsonArray();
            JsonObject status = new JsonObject();
            status.addProperty("loginStatus", records == null ? "FAIL" : "OK");
            answer.add(status);
            if (records != null) {
                for (JsonElement e : list(records, "grades")) {
                    JsonObject semester = bothHalves(e.getAsJsonObject());
                    JsonArray courses = new JsonArray();
                    for (JsonElement c : semester.getAsJsonArray("data")) {
                        courses.add(bothHalves(c.getAsJsonObject()));
                    }
                    semester.add("data", courses);
                    answer.add(semester);
                }
            }
            return Reply.json(answer);
        }
    }

    /** The texts the grades screen shows by language; those without an Arabic and an English half ("MTH101",
     * "3") carry the same text as both. */
    private static final List<String> SPLIT = Arrays.asList("semester", "acadYear", "crsCode", "crsName", "crshrs", "crGrade");

    private static JsonObject bothHalves(JsonObject item) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> field : item.entrySet()) {
            String text = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : null;
            if (text != null && !text.contains("|") && SPLIT.contains(field.getKey())) {
                copy.addProperty(field.getKey(), text + "|" + text);
            } else {
                copy.add(field.getKey(), field.getValue());
            }
        }
        return copy;
    }

    /** {courses: [...]}: the student's online exams ("online_exams", ExamEndpoints' records) with what the student
     * has done in each (submit_flag "2" and the answer once uploaded), for id + StudyType "a" (UUID) or "c" (credit
     * id); an unknown student gets 404. */
    private static Reply examTimetable(PortalServer s, Req req) {
        synchronized (s) {
            String type = "a".equals(req.param("StudyType")) ? "academic" : "c".equals(req.param("StudyType")) ? "credit" : null;
            String id = req.param("id");
            if (type == null || StartEndpoints.student(s, type, type.equals("academic") ? "uuid" : "id", id) == null) {
                return Reply.text("Unknown student", "text/plain").status(404);
            }
            JsonObject exams = s.data().getAsJsonObject("online_exams");
            JsonObject done = exams.getAsJsonObject("submissions").getAsJsonObject(type + ":" + id);
            JsonArray courses = new JsonArray();
            for (JsonElement e : list(exams.getAsJsonObject(type), id)) {
                JsonObject course = e.getAsJsonObject().deepCopy();
                String rowId = course.get("_id").getAsString();
                JsonObject state = done != null && done.has(rowId) ? done.getAsJsonObject(rowId) : new JsonObject();
                boolean answered = state.has("answer_name");
                course.addProperty("submit_flag", answered ? "2" : state.has("download_date") ? "1" : "0");
                for (String field : new String[]{"download_date", "answer_name", "answer_size", "answer_date"}) {
                    course.addProperty(field, state.has(field) ? state.get(field).getAsString() : "");
                }
                courses.add(course);
            }
            JsonObject answer = new JsonObject();
            answer.add("courses", courses);
            return Reply.json(answer);
        }
    }
}

package eg.edu.mans.mustudentportal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Server replacement for the university's servers: the online exams of portal.example/webservice -
 * current_exams, download_exam and upload_answer.
 *
 * Records (data.json "online_exams"):
 *   academic {uuid: [C]}, credit {id: [C]}: each student's current courses, C = {_id, course_name "ar|en",
 *     exam {_id, start_date, start_time, end_time, end_date, file_name}};
 *   submissions {"academic:uuid" | "credit:id": {course _id: {download_date, answer_name, answer_size,
 *     answer_date, answer_file (Base64 of the stored answer)}}}, filled by download_exam and upload_answer.
 * Requests carry id + StudyType ("a" with the UUID, "c" with the credit id); download and upload also row_id
 * (course _id) and exam_id. An unknown student or exam gets 404 (upload: with a {"msg"} body).
 */
class ExamEndpoints {

    private static final String UNKNOWN = "لم يتم العثور على الامتحان|The exam was not found.";

    static void register(PortalServer s) {
        s.route("/webservice/current_exams", req -> currentExams(s, req));
        s.route("/webservice/download_exam", req -> downloadExam(s, req));
        s.route("/webservice/upload_answer", req -> uploadAnswer(s, req));
    }

    /** "academic:uuid" / "credit:id" of a known student, null otherwise. Called inside synchronized (s). */
    private static String studentKey(PortalServer s, Req req) {
        String type = "a".equals(req.param("StudyType")) ? "academic" : "c".equals(req.param("StudyType")) ? "credit" : null;
        String id = req.param("id");
        if (type == null || id == null || StartEndpoints.student(s, type, type.equals("academic") ? "uuid" : "id", id) == null) {
            return null;
        }
        return type + ":" + id;
    }

    private static JsonArray courses(PortalServer s, String key) {
        String[] parts = key.split(":", 2);
        JsonObject ofType = s.data().getAsJsonObject("online_exams").getAsJsonObject(parts[0]);
        return ofType.has(parts[1]) ? ofType.getAsJsonArray(parts[1]) : new JsonArray();
    }

    /** The student's course with this _id whose exam has this _id; null if none. */
    private static JsonObject course(PortalServer s, String key, String rowId, String examId) {
        for (JsonElement e : courses(s, key)) {
            JsonObject course = e.getAsJsonObject();
            if (course.get("_id").getAsString().equals(rowId)
                    && course.getAsJsonObject("exam").get("_id").getAsString().equals(examId)) {
                return course;
            }
        }
        return null;
    }

    /** The student's stored state of a course, created empty when asked to. */
    private static JsonObject submission(PortalServer s, String key, String rowId, boolean create) {
        JsonObject all = s.data().getAsJsonObject("online_exams").getAsJsonObject("submissions");
        if (!all.has(key)) {
            if (!create) {
                return null;
            }
            all.add(key, new JsonObject());
        }
        JsonObject ofStudent = all.getAsJsonObject(key);
        if (!ofStudent.has(rowId) && create) {
            JsonObject fresh = new JsonObject();
            fresh.addProperty("download_date", "");
            ofStudent.add(rowId, fresh);
        }
        return ofStudent.has(rowId) ? ofStudent.getAsJsonObject(rowId) : null;
    }

    private static String now() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH).format(new Date());
    }

    /** {courses: [{_id, course_name, submit_flag ("0" new, "1" downloaded, "2" answered), download_date,
     * answer_name, answer_size, answer_date, exam}]}. */
    private static Reply currentExams(PortalServer s, Req req) {
        synchronized (s) {
            String key = studentKey(s, req);
            if (key == null) {
                return Reply.text("Unknown student", "text/plain").status(404);
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : courses(s, key)) {
                JsonObject course = e.getAsJsonObject().deepCopy();
                JsonObject state = submission(s, key, course.get("_id").getAsString(), false);
                boolean answered = state != null && state.has("answer_name");
                course.addProperty("submit_flag", answered ? "2" : state != null ? "1" : "0");
                course.addProperty("download_date", state == null ? "" : state.get("download_date").getAsString());
                for (String field : new String[]{"answer_name", "answer_size", "answer_date"}) {
                    course.addProperty(field, answered ? state.get(field).getAsString() : "");
                }
                list.add(course);
            }
            JsonObject answer = new JsonObject();
            answer.add("courses", list);
            return Reply.json(answer);
        }
    }

    /** The exam as a PDF, with Content-Disposition naming its file; the download date is stored. */
    private static Reply downloadExam(PortalServer s, Req req) {
        synchronized (s) {
            String key = studentKey(s, req);
            JsonObject course = key == null ? null : course(s, key, req.param("row_id"), req.param("exam_id"));
            if (course == null) {
                return Reply.text("Unknown student or exam", "text/plain").status(404);
            }
            JsonObject state = submission(s, key, req.param("row_id"), true);
            if (state.get("download_date").getAsString().isEmpty()) {
                state.addProperty("download_date", now());
            }
            JsonObject exam = course.getAsJsonObject("exam");
            String title = course.get("course_name").getAsString().split("\\|")[1];
            return Reply.bytes(pdf(title + " - online exam", "From " + exam.get("start_date").getAsString() + " "
                            + exam.get("start_time").getAsString() + " to " + exam.get("end_date").getAsString() + " "
                            + exam.get("end_time").getAsString()), "application/pdf")
                    .header("Content-Disposition", "attachment; filename=\"" + exam.get("file_name").getAsString() + "\"");
        }
    }

    /** Stores the fileAnswer part for the student and course; {"msg": "ar|en"}. */
    private static Reply uploadAnswer(PortalServer s, Req req) {
        synchronized (s) {
            String key = studentKey(s, req);
            JsonObject course = key == null ? null : course(s, key, req.param("row_id"), req.param("exam_id"));
            byte[] file = req.files.get("fileAnswer");
            JsonObject answer = new JsonObject();
            if (course == null || file == null || file.length == 0) {
                answer.addProperty("msg", course == null ? UNKNOWN : "لم يصل ملف الإجابة|The answer file did not arrive.");
                return Reply.json(answer).status(course == null ? 404 : 400);
            }
            JsonObject state = submission(s, key, req.param("row_id"), true);
            state.addProperty("answer_name", req.fileNames.get("fileAnswer"));
            state.addProperty("answer_size", size(file.length));
            state.addProperty("answer_date", now());
            state.addProperty("answer_file", Base64.getEncoder().encodeToString(file));
            answer.addProperty("msg", "تم رفع الإجابة بنجاح|The answer was uploaded successfully.");
            return Reply.json(answer);
        }
    }

    private static String size(int bytes) {
        return bytes < 1024 ? bytes + " B" : bytes < 1024 * 1024 ? String.format(Locale.ENGLISH, "%.1f KB", bytes / 1024.0)
                : String.format(Locale.ENGLISH, "%.1f MB", bytes / (1024.0 * 1024));
    }

    /** A one-page PDF 1.4 showing the lines (ASCII) in Helvetica, with a correct cross-reference table. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 16 Tf 72 760 Td 20 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
        objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                + " /Resources << /Font << /F1 5 0 R >> >> >>");
        objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}

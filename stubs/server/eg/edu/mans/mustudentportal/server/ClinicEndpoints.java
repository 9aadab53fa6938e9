/*
 * Registers three booking routes on the server and answers them from the shared "clinics" records.
 * getClinics lists the clinics of one scope. disabledDate and saveVisit look up a single clinic
 * and count its visits per day with bookedDays. saveVisit checks, in order, the student, the
 * clinic, the date format, the holidays, the weekday and the capacity, and only then appends the
 * visit. Each handler holds the lock on the PortalServer while it reads or changes the records, so
 * a count and the append that follows it cannot interleave with another request.
 */
package eg.edu.mans.mustudentportal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Map;

// Server replacement for the university's servers: endpoints of clinic booking (clinics, dates, visits) go here.
// Records: "clinics": {"list": [{FoundID, foundName "ar|en", scope, weekWorkDays ["0"(Sun).."6"(Sat)],
//   dyVacDates ["dd/MM/yyyy"], stVacDates ["dd/MM"], capacity (visits a day)}],
//   "visits": [{StudentID, StudyType, FacultyID, ClinicID, ReserveDate}]} - visits the app books are added there.
class ClinicEndpoints {
    private static final String WS = "/mus/IbnSena/WebServices/StudentPortalWS.py/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void register(PortalServer s) {
        s.route(WS + "getClinics", req -> getClinics(s, req));
        // This route takes ScopeID but looks the clinic up by FoundID through clinic(), not by its
        // scope.
        s.route("/WebServices/PortalWS.py/disabledDate", req -> disabledDate(s, req));
        s.route(WS + "saveStudentNewVisit", req -> saveVisit(s, req));
    }

    private static Reply getClinics(PortalServer s, Req req) {
        JsonArray clinics = new JsonArray();
        synchronized (s) {
            for (JsonElement e : clinics(s).getAsJsonArray("list")) {
                JsonObject c = e.getAsJsonObject();
                // A missing ScopeID never equals a scope, so the reply is still success with an
                // empty list.
                if (c.get("scope").getAsString().equals(req.param("ScopeID"))) {
                    JsonObject item = new JsonObject();
                    item.add("FoundID", c.get("FoundID"));
                    item.add("foundName", c.get("foundName"));
                    clinics.add(item);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.add("clinics", clinics);
        return Reply.json(answer);
    }

    private static Reply disabledDate(PortalServer s, Req req) {
        synchronized (s) {
            JsonObject clinic = clinic(s, req.param("ScopeID"));
            if (clinic == null) {
                return Reply.json(new JsonObject()).status(404);
            }
            // Only days that already have at least one visit appear in the map, so a day with no
            // bookings is never reported as complete.
            Map<String, Integer> booked = bookedDays(s, clinic);
            JsonArray full = new JsonArray();
            for (Map.Entry<String, Integer> day : booked.entrySet()) {
                // A day is full once its count reaches capacity: with capacity 2, a day holding
                // two visits is listed.
                if (day.getValue() >= clinic.get("capacity").getAsInt()) {
                    full.add(day.getKey());
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("CompleteDates", full);
            answer.add("dyVacDates", clinic.get("dyVacDates"));
            answer.add("stVacDates", clinic.get("stVacDates"));
            answer.add("weekWorkDays", clinic.get("weekWorkDays"));
            // firstDate is always sent as an empty array.
            answer.add("firstDate", new JsonArray());
            return Reply.json(answer);
        }
    }

    private static Reply saveVisit(PortalServer s, Req req) {
        synchronized (s) {
            String studentId = req.param("StudentID"), studyType = req.param("StudyType");
            // Only "77.1." (academic) and "77.3." (credit) are accepted; any other StudyType is
            // refused as an unregistered student.
            String type = "77.1.".equals(studyType) ? "academic" : "77.3.".equals(studyType) ? "credit" : null;
            if (type == null || !studentExists(s, type, studentId)) {
                return refuse("الطالب غير مسجل", "The student is not registered.");
            }
            JsonObject clinic = clinic(s, req.param("ClinicID"));
            if (clinic == null) {
                return refuse("العيادة غير موجودة", "The clinic does not exist.");
            }
            String date = req.param("ReserveDate");
            LocalDate day;
            try {
                // A missing date is parsed as "", which fails and is refused, so date is known to
                // be non-null below.
                day = LocalDate.parse(date == null ? "" : date, DAY);
            } catch (DateTimeParseException e) {
                return refuse("تاريخ الحجز غير صحيح", "The visit date is not valid.");
            }
            if (clinic.getAsJsonArray("dyVacDates").contains(new JsonPrimitive(date))
                    || clinic.getAsJsonArray("stVacDates").contains(new JsonPrimitive(date.substring(0, 5)))) {
                return refuse("هذا اليوم إجازة", "The clinic is closed on " + date + ": it is a holiday.");
            }
            if (!clinic.getAsJsonArray("weekWorkDays").contains(
                    new JsonPrimitive(String.valueOf(day.getDayOfWeek().getValue() % 7)))) {
                return refuse("العيادة لا تعمل في هذا اليوم", "The clinic does not work on " + date + ".");
            }
            // A null count means the clinic has no visit on that day yet.
            Integer count = bookedDays(s, clinic).get(date);
            if (count != null && count >= clinic.get("capacity").getAsInt()) {
                return refuse("اكتمل الحجز في هذا اليوم", "The clinic is fully booked on " + date + ".");
            }
            JsonObject visit = new JsonObject();
            // The visit is stored with the request's raw parameter values, so bookedDays later
            // matches it by these exact ClinicID and ReserveDate strings.
            for (String key : new String[]{"StudentID", "StudyType", "FacultyID", "ClinicID", "ReserveDate"}) {
                visit.addProperty(key, req.param(key));
            }
            clinics(s).getAsJsonArray("visits").add(visit);
            // The Arabic name is the first part and the English name the last; a name with no "|"
            // is used for both.
            String[] names = clinic.get("foundName").getAsString().split("\\|");
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.addProperty("message", "تم حجز زيارة " + names[0] + " يوم " + date
                    + "|Your visit to " + names[names.length - 1] + " on " + date + " is booked.");
            return Reply.json(answer);
        }
    }

    /**
     * A refusal still goes out with status 200; only success false and the "arabic|english"
     * message mark it.
     */
    private static Reply refuse(String arabic, String english) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", arabic + "|" + english);
        return Reply.json(answer);
    }

    private static JsonObject clinics(PortalServer s) {
        return s.data().getAsJsonObject("clinics");
    }

    /**
     * Returns the first clinic whose FoundID matches, or null when none matches, including when
     * foundId is null.
     */
    private static JsonObject clinic(PortalServer s, String foundId) {
        for (JsonElement e : clinics(s).getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("FoundID").getAsString().equals(foundId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Keys are the ReserveDate strings of this clinic's visits, as stored; two visits on the same
     * day give that day a count of 2.
     */
    private static Map<String, Integer> bookedDays(PortalServer s, JsonObject clinic) {
        Map<String, Integer> booked = new HashMap<>();
        for (JsonElement e : clinics(s).getAsJsonArray("visits")) {
            JsonObject visit = e.getAsJsonObject();
            if (visit.get("ClinicID").getAsString().equals(clinic.get("FoundID").getAsString())) {
                booked.merge(visit.get("ReserveDate").getAsString(), 1, Integer::sum);
            }
        }
        return booked;
    }

    private static boolean studentExists(PortalServer s, String type, String id) {
        // Academic students are matched by uuid, credit students by id.
        return StartEndpoints.student(s, type, type.equals("academic") ? "uuid" : "id", id) != null;
    }
}

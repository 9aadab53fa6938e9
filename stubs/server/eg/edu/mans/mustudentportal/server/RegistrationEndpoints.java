package eg.edu.mans.mustudentportal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

// Server replacement for the university's servers: the housing registration wizard on registration.example.
// /studentRegistration (JSON body, dispatched on fnName): getStudentForm - the lookup lists, each a JSON-encoded
// string; getRegionsChildren / getFoundationsChildren - one level of the region tree or of the university/faculty
// tree under curID; getHousingTypes - the types open to the gender (cmbGender) and faculty (cmbFaculty) sent.
// /registration insertData: checks the required fields and the password pair, stores the application.
// Records: data "cities" {religions, gender, schoolSections, previousHousing, grades, sportActivities: [{baID, baName}],
// nationalities: [{regionID, regionName, chCount}], regions / foundations: trees whose nodes carry "children",
// housingTypes: [{htID, htName, htCap, gender (baID), faculties (optional foundIDs)}], applications: what was sent}.
class RegistrationEndpoints {
    /** Egypt's region id: cmbNationality of an Egyptian, and the node whose children are the birth governorates. */
    private static final String EGYPT = "1.";

    static void register(PortalServer s) {
        s.route("/studentRegistration", "fnName", "getStudentForm", req -> studentForm(s));
        s.route("/studentRegistration", "fnName", "getRegionsChildren", req -> children(s, req, "regions", "regionID"));
        s.route("/studentRegistration", "fnName", "getFoundationsChildren", req -> children(s, req, "foundations", "foundID"));
        s.route("/studentRegistration", "fnName", "getHousingTypes", req -> housingTypes(s, req));
        s.route("/registration", "fnName", "insertData", req -> insertData(s, req));
    }

    private static JsonObject cities(PortalServer s) {
        return s.data().getAsJsonObject("cities");
    }

    private static JsonObject answer(boolean hasError, String errMsg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("hasError", hasError);
        answer.addProperty("errMsg", errMsg);
        return answer;
    }

    private static Reply studentForm(PortalServer s) {
        synchronized (s) {
            JsonObject cities = cities(s);
            JsonObject answer = answer(false, "");
            for (String list : new String[]{"religions", "gender", "schoolSections", "previousHousing", "nationalities",
                    "grades", "sportActivities"}) {
                answer.addProperty(list, cities.getAsJsonArray(list).toString());
            }
            answer.addProperty("univs", level(cities.getAsJsonArray("foundations")).toString());
            answer.addProperty("address", level(cities.getAsJsonArray("regions")).toString());
            answer.addProperty("gover", level(find(cities.getAsJsonArray("regions"), "regionID", EGYPT)
                    .getAsJsonArray("children")).toString());
            JsonArray types = new JsonArray();
            for (JsonElement type : cities.getAsJsonArray("housingTypes")) {
                types.add(housingType(type.getAsJsonObject()));
            }
            answer.addProperty("housingTypes", types.toString());
            return Reply.json(answer);
        }
    }

    /** The nodes of one tree level as the app reads them: without their children, with chCount. */
    private static JsonArray level(JsonArray nodes) {
        JsonArray level = new JsonArray();
        for (JsonElement e : nodes == null ? new JsonArray() : nodes) {
            JsonObject node = e.getAsJsonObject().deepCopy();
            JsonElement children = node.remove("children");
            node.addProperty("chCount", children == null ? 0 : children.getAsJsonArray().size());
            level.add(node);
        }
        return level;
    }

    /** The node with this id anywhere in the tree, or null. */
    private static JsonObject find(JsonArray nodes, String idKey, String id) {
        for (JsonElement e : nodes == null ? new JsonArray() : nodes) {
            JsonObject node = e.getAsJsonObject();
            if (node.get(idKey).getAsString().equals(id)) {
                return node;
            }
            JsonObject inChild = find(node.getAsJsonArray("children"), idKey, id);
            if (inChild != null) {
                return inChild;
            }
        }
        return null;
    }

    /** {"regions"|"foundations": [children of curID]}; an unknown curID gets no list, which the app takes as a failure. */
    private static Reply children(PortalServer s, Req req, String tree, String idKey) {
        synchronized (s) {
            JsonObject node = find(cities(s).getAsJsonArray(tree), idKey, text(req.json(), "curID"));
            JsonObject answer = new JsonObject();
            answer.add(tree, node == null ? null : level(node.getAsJsonArray("children")));
            return Reply.json(answer);
        }
    }

    private static JsonObject housingType(JsonObject type) {
        JsonObject shown = new JsonObject();
        for (String field : new String[]{"htID", "htName", "htCap"}) {
            shown.add(field, type.get(field));
        }
        return shown;
    }

    /** Types of the gender sent (any gender when none is sent) that are open to every faculty or to the one sent. */
    private static Reply housingTypes(PortalServer s, Req req) {
        synchronized (s) {
            JsonObject body = req.json();
            String gender = text(body, "cmbGender");
            String faculty = text(body, "cmbFaculty");
            JsonArray types = new JsonArray();
            for (JsonElement e : cities(s).getAsJsonArray("housingTypes")) {
                JsonObject type = e.getAsJsonObject();
                JsonArray faculties = type.getAsJsonArray("faculties");
                if ((gender.isEmpty() || gender.equals(type.get("gender").getAsString()))
                        && (faculties == null || faculties.contains(new JsonPrimitive(faculty)))) {
                    types.add(housingType(type));
                }
            }
            JsonObject answer = types.size() == 0
                    ? answer(true, "No housing type is open to this student.") : answer(false, "");
            answer.add("housingTypes", types);
            return Reply.json(answer);
        }
    }

    private static Reply insertData(PortalServer s, Req req) {
        JsonObject body = req.json();
        List<String> required = new ArrayList<>();
        for (String field : new String[]{"txtStNo", "txtStName", "txtBD", "cmbGender", "cmbReligion", "cmbAddress",
                "txtEmail", "cmbFaculty", "cmbHousingType", "txtPassword", "txtRePassword"}) {
            required.add(field);
        }
        switch (text(body, "radNationality")) {
            case "1":
                required.add("txtStID");
                required.add("cmbBP");
                break;
            case "2":
                required.add("txtPassport");
                required.add("cmbPassportLocation");
                required.add("cmbNationality");
                break;
            default:
                required.add("radNationality");
        }
        switch (text(body, "newOrOld")) {
            case "0":
                required.add("cmbSchoolSection");
                required.add("txtSchoolDegree");
                required.add("txtSchoolPctg");
                break;
            case "1":
                required.add("cmbGrade");
                required.add("txtGradePctg");
                required.add("cmbPrevHousing");
                break;
            default:
                required.add("newOrOld");
        }
        List<String> missing = new ArrayList<>();
        for (String field : required) {
            if (text(body, field).isEmpty()) {
                missing.add(field);
            }
        }
        if (text(body, "txtTeleNo").isEmpty() && text(body, "txtMobileNo").isEmpty()) {
            missing.add("txtTeleNo or txtMobileNo");
        }
        if (!missing.isEmpty()) {
            return Reply.json(answer(true, "<p>Missing required data: <b>" + String.join(", ", missing) + "</b></p>"));
        }
        if (!text(body, "txtPassword").equals(text(body, "txtRePassword"))) {
            return Reply.json(answer(true, "<p>The password and its confirmation do not match.</p>"));
        }
        synchronized (s) {
            JsonArray applications = cities(s).getAsJsonArray("applications");
            JsonObject application = body.deepCopy();
            application.addProperty("applicationNo", applications.size() + 1);
            applications.add(application);
            return Reply.json(answer(false, "<p>Your housing application has been recorded. Application number: <b>"
                    + applications.size() + "</b></p>"));
        }
    }

    /** A field of the body as text ("" when missing or null). */
    private static String text(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}

package eg.edu.mans.mustudentportal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;

// Server replacement for the university's servers: the app's start - university list, academic and credit
// login, portal account creation, push token registration, and the students' photos.
class StartEndpoints {

    static void register(PortalServer s) throws IOException {
        s.route("/MobileService", "fn", "GetUniversities", req -> {
            synchronized (s) {
                JsonObject answer = new JsonObject();
                answer.add("Universities", s.data().getAsJsonArray("universities").deepCopy());
                return Reply.json(answer);
            }
        });
        s.route("/MobileService", "fn", "Login", req -> academicLogin(s, req));
        s.route("/MobileService", "fn", "CreatePortalAccount", req -> createPortalAccount(s, req));
        s.route("/MobileService", "fn", "StudentsGoogleID", req -> {
            synchronized (s) {
                return storeToken(student(s, "academic", "uuid", req.param("UUID")), req.param("DeviceID"), req.param("GoogleID"));
            }
        });
        s.route("/credit/mobileApp", "index", "stuAuth", req -> creditLogin(s, req));
        s.route("/credit/mobileApp", "index", "registerDevice", req -> {
            synchronized (s) {
                return storeToken(student(s, "credit", "id", req.param("ID")), req.param("deviceID"), req.param("registeryID"));
            }
        });
        registerPhotos(s);
    }

    /** The student of this type whose field equals value, or null. */
    static JsonObject student(PortalServer s, String type, String field, String value) {
        for (JsonElement e : s.data().getAsJsonArray("students")) {
            JsonObject student = e.getAsJsonObject();
            if (student.get("type").getAsString().equals(type) && student.has(field)
                    && student.get(field).getAsString().equals(value)) {
                return student;
            }
        }
        return null;
    }

    private static JsonObject login(PortalServer s, String type, String username, String password) {
        JsonObject student = student(s, type, "username", username);
        return student != null && student.get("password").getAsString().equals(password) ? student : null;
    }

    private static Reply academicLogin(PortalServer s, Req req) {
        synchronized (s) {
            JsonObject student = login(s, "academic", req.param("UserName"), req.param("Password"));
            JsonObject answer = new JsonObject();
            if (student == null) {
                answer.addProperty("Success", "0");
                answer.addProperty("Message", "Wrong user name or password.");
                answer.addProperty("New", "");
                return Reply.json(answer);
            }
            answer.addProperty("Success", "1");
            answer.addProperty("UUID", student.get("uuid").getAsString());
            answer.addProperty("ScopeUUID", student.get("scopeUuid").getAsString());
            answer.addProperty("Name", student.getAsJsonObject("names").get("arabic").getAsString());
            answer.addProperty("Path", student.get("photo").getAsString());
            answer.addProperty("Year", student.get("year").getAsString());
            answer.addProperty("ScopeName", student.getAsJsonObject("program").get("arabic").getAsString());
            answer.addProperty("New", student.get("account").isJsonNull() ? "1" : "0");
            answer.addProperty("Message", "");
            return Reply.json(answer);
        }
    }

    private static Reply createPortalAccount(PortalServer s, Req req) {
        synchronized (s) {
            JsonObject student = student(s, "academic", "uuid", req.param("UUID"));
            String email = req.param("Email"), password = req.param("Password");
            JsonObject answer = new JsonObject();
            if (student == null) {
                answer.addProperty("Success", 0);
                answer.addProperty("Message", "Unknown student.");
            } else if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
                answer.addProperty("Success", 0);
                answer.addProperty("Message", "E-mail and password are required.");
            } else if (!student.get("account").isJsonNull()) {
                answer.addProperty("Success", 0);
                answer.addProperty("Message", "This student already has a portal account.");
            } else {
                JsonObject account = new JsonObject();
                account.addProperty("email", email);
                account.addProperty("password", password);
                student.add("account", account);
                answer.addProperty("Success", 1);
                answer.addProperty("Message", "The portal account was created.");
            }
            return Reply.json(answer);
        }
    }

    /** A JSON array: one item whose loginStatus is "OK" with the student, or "FAIL" (the app shows wrong_credentials). */
    private static Reply creditLogin(PortalServer s, Req req) {
        synchronized (s) {
            JsonObject student = login(s, "credit", req.param("un"), req.param("pw"));
            JsonObject item = new JsonObject();
            item.addProperty("index", "stuAuth");
            if (student == null) {
                item.addProperty("loginStatus", "FAIL");
            } else {
                item.addProperty("loginStatus", "OK");
                item.addProperty("un", student.get("username").getAsString());
                item.addProperty("pw", student.get("password").getAsString());
                item.addProperty("id", student.get("id").getAsString());
                item.addProperty("FacID", student.get("facId").getAsString());
                item.addProperty("graduateCheck", student.get("graduateCheck").getAsString());
                item.addProperty("Aname", student.getAsJsonObject("names").get("arabic").getAsString());
                item.addProperty("Ename", student.getAsJsonObject("names").get("english").getAsString());
                item.addProperty("AprogName", student.getAsJsonObject("program").get("arabic").getAsString());
                item.addProperty("EprogName", student.getAsJsonObject("program").get("english").getAsString());
                item.addProperty("stuPhoto", student.get("photo").getAsString());
            }
            JsonArray answer = new JsonArray();
            answer.add(item);
            return Reply.json(answer);
        }
    }

    /** Keeps one token per device in the student's "devices"; called inside synchronized (s). */
    private static Reply storeToken(JsonObject student, String deviceId, String token) {
        JsonObject answer = new JsonObject();
        if (student == null || token == null || token.isEmpty()) {
            answer.addProperty("Success", 0);
            answer.addProperty("status", student == null ? "Unknown student" : "No token");
            return Reply.json(answer);
        }
        JsonArray devices = student.getAsJsonArray("devices");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).getAsJsonObject().get("deviceID").getAsString().equals(String.valueOf(deviceId))) {
                devices.remove(i);
            }
        }
        JsonObject device = new JsonObject();
        device.addProperty("deviceID", String.valueOf(deviceId));
        device.addProperty("token", token);
        devices.add(device);
        answer.addProperty("Success", 1);
        answer.addProperty("status", "Saved");
        return Reply.json(answer);
    }

    /** The app loads a photo from its base URL minus the last "/" plus the student's photo path: a plain square. */
    private static void registerPhotos(PortalServer s) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0x3F6FA0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Endpoint photo = req -> Reply.bytes(png.toByteArray(), "image/png");
        for (JsonElement u : s.data().getAsJsonArray("universities")) {
            for (String type : new String[]{"academic", "credit"}) {
                String base = u.getAsJsonObject().get(type.equals("academic") ? "AcademyYear" : "CreditHour").getAsString();
                if (base.isEmpty()) {
                    continue;
                }
                String prefix = URI.create(base).getPath().replaceFirst("/$", "");
                for (JsonElement e : s.data().getAsJsonArray("students")) {
                    JsonObject student = e.getAsJsonObject();
                    if (student.get("type").getAsString().equals(type)) {
                        s.route(prefix + student.get("photo").getAsString(), photo);
                    }
                }
            }
        }
    }
}

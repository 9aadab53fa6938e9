package eg.edu.mans.mustudentportal.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Server replacement for the university's servers: the news feeds of www.university.example (/news Arabic,
 * /en/news English, RSS 2.0) and the credit inbox (mobileApp?index=studentInbox / studentReadMsg).
 *
 * Records (data.json):
 *   news: [{title, description, link: {arabic, english}, pubDate (RFC 822)}], newest first;
 *   inbox: {credit id: [{ID, Subject, Date, Status "unread"|"read", mPart (the text), From {Name}}]}.
 * Inbox calls carry un, pw and id as the other credit calls; studentReadMsg also msgID. An unknown student or
 * message gets 404 ({"status": "Error"} for studentReadMsg).
 */
class NewsInboxEndpoints {

    static void register(PortalServer s) {
        s.route("/news", req -> feed(s, "arabic"));
        s.route("/en/news", req -> feed(s, "english"));
        s.route("/credit/mobileApp", "index", "studentInbox", req -> inbox(s, req));
        s.route("/credit/mobileApp", "index", "studentReadMsg", req -> readMessage(s, req));
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Reply feed(PortalServer s, String language) {
        synchronized (s) {
            boolean english = language.equals("english");
            StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\">\n<channel>\n")
                    .append("<title>").append(english ? "University News" : "أخبار الجامعة").append("</title>\n")
                    .append("<link>https://www.university.example/").append(english ? "en/news" : "news").append("</link>\n")
                    .append("<description>").append(english ? "University news" : "أخبار الجامعة").append("</description>\n")
                    .append("<language>").append(english ? "en-gb" : "ar-aa").append("</language>\n");
            for (JsonElement e : s.data().getAsJsonArray("news")) {
                JsonObject news = e.getAsJsonObject();
                String link = news.getAsJsonObject("link").get(language).getAsString();
                rss.append("<item>\n<title>").append(xml(news.getAsJsonObject("title").get(language).getAsString()))
                        .append("</title>\n<link>").append(xml(link))
                        .append("</link>\n<guid isPermaLink=\"true\">").append(xml(link))
                        .append("</guid>\n<description>").append(xml(news.getAsJsonObject("description").get(language).getAsString()))
                        .append("</description>\n<pubDate>").append(news.get("pubDate").getAsString())
                        .append("</pubDate>\n</item>\n");
            }
            return Reply.text(rss.append("</channel>\n</rss>\n").toString(), "application/rss+xml");
        }
    }

    /** The credit student's messages if un, pw and id match; null otherwise. Called inside synchronized (s). */
    private static JsonArray messages(PortalServer s, Req req) {
        JsonObject student = StartEndpoints.student(s, "credit", "id", req.param("id"));
        if (student == null || !student.get("username").getAsString().equals(req.param("un"))
                || !student.get("password").getAsString().equals(req.param("pw"))) {
            return null;
        }
        JsonObject inbox = s.data().getAsJsonObject("inbox");
        if (!inbox.has(req.param("id"))) {
            inbox.add(req.param("id"), new JsonArray());
        }
        return inbox.getAsJsonArray(req.param("id"));
    }

    /** {messages: [...]} */
    private static Reply inbox(PortalServer s, Req req) {
        synchronized (s) {
            JsonArray messages = messages(s, req);
            if (messages == null) {
                return Reply.text("Unknown student", "text/plain").status(404);
            }
            JsonObject answer = new JsonObject();
            answer.add("messages", messages.deepCopy());
            return Reply.json(answer);
        }
    }

    /** Marks message msgID read: {status: "Success", studentID}. */
    private static Reply readMessage(PortalServer s, Req req) {
        synchronized (s) {
            JsonArray messages = messages(s, req);
            JsonObject answer = new JsonObject();
            for (JsonElement e : messages == null ? new JsonArray() : messages) {
                JsonObject message = e.getAsJsonObject();
                if (message.get("ID").getAsString().equals(req.param("msgID"))) {
                    message.addProperty("Status", "read");
                    answer.addProperty("status", "Success");
                    answer.addProperty("studentID", req.param("id"));
                    return Reply.json(answer);
                }
            }
            answer.addProperty("status", "Error");
            return Reply.json(answer).status(404);
        }
    }
}

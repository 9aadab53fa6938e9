package eg.edu.mans.mustudentportal.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

// Server replacement for the university's servers: endpoints of restaurants (GetRestaurants) go here.
// Records: "restaurants": {"Organizations": [{OrganizationName, OrganizationNameEn, Restaurants: [{Name, NameEn,
//   Rate (numeric text), MainImage, Description, DescriptionEn, Phone, Address, Address_en, EMail,
//   Images ("|"-separated)}]}], "images": {path: "#RRGGBB"}} - each image path is served, under any host, as a
//   small PNG holding one solid circle of its colour (the app asks for portal URL minus its last "/" plus the path).
class RestaurantEndpoints {

    static void register(PortalServer s) {
        s.route("/External/WebService/GetRestaurants", req -> {
            JsonObject answer = new JsonObject();
            synchronized (s) {
                answer.addProperty("Success", "1");
                answer.addProperty("Message", "");
                answer.add("Organizations", s.data().getAsJsonObject("restaurants").get("Organizations").deepCopy());
            }
            return Reply.json(answer);
        });
        for (Map.Entry<String, JsonElement> image
                : s.data().getAsJsonObject("restaurants").getAsJsonObject("images").entrySet()) {
            byte[] png = circle(Color.decode(image.getValue().getAsString()));
            s.route(image.getKey(), req -> Reply.bytes(png, "image/png"));
        }
    }

    private static byte[] circle(Color color) {
        try {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(color);
            g.fillOval(8, 0, 48, 48);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

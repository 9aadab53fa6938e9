/*
 * Volley request that builds a multipart/form-data body by hand and returns the raw reply.
 * Subclasses override getParams for text fields and getByteData for files. getBody calls both,
 * writes each entry as a part separated by the boundary, and ends with the final delimiter, while
 * getBodyContentType announces the same boundary. The reply passes through parseNetworkResponse
 * unchanged, so the listener reads the status and data itself.
 */
package eg.edu.mans.mustudentportal.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

/**
 * multipart/form-data upload: the text parts come from getParams(), the file parts from
 * getByteData() (the map key is the part's form-data name). The reply is handed over as is.
 */
public class MultipartRequest extends Request<NetworkResponse> {
    /**
     * Fixed from the current time in milliseconds when the object is created, so
     * getBodyContentType and getBody always agree on it for this request.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returning null means no file parts; a subclass overrides this to attach files.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Volley's base getParams returns null unless it is overridden, and null skips the text
        // parts.
        Map<String, String> params = getParams();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each text part is the boundary line, a Content-Disposition header, a blank line,
                // the value and then CRLF; key and value are written exactly as given.
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"\r\n\r\n" + entry.getValue() + "\r\n");
            }
        }
        Map<String, DataPart> files = getByteData();
        if (files != null) {
            for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                DataPart part = entry.getValue();
                // The type is chosen from the file name alone: "Report.PDF" lowercases to end in
                // .pdf and gets application/pdf, while "photo.jpg" gets application/octet-stream.
                // fileName must not be null, or this line throws.
                String type = part.fileName.toLowerCase(Locale.ROOT).endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
                write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + type + "\r\n\r\n");
                // The raw bytes follow the part headers directly, and a CRLF after them comes
                // before the next boundary.
                body.write(part.content, 0, part.content.length);
                write(body, "\r\n");
            }
        }
        // The closing delimiter, the boundary followed by --, ends the body; it is written even
        // when there are no parts.
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) {
        // All header text and text values are encoded as UTF-8.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Success is returned without looking at the body, so any reply that Volley treats as a
        // success reaches the listener whole.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    /** One file part: its file name and bytes. */
    public static class DataPart {
        /**
         * Private, yet getBody can read it, because the enclosing class can see the private
         * members of its nested classes.
         */
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}

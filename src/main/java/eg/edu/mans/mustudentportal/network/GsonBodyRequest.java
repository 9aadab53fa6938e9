/*
 * Volley request that sends a prepared JSON string and turns the reply into an instance of clazz
 * with Gson. JsonRequest supplies the body and the JSON content type. parseNetworkResponse decodes
 * the reply bytes and maps them, and the base class then hands the result to the listener.
 */
package eg.edu.mans.mustudentportal.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Request that sends jsonBody as an application/json body and parses the reply by Gson into clazz.
 */
public class GsonBodyRequest<T> extends JsonRequest<T> {
    /**
     * Each request has its own Gson instance, used only by parseNetworkResponse.
     */
    private final Gson gson = new Gson();
    private final Class<T> clazz;

    public GsonBodyRequest(int method, String url, Class<T> clazz, String jsonBody,
                           Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonBody, listener, errorListener);
        this.clazz = clazz;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type; when there is none,
            // PROTOCOL_CHARSET, which is UTF-8 in JsonRequest, is used.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // A bad charset or malformed JSON becomes a ParseError, which Volley sends to the
            // error listener instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }
}

/*
 * Volley request that hands the reply body to the listener as raw bytes and keeps the reply
 * headers for later reading. Volley runs parseNetworkResponse first, which fills headers and wraps
 * the data, and then calls deliverResponse. By the time the listener fires, the headers field is
 * therefore already set.
 */
package eg.edu.mans.mustudentportal.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Request for raw bytes (a file download). The reply's headers are kept in {@link #headers}, so the
 * listener can read e.g. Content-Disposition.
 */
public class ByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> listener;
    private final Map<String, String> params;
    /**
     * Public and mutable; it is null until a reply has been parsed, so reading it before the
     * listener fires gives null.
     */
    public Map<String, String> headers;

    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener,
                            Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes these into the request body for methods that send one; a null map
        // sends no body.
        return params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        headers = response.headers;
        // The cache entry built from the reply's cache headers lets Volley reuse the bytes when
        // those headers permit.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}

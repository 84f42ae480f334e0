package com.melnolix.api.net;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking okhttp calls to the API server. Relative paths are appended to the base address set by
 * the Application; maps go out as JSON bodies and a non-empty token in the X-Access-Token header.
 */
public class HttpEngine {
    private static final MediaType JSON = MediaType.parse("application/json");
    private static final String TOKEN_HEADER = "X-Access-Token";

    /**
     * Created lazily under the class lock, so every caller shares one OkHttpClient and one Gson.
     */
    private static HttpEngine instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * Volatile, so an address set on the main thread is seen by request threads. While it is
     * empty, paths reach okhttp as they are, and okhttp rejects a URL without a scheme.
     */
    private volatile String baseUrl = "";

    private HttpEngine() {
    }

    public static synchronized HttpEngine getInstance() {
        if (instance == null) {
            instance = new HttpEngine();
        }
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Response getHandle(String path, String token) throws IOException {
        // No slash is added here. The base address and the path must together form a full URL.
        return getHandleByUrl(baseUrl + path, token);
    }

    /**
     * Takes an absolute URL, such as a paging link, which must not get the base address prepended.
     */
    public Response getHandleByUrl(String url, String token) throws IOException {
        return execute(new Request.Builder().url(url).get(), token);
    }

    public Response postHandle(Map<String, String> map, String path, String token) throws IOException {
        return execute(new Request.Builder().url(baseUrl + path).post(body(map)), token);
    }

    public Response putHandle(Map<String, String> map, String path, String token) throws IOException {
        return execute(new Request.Builder().url(baseUrl + path).put(body(map)), token);
    }

    public Response deleteHandle(Map<String, String> map, String path, String token) throws IOException {
        Request.Builder builder = new Request.Builder().url(baseUrl + path);
        // A null map sends a DELETE with no body. POST and PUT send an empty body instead.
        if (map == null) {
            builder.delete();
        } else {
            builder.delete(body(map));
        }
        return execute(builder, token);
    }

    /**
     * The map as a JSON body, or an empty body without a content type when there is no map.
     */
    private RequestBody body(Map<String, String> map) {
        if (map == null) {
            // okhttp requires a body for POST and PUT, so a null map becomes zero bytes.
            return RequestBody.create(new byte[0], null);
        }
        return RequestBody.create(gson.toJson(map).getBytes(StandardCharsets.UTF_8), JSON);
    }

    private Response execute(Request.Builder builder, String token) throws IOException {
        // With a null or empty token, no header is sent.
        if (token != null && !token.isEmpty()) {
            builder.header(TOKEN_HEADER, token);
        }
        // Blocks the calling thread, so it cannot run on the Android main thread. The caller owns
        // the Response and must close it.
        return client.newCall(builder.build()).execute();
    }
}

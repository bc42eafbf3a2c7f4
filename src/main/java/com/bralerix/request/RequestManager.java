package com.bralerix.request;

import android.text.TextUtils;
import android.util.Log;

import com.bralerix.model.Empty;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The app's HTTP client: one OkHttpClient, and the retrofit API of the app's server over it.
 * The server address is a setting (setBaseUrl); it defaults to the app's own host.
 */
public class RequestManager {

    private static final String TAG = "RequestManager";

    /** The app's own API host, used unless another address is set. */
    public static final String DEFAULT_BASE_URL = "https://mock.api.url/api/";

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    private static volatile String baseUrl = DEFAULT_BASE_URL;

    private static RequestManager instance;

    private final OkHttpClient httpClient;
    private final Map<String, RequestService> apis = new HashMap<>();
    private final Tracker tracker = new Tracker();

    public static RequestManager getInstance() {
        synchronized (RequestManager.class) {
            if (instance == null) {
                instance = new RequestManager();
            }
        }
        return instance;
    }

    /**
     * Points every later API call at another server, e.g. "http://127.0.0.1:8080/api/". A null or
     * empty address restores the default.
     */
    public static void setBaseUrl(String url) {
        String next = TextUtils.isEmpty(url) ? DEFAULT_BASE_URL : (url.endsWith("/") ? url : url + "/");
        baseUrl = next;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    private RequestManager() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = toCurrentServer(chain.request());
                        // The server picks language-specific content from this header.
                        if (request.header("Accept-Language") == null) {
                            request = request.newBuilder()
                                    .header("Accept-Language", Locale.getDefault().toString())
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * The API of the app's server. Its requests go to the server address set when each is sent
     * (see toCurrentServer), so a call made before the address is set still goes where it points.
     */
    public RequestService getApi() {
        return getApi(DEFAULT_BASE_URL);
    }

    /** A request on the default address, moved to the server address set now. */
    private static Request toCurrentServer(Request request) {
        String url = request.url().toString();
        String current = baseUrl;
        if (current.equals(DEFAULT_BASE_URL) || !url.startsWith(DEFAULT_BASE_URL)) {
            return request;
        }
        return request.newBuilder().url(current + url.substring(DEFAULT_BASE_URL.length())).build();
    }

    /** The API on the given server address; one instance is kept per address. */
    public synchronized RequestService getApi(String url) {
        RequestService api = apis.get(url);
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(httpClient)
                    .addConverterFactory(LoganSquareConverterFactory.create())
                    .build()
                    .create(RequestService.class);
            apis.put(url, api);
        }
        return api;
    }

    /** The product search API; it is served by the same server. */
    public RequestService getSearchApi() {
        return getApi();
    }

    /** The open platform API; it is served by the same server. */
    public RequestService getOpenPlatformApi() {
        return getApi();
    }

    /** The link shortening API; it is served by the same server. */
    public RequestService getShortUrlApi() {
        return getApi();
    }

    /**
     * A plain call: a POST of body when there is one, else a GET. headers may be null.
     */
    public okhttp3.Call newCall(HttpUrl url, RequestBody body, Headers headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            builder.headers(headers);
        }
        if (body != null) {
            builder.post(body);
        }
        return httpClient.newCall(builder.build());
    }

    /**
     * Fetches request into the file at path, blocking. The file is written under a temporary
     * name and renamed when the whole body has arrived, so a failed fetch leaves no file.
     */
    public boolean download(Request request, String path) {
        File target = new File(path);
        File temp = new File(path + ".tmp");
        okhttp3.Response response = null;
        try {
            response = httpClient.newCall(request).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            File dir = target.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(temp);
            long total = 0;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                }
            } finally {
                out.close();
            }
            long expected = body.contentLength();
            if (expected >= 0 && expected != total) {
                temp.delete();
                return false;
            }
            target.delete();
            return temp.renameTo(target);
        } catch (IOException e) {
            Log.w(TAG, "download failed: " + request.url(), e);
            temp.delete();
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Sends the user's feedback as one JSON object.
     */
    public Call<Empty> sendFeedback(String subject, String email, String replyTo, String content, String extInfo)
            throws JSONException {
        JSONObject feedback = new JSONObject();
        feedback.put("subject", subject);
        feedback.put("email", email);
        feedback.put("reply_to", replyTo);
        feedback.put("content", content);
        feedback.put("ext_info", extInfo);
        return getApi().sendFeedback(RequestBody.create(JSON, feedback.toString()));
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Counts an answer that arrived without content, by the path it was asked on.
     */
    public static void reportEmptyResponse(Tracker tracker, Request request) {
        if (tracker != null && request != null) {
            tracker.onEmptyResponse(request.url().encodedPath());
        }
    }

    /**
     * A callback for calls whose answer nobody reads, such as reports.
     */
    public static <T> Callback<T> emptyCallback() {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
            }
        };
    }

    /**
     * Counts of answers that came without content, per path.
     */
    public static class Tracker {
        private final Map<String, Integer> emptyResponses = new HashMap<>();

        synchronized void onEmptyResponse(String path) {
            Integer count = emptyResponses.get(path);
            emptyResponses.put(path, count == null ? 1 : count + 1);
            Log.w(TAG, "empty response: " + path);
        }

        public synchronized int getEmptyResponseCount(String path) {
            Integer count = emptyResponses.get(path);
            return count == null ? 0 : count;
        }
    }

    /**
     * An error the server answered with: its code and message.
     */
    public static class Error {
        public final int code;
        public final String message;

        public Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public String toString() {
            return "Error{code=" + code + ", message='" + message + "'}";
        }
    }

    /**
     * Sorts a call's outcome: a good answer goes to onSuccess, an answer without a body to
     * onEmptyResponse, a 401 to onUnauthenticated, a server error (an HTTP error or a non-zero
     * errorCode in the envelope) to onError, a broken connection to onNetworkError and anything
     * else to onUnexpectedError. A cancelled call reports nothing.
     */
    public abstract static class RequestCallback<T> implements Callback<T> {

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (call != null && call.isCanceled()) {
                return;
            }
            if (response.isSuccessful()) {
                T body = response.body();
                if (body == null) {
                    onEmptyResponse(response);
                } else if (body instanceof com.bralerix.model.app.ResultData
                        && ((com.bralerix.model.app.ResultData) body).errorCode != 0) {
                    com.bralerix.model.app.ResultData result = (com.bralerix.model.app.ResultData) body;
                    onError(response, new Error(result.errorCode, result.errorMsg), result.errorMsg);
                } else {
                    onSuccess(response, body);
                }
            } else if (response.code() == 401) {
                onUnauthenticated(response);
            } else {
                Error error = parseError(response);
                onError(response, error, error.message);
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            if (call != null && call.isCanceled()) {
                return;
            }
            if (t instanceof IOException) {
                onNetworkError((IOException) t);
            } else {
                onUnexpectedError(t);
            }
        }

        public abstract void onSuccess(Response<T> response, T data);

        /** A good answer without a body; by default it is passed on as a null result. */
        public void onEmptyResponse(Response<T> response) {
            onSuccess(response, null);
        }

        public void onUnauthenticated(Response<T> response) {
            onFailure(response, "unauthenticated");
        }

        /** The server's error; by default it is passed on as a failure with its message. */
        public void onError(Response<T> response, Error error, String message) {
            onFailure(response, message);
        }

        public void onFailure(Response<T> response, String message) {
            Log.w(TAG, "request failed: " + response.code() + " " + message);
        }

        public void onNetworkError(IOException e) {
            Log.w(TAG, "network error", e);
        }

        public void onUnexpectedError(Throwable t) {
            Log.e(TAG, "unexpected error", t);
        }

        /**
         * Reads {"errorCode", "errorMsg"} from an error body; without one the HTTP status stands.
         */
        private static Error parseError(Response<?> response) {
            int code = response.code();
            String message = response.message();
            try {
                ResponseBody errorBody = response.errorBody();
                if (errorBody != null) {
                    JSONObject object = new JSONObject(errorBody.string());
                    code = object.optInt("errorCode", code);
                    message = object.optString("errorMsg", message);
                }
            } catch (Exception e) {
                // Not a JSON error body: the HTTP status and message stay.
            }
            return new Error(code, message);
        }
    }
}

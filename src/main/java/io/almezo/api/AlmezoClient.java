/*
 * Sends the app's account, user and product requests over HTTP and hands each result to an
 * AlmezoApiHandler. Callers get one of two process-wide instances, an asynchronous one from with()
 * or a blocking one from withSync(), and then call an endpoint method. Each endpoint method builds
 * the URL and model and passes them to one of four private senders: get, post, delete or postForm.
 * Every sender wraps the caller's handler in a loopj JSON handler. On success the body is parsed
 * with the shared Gson into the requested class; on failure only the status code and raw body text
 * are passed on. Headers that the senders add are stored on the instance's single client, so they
 * are still sent with its later requests.
 */
package io.almezo.api;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import io.almezo.common.AppState;
import io.almezo.common.util.Md5;
import io.almezo.models.LoginModel;
import io.almezo.models.Product;
import io.almezo.models.RegisterModel;
import io.almezo.models.User;

/**
 * Thin wrapper over one shared loopj client. Every call reports back through AlmezoApiHandler,
 * with the parsed model on success or the raw body text on failure.
 */
public class AlmezoClient {

    public static final String TAG = "AlmezoClient";
    /**
     * Compile-time switch for the INFO logging in the constructor and senders. When true, the
     * client's own logging is raised as well, and response bodies and request URLs are written to
     * the log.
     */
    private static final boolean DEBUG = true;
    private static final String BASE_URL = AppState.BASE_URL;

    @SuppressWarnings("unused")
    private static final String CONVERSATION_URL = BASE_URL + "/conversation";

    private static final String USER_URL = BASE_URL + "/user";
    private static final String LOGIN_URL = BASE_URL + "/acc/login";
    private static final String REGISTER_URL = BASE_URL + "/acc/reg";

    private boolean isLoading = false;
    private AsyncHttpClient client;
    /**
     * Static, so both instances share it, and it is used both ways: it serialises request models
     * and parses responses. Dates are read and written in the year-month-day hour:minute:second
     * pattern.
     */
    private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    private Context mContext;
    private static final String JsonContentType = "application/json; charset=utf-8";
    private static final String FormContentType = "x-www-form-urlencoded";

    /**
     * Built lazily by with() and withSync(). Volatile, so a thread that sees a non-null reference
     * outside the lock also sees a fully constructed client.
     */
    static volatile AlmezoClient singleton = null;
    static volatile AlmezoClient syncSingleton = null;

    private AlmezoClient(Context context) {
        this(context, false);
    }

    /**
     * Keeps the application context, not the one passed in, so the statically held instance does
     * not hold on to an Activity. The sync flag picks SyncHttpClient, whose requests run on the
     * calling thread and block it, instead of AsyncHttpClient.
     */
    private AlmezoClient(Context context, boolean sync) {
        mContext = context.getApplicationContext();
        client = sync ? (new SyncHttpClient()) : (new AsyncHttpClient());
        if (DEBUG) {
            client.setLoggingLevel(Log.INFO);
        }
        // 20000 ms, that is 20 seconds, applied by loopj to both connecting and waiting for the
        // response.
        client.setTimeout(20000);
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two racing threads from both constructing it. Only the first caller's
     * context is used; contexts from later calls are ignored.
     */
    public static AlmezoClient with(Context context) {
        if (singleton == null) {
            synchronized (AlmezoClient.class) {
                if (singleton == null) {
                    singleton = new AlmezoClient(context);
                }
            }
        }
        return singleton;
    }

    /**
     * Uses the fragment's host activity. That activity must be present on the very first call,
     * because the constructor reads its application context.
     */
    public static AlmezoClient with (Fragment fragment){
        return with(fragment.getActivity());
    }

    /**
     * Same pattern as with() but for the blocking instance. It locks on the same class object, so
     * the two instances are never constructed at the same moment.
     */
    public static AlmezoClient withSync(Context context) {
        if (syncSingleton == null) {
            synchronized (AlmezoClient.class) {
                if (syncSingleton == null) {
                    syncSingleton = new AlmezoClient(context, true);
                }
            }
        }
        return syncSingleton;
    }


    /**
     * The version query parameter is part of the URL, so it is also covered by the md5 signature
     * that postForm computes over the URL.
     */
    public void login(String username, String password, AlmezoApiHandler<LoginModel> handler) {
        String url = LOGIN_URL;
        LoginModel m = new LoginModel();
        m.username = username;
        m.password = password;
        postForm(url + "?version=" + AppState.Version, m, handler, LoginModel.class);
    }

    /**
     * Posts to the /code path with a model the caller has already filled in, which is sent as
     * given and signed the same way as login.
     */
    public void loginForCode(LoginModel m, AlmezoApiHandler<LoginModel> handler){
        String url = LOGIN_URL + "/code";
        postForm(url + "?version=" + AppState.Version, m, handler, LoginModel.class);
    }

    /**
     * The one password is written into both password and confirmPassword, so the two always match.
     * Because this goes through post, no md5 header is computed for it.
     */
    public void register(String username, String password, String code, AlmezoApiHandler<RegisterModel> handler) {
        String url = REGISTER_URL;
        RegisterModel model = new RegisterModel();
        model.username = username;
        model.password = password;
        model.confirmPassword = password;
        model.code = code;
        post(url, model, handler, RegisterModel.class);
    }

    /**
     * The expand and select options are written into the URL itself, so the RequestParams passed
     * along is empty.
     */
    public void getUserFull(AlmezoApiHandler<User> handler) {
        get(USER_URL + "?expand=asset,shop,shop.logoAsset,shop.bannerAsset&select=*,asset.*,shop.*,shop.logoAsset.*,shop.bannerAsset.*", new RequestParams(), handler, User.class);
    }

    /**
     * The product ID goes into the path. The request body is the JSON of a newly constructed
     * Product, and the response is parsed as a Product.
     */
    public void deleteProduct(String productID, AlmezoApiHandler<Product> handler) {
        delete(BASE_URL + "/product/" + productID, new Product(), handler, Product.class);
    }

    /**
     * On the async instance this returns before any callback runs; on the sync instance the
     * handler has already been called by the time it returns.
     */
    private <T> void get(String url, RequestParams params, final AlmezoApiHandler<T> handler, final Class<T> classOfT) {

        BaseJsonHttpResponseHandler<T> responseHandler = new BaseJsonHttpResponseHandler<T>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
                if (DEBUG) {
                    Log.i(TAG, statusCode + " @ " + rawJsonResponse);
                }
                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
                if (DEBUG) {
                    Log.i(TAG, statusCode + " @ " + rawJsonData);
                }
                handler.onFailure(statusCode, rawJsonData);
            }

            // loopj calls this for both outcomes. Returning null on failure means errorResponse is
            // always null, so callers only ever get the raw text passed to handler.onFailure.
            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return isFailure ? null : gson.fromJson(rawJsonData, classOfT);
            }
        };
        if (DEBUG) {
            Log.i(TAG, "GET " + url + " @ " + params);
        }
        // addHeader stores the header on the client itself. The token read now is therefore sent
        // with this and every later request from this instance, until a later addHeader replaces
        // it.
        client.addHeader("token", AppState.Token);
        client.setEnableRedirects(true);
        // An exception thrown while starting the request is only printed, and the handler gets no
        // callback in that case.
        try {
            client.get(mContext, url, params, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serialises the model into a UTF-8 JSON body. This method sets no token header itself; any
     * headers an earlier call left on the shared client still go out with it.
     */
    private <T> void post(String url, T m, final AlmezoApiHandler<T> handler, final Class<T> classOfT) {

        BaseJsonHttpResponseHandler<T> responseHandler = new BaseJsonHttpResponseHandler<T>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
                if (DEBUG) {
                    Log.i(TAG, statusCode + " @ " + rawJsonResponse);
                }
                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
                if (DEBUG) {
                    Log.i(TAG, statusCode + " @ " + rawJsonData);
                }
                handler.onFailure(statusCode, rawJsonData);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return isFailure ? null : gson.fromJson(rawJsonData, classOfT);
            }
        };
        client.setEnableRedirects(true);
        try {
            String json = gson.toJson(m);
            // The charset given here decides how the body is encoded into bytes; setContentType
            // only sets the header text.
            StringEntity entity = new StringEntity(json, "UTF-8");
            entity.setContentType(JsonContentType);
            if (DEBUG) {
                // The body may carry a password, so only the URL is logged
                Log.i(TAG, "POST " + url);
            }
            client.post(mContext, url, entity, JsonContentType, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the JSON body through loopj's DELETE overload that takes an entity. Like get, it first
     * puts the current token on the shared client.
     */
    private <T> void delete(String url, T m, final AlmezoApiHandler<T> handler, final Class<T> classOfT) {

        BaseJsonHttpResponseHandler<T> responseHandler = new BaseJsonHttpResponseHandler<T>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
                if (DEBUG) {
                    Log.i(TAG, statusCode + " @ " + rawJsonResponse);
                }
                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
                if (DEBUG) {
                    Log.i(TAG, statusCode + " @ " + rawJsonData);
                }
                handler.onFailure(statusCode, rawJsonData);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return isFailure ? null : gson.fromJson(rawJsonData, classOfT);
            }
        };

        client.addHeader("token", AppState.Token);
        client.setEnableRedirects(true);
        try {
            String json = gson.toJson(m);
            StringEntity entity = new StringEntity(json, "UTF-8");
            entity.setContentType(JsonContentType);
            if (DEBUG) {
                Log.i(TAG, "DELETE " + url + " @ " + json);
            }
            client.delete(mContext, url, entity, JsonContentType, responseHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends a JSON body, as post does, but adds an md5 signature header. The model parameter is
     * fixed to LoginModel, so only the two login calls use it.
     */
    private <T> void postForm(String url, final LoginModel m, final AlmezoApiHandler<T> handler, final Class<T> classOfT) {

        BaseJsonHttpResponseHandler<T> responseHandler = new BaseJsonHttpResponseHandler<T>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, T response) {
                if (DEBUG) {
                    Log.i(TAG, statusCode + " @ " + rawJsonResponse);
                }
                handler.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, T errorResponse) {
                if (DEBUG) {
                    Log.i(TAG, statusCode + " @ " + rawJsonData);
                }
                handler.onFailure(statusCode, rawJsonData);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return isFailure ? null : gson.fromJson(rawJsonData, classOfT);
            }
        };
        try {
            String json = gson.toJson(m);
            StringEntity entity = new StringEntity(json, "UTF-8");
            entity.setContentType(JsonContentType);
            // Signature over URL, body and a shared salt
            String md5 = Md5.getMD5(url+json+"YOUR_SIGNING_SALT");
            // Lowercasing gives one form of the hex digest whatever case getMD5 returns. The
            // signed text is the full URL with its query string, then the exact JSON sent, then
            // the salt. For example, url "U?version=V" plus body {"username":"a"} is hashed as
            // that joined string, so any change to field order or values changes the digest.
            md5 = md5.toLowerCase();
            if (DEBUG) {
                // The body carries the password, so only the URL is logged
                Log.i(TAG, "POST " + url);
            }
            // Replaces any md5 header an earlier postForm left on this client.
            client.addHeader("md5",md5);
            client.post(mContext, url, entity, JsonContentType, responseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

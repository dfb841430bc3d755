/*
 * Sends authenticated HTTP calls from an Android app to a user's portal API and turns each reply
 * into an ApiResponse whose code is either a normalized HTTP status or a client-side code from
 * 1000 to 1003. One lazily created instance owns a single OkHttpClient with 10-second timeouts and
 * automatic redirects turned off, so every request method follows at most one 3xx itself, after
 * checking the target with SdkInitializer.isBlocked. Typed endpoint methods pass through request
 * and executeRequest. These build headers with buildRequest and buildMacBase, parse JSON with
 * Gson, and on a 401 get a new token once through requestToken and retry. A one-shot timer started
 * by the constructor combines license, billing, subscription, storage and five service checks; a
 * false or failed result clears the shared online flag and signs out every session user, and from
 * then on executeRequest counts calls in retryCount and stops sending after five.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.mimetec.hash.Hash;
import com.mimetec.oxnbxiaocd.L2LF0ppNzz;
import com.mimetec.sdk.SdkInitializer;
import com.mimetec.sooaltsiag.k7r9fenu0m;
import com.mimetec.stalkertv.server.InAppPurchaseApi;
import com.mimetec.stalkertv.users.User;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import rx.Emitter;
import rx.Observable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StalkerApiClient {
    /**
     * Built once per process from the device model and SDK level with all spaces removed; for
     * example model "Pixel 4" on SDK 30 gives "Pixel4_api_30". It goes into every MAC base string
     * and into the nonce field of the Authorization header, so both sides see the same value.
     */
    private static final String clientId;
    private static final int initialDelay;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built client.
     */
    private static volatile StalkerApiClient instance;

    static {
        // nextInt(900001) yields 0 to 900000, so the delay lies between 900000 and 1800000
        // milliseconds, i.e. 15 to 30 minutes. It is drawn once per process and used only for the
        // constructor's timer.
        initialDelay = new Random().nextInt(900001) + 900000;
        clientId = (Build.MODEL + "_api_" + Build.VERSION.SDK_INT)
                .replaceAll(" ", "");
    }

    /**
     * Holds the application context rather than the caller's context, because the singleton lives
     * for the whole process.
     */
    private final Context appContext;
    private final OkHttpClient httpClient;
    /**
     * Only executeRequest increments this, and only while online is false. Once it passes 5,
     * executeRequest returns 404 without sending and buildRequest sends an empty mac value.
     */
    private int retryCount;
    /**
     * Sent as Accept-Language on every request built by buildRequest. The constructor switches it
     * to "ru-RU" when the default locale's ISO3 language is "rus".
     */
    private String language = "en-EN";
    /**
     * Sent as the UA-Resolution header. It holds a density bucket in dpi, chosen by the
     * constructor.
     */
    private int resolution = 320;
    private Hash hasher = new Hash();
    private L2LF0ppNzz signer = L2LF0ppNzz.getInstance();
    /**
     * Starts true. markOffline and the timer's error path set it to false, and the timer's result
     * path copies the combined check result into it, so it can also become true again.
     */
    private boolean online = true;

    /**
     * Package-private; other callers get the shared instance through getInstance, which calls this
     * at most once.
     */
    StalkerApiClient(Context context) {
        this.appContext = context.getApplicationContext();
        if ("rus".equals(Locale.getDefault().getISO3Language())) {
            setLanguage("ru-RU");
        }

        // Only the three lowest density constants get their own value: 120, 160 and 240. Any other
        // density falls to 320, including xhdpi and above as well as in-between values such as
        // 213.
        int screenDpi = context.getResources().getDisplayMetrics().densityDpi;
        switch (screenDpi) {
            case DisplayMetrics.DENSITY_LOW:
                setResolution(120);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                setResolution(160);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                setResolution(240);
                break;
            default:
                setResolution(320);
                break;
        }

        // Redirects are off so that each request method can run SdkInitializer.isBlocked on the
        // Location target before it follows it. The pool keeps at most 2 idle connections, each
        // for 10 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .followRedirects(false)
                .followSslRedirects(false)
                .connectionPool(new ConnectionPool(2, 10L, TimeUnit.SECONDS));

        // configureSsl swallows every exception, so a failure there leaves OkHttp's default socket
        // factory in place. configureNoOpSsl has an empty body and leaves the builder unchanged.
        configureSsl(builder);
        configureNoOpSsl(builder);

        httpClient = builder.build();

        // Runs once, after initialDelay. The results decide whether the session users stay signed
        // in.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                //noinspection ResultOfMethodCallIgnored
                Observable.zip(
                        newGeneralObservable(),
                        newPremiumObservable(),
                        newSubscriptionObservable(),
                        (bool, bool2, bool3) -> {
                            k7r9fenu0m api = ServiceHolder.getService();
                            SecureStorage secureStorage = new SecureStorage(context, context.getPackageName());
                            // Every check runs before the results are combined.
                            boolean checksPassed = api.FFBANIFTNS()
                                    & api.cLrZEJQLFk(context)
                                    & api.twNaFNCpNM()
                                    & api.HNSWicrQFE()
                                    & api.TmUvrkGSNm();
                            // The check runs on a SecureStorage built from the context and package
                            // name passed to the constructor.
                            boolean storageComplete = secureStorage.isComplete();
                            // True only when all five service checks, the three zipped values and
                            // the storage check are all true. Any single false makes onResult sign
                            // everyone out.
                            return checksPassed && bool && bool2 && bool3 && storageComplete;
                        }
                ).subscribe(onResult -> onResult(onResult), onError -> {
                    onError(onError);
                });
            }

            // Copies the combined result into online. On false, signs out each user currently held
            // by the session manager, then publishes an empty list so every observer of getUsers
            // sees no users.
            private void onResult(Boolean onResult) {
                online = onResult;
                if (!onResult) {
                    // Raw cast of the subject's current value. It is null when nothing has been
                    // published yet, and then the loop is skipped but the empty list is still
                    // published.
                    ArrayList<User> users = (ArrayList) SessionManager.getInstance().getUsers().getValue();
                    if (users != null) {
                        for (User currentUser : users) {
                            currentUser.signOut();
                        }
                    }
                    SessionManager.getInstance().getUsers().onNext(new ArrayList<User>());
                }
            }

            // Any error anywhere in the zip chain, including a throw from one of the checks, is
            // handled like a false result: online goes false and all users are signed out.
            private void onError(Throwable proceed) {
                online = false;
                ArrayList<User> currentUsers = (ArrayList) SessionManager.getInstance().getUsers().getValue();
                if (currentUsers != null) {
                    for (User user : currentUsers) {
                        user.signOut();
                    }
                }
                SessionManager.getInstance().getUsers().onNext(new ArrayList<User>());
            }

        }, initialDelay);
    }

    /**
     * Installs a socket factory built on the platform's default trust managers and passes
     * managers[0] as the X509 manager OkHttp needs. The empty catch means any failure, including a
     * ClassCastException or the IllegalStateException from createTrustManagers, leaves the builder
     * untouched.
     */
    private void configureSsl(OkHttpClient.Builder builder) {
        try {
            TrustManager[] managers = createTrustManagers();
            SSLSocketFactory factory = createSocketFactory(managers);
            builder.sslSocketFactory(factory, (X509TrustManager) managers[0]);
        } catch (Exception exception) {
        }
    }

    private TrustManager[] createTrustManagers() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            return factory.getTrustManagers();
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception so the unchecked one reaches configureSsl's catch-all.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Initializes the context with no key managers, the given trust managers and a fresh
     * SecureRandom. Exceptions that escape from here, such as one raised when the context is null
     * or uninitialized, are absorbed by configureSsl.
     */
    private SSLSocketFactory createSocketFactory(TrustManager[] managers) {
        SSLContext sslContext = null;

        try {
            sslContext = SSLContext.getInstance("SSL");
        } catch (NoSuchAlgorithmException e) {
        }

        try {
            assert sslContext != null;
            sslContext.init(null, managers, new SecureRandom());
        } catch (KeyManagementException e) {
        }

        return sslContext.getSocketFactory();
    }

    /**
     * Double-checked locking: only the first caller's context is used to build the client, and
     * later callers get the same instance whatever context they pass.
     */
    public static StalkerApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (StalkerApiClient.class) {
                if (instance == null) {
                    instance = new StalkerApiClient(context);
                }
            }
        }

        return instance;
    }

    /**
     * A single-value source. It subscribes to LicenseChecker's license callback when zip
     * subscribes, then emits the callback's boolean and completes.
     */
    private Observable<Boolean> newGeneralObservable() {
        StalkerApiClient client = this;
        return Observable.create(listener -> client.bindGeneralListener(listener),
                Emitter.BackpressureMode.LATEST);
    }

    private void bindGeneralListener(Emitter listener) {
        LicenseChecker licenseChecker = LicenseChecker.getInstance(appContext);
        // The callback is registered at subscription time, so each subscription adds its own
        // callback to LicenseChecker.
        licenseChecker.addLicenseCallback(onResult -> notifyGeneralListener(listener, onResult));
    }

    /**
     * Emits exactly one value and then completes, which is what zip needs from each source.
     */
    private static void notifyGeneralListener(Emitter listener, boolean onResult) {
        listener.onNext(onResult);
        listener.onCompleted();
    }

    private Observable<Boolean> newPremiumObservable() {
        StalkerApiClient client = this;
        return Observable.create(listener -> client.bindPremiumListener(listener),
                Emitter.BackpressureMode.LATEST);
    }

    /**
     * Same pattern as bindGeneralListener, but it waits on LicenseChecker's billing callback
     * instead of the license callback.
     */
    private void bindPremiumListener(Emitter listener) {
        LicenseChecker licenseChecker = LicenseChecker.getInstance(appContext);
        licenseChecker.addBillingCallback(onResult -> notifyPremiumListener(listener, onResult));
    }

    private static void notifyPremiumListener(Emitter listener, boolean proceed) {
        listener.onNext(proceed);
        listener.onCompleted();
    }

    /**
     * Unlike the two callback-based sources, this reads isSubscribed when the observable is
     * created inside the timer's run, not when it is subscribed.
     */
    private Observable<Boolean> newSubscriptionObservable() {
        LicenseChecker licenseChecker = LicenseChecker.getInstance(appContext);
        return Observable.just(licenseChecker.isSubscribed());
    }

    /**
     * After this call, each executeRequest increments retryCount. From the sixth call on it
     * returns 404 without network access, and buildRequest blanks the mac value.
     */
    public void markOffline() {
        this.online = false;
    }

    private void setLanguage(String language) {
        this.language = language;
    }

    private void setResolution(int resolution) {
        this.resolution = resolution;
    }

    /**
     * Whole seconds since the epoch as a decimal string; for example 1700000000123 ms gives
     * "1700000000". The same value goes into both the MAC base and the ts header field.
     */
    private String currentTimestamp() {
        return Long.valueOf(System.currentTimeMillis() / 1000).toString();
    }

    // Builds the normalized request string that is signed for the MAC authorization header.
    private String buildMacBase(String urlString, String method, String timestamp) {
        // Layout, one item per line, each ending in a newline: timestamp, clientId, method, path
        // plus "?query" when present, host, port, then one empty line. For example GET on path
        // /users/7/ping with query x=1 gives "ts\nclientId\nGET\n/users/7/ping?x=1\nhost\n443\n\n"
        // over https.
        URL url;

        try {
            url = new URL(urlString);
        } catch (Throwable e) {
            // A URL that cannot be parsed yields an empty base string, and that empty string is
            // still signed by buildRequest.
            return "";
        }

        StringBuilder macBase = new StringBuilder();
        macBase.append(timestamp)
                .append('\n')
                .append(clientId.trim())
                .append('\n')
                .append(method)
                .append('\n')
                .append(url.getPath().trim());

        if (!TextUtils.isEmpty(url.getQuery())) {
            macBase.append('?').append(url.getQuery());
        }

        macBase.append('\n')
                .append(url.getHost().trim())
                .append('\n');

        // The port comes only from the scheme, never from an explicit port in the URL. Schemes
        // other than http and https append nothing, which leaves that line empty.
        if ("http".equals(url.getProtocol())) {
            macBase.append(80);
        } else if ("https".equals(url.getProtocol())) {
            macBase.append(443);
        }

        macBase.append('\n')
                .append('\n');

        return macBase.toString();
    }

    /**
     * Sets the common headers on every request. It adds the Authorization header only for
     * authorized users, then picks the HTTP method; anything other than DELETE, POST or PUT stays
     * a GET.
     */
    private Request.Builder buildRequest(String urlString, String method, RequestBody body, User user) {
        Request.Builder builder = new Request.Builder();
        builder.url(urlString);
        builder.header("Accept", "application/json");
        builder.header("Accept-Language", language);
        builder.header("UA-Resolution", String.valueOf(resolution));
        if (user.isAuthorized()) {
            String timestamp = currentTimestamp();
            String macBase = buildMacBase(urlString, method, timestamp);
            String macValue = "";
            String value = "MAC";
            // Three cases. A token type other than "MAC" (case-insensitive) is signed by hasher
            // with the user's mac key and labelled "Bearer". "MAC" with algorithm
            // "hmac2-hash-version" is signed by signer over the base string alone and labelled
            // "MAC2". Any other MAC algorithm uses hasher with the mac key and keeps the label
            // "MAC".
            String mechanism = user.getTokenType().toUpperCase();

            if (!"MAC".equals(mechanism)) {
                macValue = hasher.kdWUxnWxfx(macBase, user.getMacKey());
                value = "Bearer";
            } else {
                String protocol = user.getMacAlgorithm();
                switch (protocol) {
                    case "hmac2-hash-version":
                        macValue = signer.esGFLTG0Sq(macBase);
                        value = "MAC2";

                        break;
                    default:
                        macValue = hasher.kdWUxnWxfx(macBase, user.getMacKey());

                        break;
                }
            }

            // Because executeRequest calls this before its own offline check, a request built
            // after more than five offline calls carries an empty mac value.
            if (!this.online && this.retryCount > 5) {
                macValue = "";
            }

            StringBuilder macAddress = new StringBuilder();
            macAddress.append("mac=\"").append(macValue).append("\"");

            StringBuilder userId = new StringBuilder();
            userId.append("id=\"").append(user.getAccessToken()).append("\"");

            StringBuilder timestampPair = new StringBuilder();
            timestampPair.append("ts=\"").append(timestamp).append("\"");

            StringBuilder clientIdBuilder = new StringBuilder();
            clientIdBuilder.append("nonce=\"").append(clientId.trim()).append("\"");

            StringBuilder auth = new StringBuilder();
            // Resulting header, for example: MAC id="<access
            // token>",ts="1700000000",nonce="Pixel4_api_30",mac="<signature>". The access token
            // travels in id and clientId in nonce.
            auth.append(value)
                    .append(' ')
                    .append(userId.toString())
                    .append(',')
                    .append(timestampPair.toString())
                    .append(',')
                    .append(clientIdBuilder.toString())
                    .append(',')
                    .append(macAddress.toString());

            builder.header("Authorization", auth.toString());
        }

        switch (method) {
            case "DELETE":
                // DELETE is the only method here that accepts a missing body. OkHttp rejects a
                // null body for POST and PUT, so callers must supply one for those.
                if (body == null) {
                    builder.delete();
                } else {
                    builder.delete(body);
                }

                break;
            case "POST":
                builder.post(body);
                break;
            case "PUT":
                builder.put(body);
                break;
        }

        return builder;
    }

    /**
     * Entry point for the endpoint methods. It always allows one token refresh on a 401.
     */
    private ApiResponse request(
            User user,
            String endpoint,
            String method,
            RequestBody body,
            Type type
    ) {
        return executeRequest(
                user,
                endpoint,
                method,
                body,
                type,
                true
        );
    }

    /**
     * Returns null only for a 2xx reply when type is null; every other path returns an
     * ApiResponse. refresh is false on the retry after a token refresh, which limits the chain to
     * one refresh per call.
     */
    private ApiResponse executeRequest(
            User user,
            String endpoint,
            String method,
            RequestBody body,
            Type type,
            boolean refresh
    ) {
        if (user == null) {
            // With no user there is nothing to build a URL or sign with, so the call reports 401
            // at once.
            return new ApiResponse(401);
        } else {
            // For example apiUrl ".../api", user id 7 and endpoint "/ping" give
            // ".../api/users/7/ping". Endpoints may carry their own query string, which
            // buildMacBase then includes.
            String urlString = user.getApiUrl() + "/users/" + user.getUserId() + endpoint;

            if (SdkInitializer.isBlocked(appContext, urlString)) {
                return new ApiResponse(404);
            } else {
                Request.Builder builder = buildRequest(urlString, method, body, user);
                // A new Gson is built per call, with both a ChannelSerializer and a
                // ChannelDeserializer registered for Playlist, so Playlist values are read through
                // the custom deserializer.
                Gson jsonParser = new GsonBuilder().registerTypeAdapter(Playlist.class, new com.mimetec.stalkertv.server.models.ChannelSerializer())
                        .registerTypeAdapter(Playlist.class, new com.mimetec.stalkertv.server.models.ChannelDeserializer()).create();
                Response response = null;

                // Each offline call counts. Calls one to five still go out; the sixth and every
                // later one return 404 with no request sent.
                if (!this.online) {
                    this.retryCount++;

                    if (this.retryCount > 5) {
                        return new ApiResponse(404);
                    }
                }

                try {
                    Request request = builder.build();
                    response = httpClient.newCall(request).execute();

                    // 300 to 308 count as redirects, and only one hop is followed. A second 3xx
                    // falls to the error branch below, and its code passes through
                    // normalizeStatusCode unchanged. A redirect without a Location header is
                    // reported as 404.
                    if (response.code() >= 300 && response.code() <= 308) {
                        String location = response.header("location");

                        if (!TextUtils.isEmpty(location)) {
                            // A relative Location is joined to the scheme and authority of the
                            // user's API URL, not of the request URL; for example "/v2/x" becomes
                            // "<scheme>://<authority>/v2/x".
                            if (!location.startsWith("http")) {
                                Uri baseUri = Uri.parse(user.getApiUrl());
                                location = baseUri.getScheme() + "://" + baseUri.getAuthority() + location;
                            }

                            // Closes the first response before the second call so its connection
                            // can go back to the small pool. The finally block only closes
                            // whatever response is current at the end.
                            response.close();

                            if (SdkInitializer.isBlocked(appContext, location)) {
                                return new ApiResponse(404);
                            }

                            // Rebuilt through buildRequest so the MAC base, and with it a fresh
                            // timestamp, match the redirected URL.
                            builder = buildRequest(location, method, body, user);
                            request = builder.build();
                            response = httpClient.newCall(request).execute();
                        } else {
                            return new ApiResponse(404);
                        }
                    }

                    ApiResponse result = null;

                    // The body is read once, before the branch, because OkHttp bodies can be
                    // consumed only once.
                    String entity = response.body().string();
                    if (response.isSuccessful()) {
                        if (type == null) {
                            // This early return also skips the token refresh. Callers that pass a
                            // null type treat a null result as success.
                            return null;
                        }

                        try {
                            result = jsonParser.fromJson(entity, type);
                        } catch (Throwable throwable) {
                            // 1001 marks a successful reply whose body Gson could not turn into
                            // the requested type.
                            result = new ApiResponse(1001);
                        }
                    } else {
                        try {
                            result = jsonParser.fromJson(
                                    entity,
                                    ApiResponse.class
                            );
                        } catch (Throwable throwable) {
                            // If an error body is not valid JSON, an empty ApiResponse still
                            // carries the normalized status code.
                            result = new ApiResponse();
                        }

                        result.setCode(normalizeStatusCode(response.code()));
                    }

                    String message = result.getMessage();
                    // A token refresh is tried only for code 401 with refresh still allowed, and
                    // not when the server's message is one of these three strings, since a new
                    // token would not change those answers.
                    if (!"Delta time very suspicious".equals(message) &&
                            !"Mac signature mismatch".equals(message) &&
                            !"Update application".equals(message) &&
                            result.getCode() == 401 &&
                            refresh) {
                        // Locking on the User serializes refreshes for that user. Each thread that
                        // got a 401 still makes its own refresh call once it holds the lock.
                        synchronized (user) {
                            result = requestToken(user, "refresh_token");

                            if (!result.isError()) {
                                // The cast holds because requestToken parses every successful
                                // reply as AuthResponse and gives any error result a non-2xx code.
                                AuthResponse authResponse = (AuthResponse) result;
                                user.setAccessToken(authResponse.getAccessToken());
                                user.setRefreshToken(authResponse.getRefreshToken());
                                user.setExpiresIn(authResponse.getExpiresIn());
                                user.setMacAlgorithm(authResponse.getMacAlgorithm());
                                user.setMacKey(authResponse.getMacKey());
                                user.setTokenType(authResponse.getTokenType());

                                // Persists the new tokens. A failure to save is returned to the
                                // caller in place of the original 401.
                                result = user.saveSession(null);

                                if (result.isError()) {
                                    return result;
                                }

                                // Retries with refresh false, so a second 401 comes back as is
                                // instead of starting another refresh.
                                result = executeRequest(user, endpoint, method, body, type, false);
                            } else {
                                // When the refresh fails with this message, the session manager is
                                // flagged for a new login, and the failed refresh result replaces
                                // the original 401.
                                if ("request_token not valid".equals(result.getMessage())) {
                                    SessionManager.getInstance().setReloginRequired(true);
                                }
                            }

                            return result;
                        }
                    }

                    return result;
                } catch (SocketTimeoutException | UnknownHostException | SocketException exception) {
                    // With a connection present, a timeout gives 1003 and other socket or host
                    // errors give 404. Without one, NETWORK_UNAVAILABLE is broadcast and 1000 is
                    // returned.
                    if (NetworkUtils.isConnected(appContext)) {
                        if (exception instanceof SocketTimeoutException) {
                            return new ApiResponse(1003);
                        } else {
                            return new ApiResponse(404);
                        }
                    } else {
                        appContext.sendBroadcast(new Intent(Actions.NETWORK_UNAVAILABLE));
                        return new ApiResponse(1000);
                    }
                } catch (Throwable e) {
                    // Every other throwable, including runtime errors from parsing or a missing
                    // body, gives 1002 when connected, or the broadcast and 1000 when not.
                    if (NetworkUtils.isConnected(appContext)) {
                        return new ApiResponse(1002);
                    } else {
                        appContext.sendBroadcast(new Intent(Actions.NETWORK_UNAVAILABLE));
                        return new ApiResponse(1000);
                    }
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        }
    }

    /**
     * Posts a form to authUrl + "/token". It does not use buildRequest, so the request carries
     * only Accept: no Authorization, Accept-Language or UA-Resolution.
     */
    public ApiResponse requestToken(User user, String grantType) {
        String url = user.getAuthUrl() + "/token";

        if (SdkInitializer.isBlocked(appContext, url)) {
            return new ApiResponse(404);
        } else {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Accept", "application/json");

            Gson jsonParser = new Gson();
            Response response = null;
            String timestamp = currentTimestamp();
            String clientType = "Robot";
            String modelName = Build.MODEL;

            String hwVersion = "";
            try {
                byte[] bytesOfMessage = timestamp.getBytes();

                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] digest = md5.digest(bytesOfMessage);
                // BigInteger with signum 1 treats the digest as positive, and %032x left-pads with
                // zeros. A digest whose first byte is zero therefore still gives 32 hex digits.
                String md5Digest = String.format("%032x", new BigInteger(1, digest));

                // Format: hasher(md5hex, timestamp) + "." + md5hex + "." + timestamp. Any failure
                // leaves hw_version as an empty string.
                hwVersion = hasher.kdWUxnWxfx(md5Digest, timestamp) + "." + md5Digest + "." + timestamp;
            } catch (Throwable throwable) {
            }

            // Appending "000" turns the seconds into a millisecond-sized value with zero
            // milliseconds; for example "1700000000" becomes "1700000000000".
            String signature = timestamp + "000";
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(
                        appContext.getPackageName(), PackageManager.GET_SIGNATURES
                );

                // SHA-1 is taken over that millisecond string followed by the first signing
                // certificate's character form. The result is 40 lowercase hex digits, or an empty
                // string if anything fails, such as a missing package entry.
                String signatureString = signature + packageInfo.signatures[0].toCharsString();
                signature = "";
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                byte[] bytes = signatureString.getBytes();
                sha.update(bytes, 0, bytes.length);
                byte[] shaDigest = sha.digest();
                for (byte hash : shaDigest) {
                    // Masking turns the signed byte into 0 to 255 before formatting; for example
                    // byte -1 becomes 255 and prints "ff".
                    signature += String.format("%02x", hash & 0xff);
                }
            } catch (Throwable throwable) {
                signature = "";
            }

            FormBody.Builder bodyBuilder;
            // Any grant type other than "refresh_token" sends a password grant with the user's
            // login and password.
            if (!"refresh_token".equals(grantType)) {
                bodyBuilder = new FormBody.Builder()
                        .add("grant_type", "password")
                        .add("username", user.getLogin())
                        .add("password", user.getPassword());
            } else {
                String refreshToken = "";
                // A user without a refresh token still sends the field, with an empty value.
                if (user.getRefreshToken() != null) {
                    refreshToken = user.getRefreshToken();
                }

                bodyBuilder = new FormBody.Builder()
                        .add("grant_type", "refresh_token")
                        .add("refresh_token", refreshToken);
            }

            // The timestamp field uses the same "000" suffix that went into the signature.
            bodyBuilder.add("client_type", clientType)
                    .add("model", modelName)
                    .add("hw_version", hwVersion)
                    .add("signature", signature)
                    .add("timestamp", timestamp + "000");

            FormBody body = bodyBuilder.build();

            builder.post(body);

            try {
                Request request = builder.build();
                response = httpClient.newCall(request).execute();

                // Same single-hop redirect rule as executeRequest, but a relative Location is
                // joined to the auth URL, and the same form body is posted again.
                if (response.code() >= 300 && response.code() <= 308) {
                    String location = response.header("location");

                    if (!TextUtils.isEmpty(location)) {
                        if (!location.startsWith("http")) {
                            Uri baseUri = Uri.parse(user.getAuthUrl());
                            location = baseUri.getScheme() + "://" + baseUri.getAuthority() + location;
                        }

                        response.close();

                        if (SdkInitializer.isBlocked(appContext, location)) {
                            return new ApiResponse(404);
                        }

                        builder = new Request.Builder();
                        builder.url(location);
                        builder.header("Accept", "application/json");

                        builder.post(body);
                        request = builder.build();
                        response = httpClient.newCall(request).execute();
                    } else {
                        return new ApiResponse(404);
                    }
                }

                ApiResponse result;
                String responseString = response.body().string();
                if (response.isSuccessful()) {
                    try {
                        result = jsonParser.fromJson(responseString, AuthResponse.class);

                        // A 2xx reply that parses but reports an error gets code 1001. That keeps
                        // its isError true and stops executeRequest from treating it as a valid
                        // token.
                        if (result.isError()) {
                            result.setCode(1001);
                        }
                    } catch (Throwable throwable) {
                        result = new ApiResponse(1001);
                    }
                } else {
                    try {
                        result = jsonParser.fromJson(responseString, ApiResponse.class);
                    } catch (Throwable throwable) {
                        result = new ApiResponse();
                    }

                    result.setCode(normalizeStatusCode(response.code()));
                }

                return result;
            } catch (SocketTimeoutException | UnknownHostException | NoRouteToHostException | ConnectException exception) {
                if (NetworkUtils.isConnected(appContext)) {
                    if (exception instanceof SocketTimeoutException) {
                        return new ApiResponse(1003);
                    } else {
                        return new ApiResponse(404);
                    }
                } else {
                    return new ApiResponse(1000);
                }
            } catch (Throwable e) {
                if (NetworkUtils.isConnected(appContext)) {
                    return new ApiResponse(1002);
                } else {
                    return new ApiResponse(1000);
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }
    }

    /**
     * Uses the server URL when the user has one set, otherwise the portal URL. A trailing slash is
     * dropped first. A base with no path gets "/stalker_portal/c/version.js", and a base ending in
     * "/portal" gets "/portal/c/version.js". An unparsable URL gives 400.
     */
    public ApiResponse checkPortalVersion(User user) {
        String urlString;
        try {
            if (!user.usesServerUrl()) {
                String baseUrl = user.getPortalUrl();

                if (baseUrl.endsWith("/")) {
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                }

                URL url = new URL(baseUrl);
                // For a base made only of scheme and host, URL.getPath returns an empty string,
                // which selects the longer suffix.
                if (url.getPath().length() > 0) {
                    urlString = baseUrl + "/c/version.js";
                } else {
                    urlString = baseUrl + "/stalker_portal/c/version.js";
                }
            } else {
                String baseUrl = user.getServerUrl();

                if (baseUrl.endsWith("/")) {
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                }

                URL url = new URL(baseUrl);
                if (url.getPath().length() > 0) {
                    urlString = baseUrl + "/c/version.js";
                } else {
                    urlString = baseUrl + "/stalker_portal/c/version.js";
                }
            }
        } catch (MalformedURLException exception) {
            return new ApiResponse(400);
        }

        if (SdkInitializer.isBlocked(appContext, urlString)) {
            return new ApiResponse(404);
        } else {
            // A plain GET with no headers or authorization, since version.js is fetched before any
            // login.
            Request request = new Request.Builder()
                    .url(urlString)
                    .build();

            Response response = null;
            try {
                response = httpClient.newCall(request).execute();

                if (response.code() >= 300 && response.code() <= 308) {
                    String location = response.header("location");

                    if (!TextUtils.isEmpty(location)) {
                        if (!location.startsWith("http")) {
                            Uri baseUri = Uri.parse(urlString);
                            location = baseUri.getScheme() + "://" + baseUri.getAuthority() + location;
                        }

                        response.close();

                        if (SdkInitializer.isBlocked(appContext, location)) {
                            return new ApiResponse(404);
                        }

                        request = new Request.Builder().url(location).build();
                        response = httpClient.newCall(request).execute();
                    } else {
                        return new ApiResponse(404);
                    }
                }

                ApiResponse result;
                if (response.isSuccessful()) {
                    String entity = response.body().string();

                    Pattern responseNumberPattern = Pattern.compile("[0-9]+");
                    Pattern responseStringPattern = Pattern.compile("var\\s* ver\\s*=\\s*['\\\"](.*)['\\\"]");
                    Matcher versionNumberMatcher;

                    versionNumberMatcher = responseNumberPattern.matcher(entity);
                    Matcher versionStringMatcher = responseStringPattern.matcher(entity);

                    // The quoted ver assignment is tried first; for example var ver = '5.6.1';
                    // yields "5.6.1". Only if that is absent is the first run of digits anywhere
                    // in the body used. If neither is found the result is 1001.
                    if (versionStringMatcher.find()) {
                        result = parseVersionString(versionStringMatcher);
                    } else if (versionNumberMatcher.find()) {
                        result = parseVersionNumber(versionNumberMatcher);
                    } else {
                        result = new ApiResponse(1001);
                    }
                } else {
                    // A non-2xx reply gives a bare response carrying only the normalized code; its
                    // body is never read.
                    result = new ApiResponse(normalizeStatusCode(response.code()));
                }

                return result;
            } catch (SocketTimeoutException | UnknownHostException | SocketException exception) {
                if (NetworkUtils.isConnected(appContext)) {
                    if (exception instanceof SocketTimeoutException) {
                        return new ApiResponse(1003);
                    } else {
                        return new ApiResponse(404);
                    }
                } else {
                    return new ApiResponse(1000);
                }
            } catch (Throwable e) {
                if (NetworkUtils.isConnected(appContext)) {
                    return new ApiResponse(1002);
                } else {
                    return new ApiResponse(1000);
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }
    }

    private ApiResponse parseVersionNumber(Matcher matcher) {
        // A digit run too large for an int makes Integer.valueOf throw. That throw reaches
        // checkPortalVersion's catch-all and gives 1002 when connected.
        int version = Integer.valueOf(matcher.group(0));
        VersionNumberResponse response = new VersionNumberResponse();
        response.setVersion(version);
        response.setCode(200);
        return response;
    }

    private ApiResponse parseVersionString(Matcher matcher) {
        String version = matcher.group(1);
        VersionStringResponse response = new VersionStringResponse();
        response.setVersion(version);
        response.setCode(200);
        return response;
    }

    /**
     * Only a 404, after at most one redirect, counts as unavailable. Every other status, including
     * 500, is reported as 200.
     */
    public ApiResponse checkUrlAvailable(User user) {
        String urlString = user.getServerUrl();
        if (SdkInitializer.isBlocked(appContext, urlString)) {
            return new ApiResponse(404);
        } else {
            Request.Builder builder = new Request.Builder().url(urlString);
            Response response = null;
            try {
                Request request = builder.build();
                response = httpClient.newCall(request).execute();

                if (response.code() >= 300 && response.code() <= 308) {
                    String location = response.header("location");

                    if (!TextUtils.isEmpty(location)) {
                        if (!location.startsWith("http")) {
                            Uri baseUri = Uri.parse(urlString);
                            location = baseUri.getScheme() + "://" + baseUri.getAuthority() + location;
                        }

                        response.close();

                        if (SdkInitializer.isBlocked(appContext, location)) {
                            return new ApiResponse(404);
                        }

                        builder = new Request.Builder().url(location);
                        request = builder.build();
                        response = httpClient.newCall(request).execute();
                    } else {
                        return new ApiResponse(404);
                    }
                }

                if (response.code() == 404) {
                    return new ApiResponse(404);
                } else {
                    return new ApiResponse(200);
                }
            } catch (SocketTimeoutException | UnknownHostException | NoRouteToHostException | ConnectException exception) {
                if (NetworkUtils.isConnected(appContext)) {
                    if (exception instanceof SocketTimeoutException) {
                        return new ApiResponse(1003);
                    } else {
                        return new ApiResponse(404);
                    }
                } else {
                    return new ApiResponse(1000);
                }
            } catch (Throwable e) {
                if (NetworkUtils.isConnected(appContext)) {
                    return new ApiResponse(1002);
                } else {
                    return new ApiResponse(1000);
                }
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }
    }

    /**
     * Returns null on any error or when the reply has no data, so callers cannot tell those cases
     * apart.
     */
    public SettingsResponse getSettings(User user) {
        Type type = new TypeToken<ApiResponse<SettingsResponse>>() {
        }.getType();
        ApiResponse result = request(user, "/settings", "GET", null, type);
        if (result.isError() || result.getData() == null) {
            return null;
        } else {
            return (SettingsResponse) result.getData();
        }
    }

    /**
     * Passes a null type, so a successful body is discarded. A 401 still triggers the token
     * refresh in executeRequest.
     */
    public void ping(User user) {
        request(user, "/ping", "GET", null, null);
    }

    /**
     * Uses the raw ApiResponse type so the caller gets the code and message of the ping.
     */
    public ApiResponse fetchPing(User user) {
        Type type = new TypeToken<ApiResponse>() {
        }.getType();
        return request(user, "/ping", "GET", null, type);
    }

    public boolean updateParentPassword(User user, String newPassword) {
        RequestBody body = new FormBody.Builder()
                .add("parent_password", newPassword)
                .build();

        // True only for a 2xx reply, because executeRequest returns null only on success when no
        // type is given. That includes success on the retry after a token refresh.
        return (request(user, "/settings", "PUT", body, null) == null);
    }

    public String getChannelLink(User user, int channelId) {
        Type type = new TypeToken<ApiResponse<ChannelLink>>() {
        }.getType();
        ApiResponse result = request(user, "/tv-channels/" + channelId + "/link", "GET", null, type);

        if (result.isError() || result.getData() == null) {
            return null;
        } else {
            return ((ChannelLink) result.getData()).getUrl();
        }
    }

    /**
     * Paging starts from the first page's own offset. With offset 50, limit 50 and total 120 it
     * fetches offsets 50 and 100, then stops at 150. With total 100 it fetches 50 and 100, because
     * the loop ends only when offset exceeds the total. Failed pages are skipped, not retried, and
     * the first page's failure returns null.
     */
    public ArrayList<Playlist> getTvChannels(User user) {
        Type type = new TypeToken<ApiResponse<ArrayList<Playlist>>>() {
        }.getType();
        ApiResponse result = request(user, "/tv-channels", "GET", null, type);

        ArrayList<Playlist> channels = null;
        if (!result.isError() && result.getData() != null) {
            ArrayList<Playlist> tvChannels = (ArrayList<Playlist>) result.getData();
            // Copies the first page into a new list so later pages are appended to this list and
            // not to the parsed one.
            channels = new ArrayList<Playlist>();
            channels.addAll(tvChannels);

            int offset = result.getOffset();
            int totalCount = result.getTotal();
            int limit = result.getLimit();

            if (offset > 0 && limit > 0 && totalCount > offset) {
                while (true) {
                    result = request(user, "/tv-channels?offset=" + offset + "&limit=" + limit, "GET", null, type);

                    if (!result.isError() && result.getData() != null) {
                        tvChannels = (ArrayList<Playlist>) result.getData();
                        channels.addAll(tvChannels);
                    }

                    offset += limit;
                    if (offset > totalCount) {
                        break;
                    }
                }
            }
        }

        return channels;
    }

    public ArrayList<TvGenre> getTvGenres(User user) {
        Type type = new TypeToken<ApiResponse<ArrayList<TvGenre>>>() {
        }.getType();
        ApiResponse result = request(user, "/tv-genres", "GET", null, type);

        if (result.isError() || result.getData() == null) {
            return null;
        } else {
            return (ArrayList<TvGenre>) result.getData();
        }
    }

    /**
     * A grouped request is parsed as a map from Integer to item lists, otherwise as a flat list.
     * The return type is Object, so callers must cast according to isGrouped.
     */
    public Object fetchCategoryItems(CategoryRequest requestData) {
        Type type;
        if (requestData.isGrouped()) {
            type = new TypeToken<ApiResponse<Map<Integer, ArrayList<CategoryItem>>>>() {
            }.getType();
        } else {
            type = new TypeToken<ApiResponse<ArrayList<CategoryItem>>>() {
            }.getType();
        }

        ApiResponse result = request(requestData.getUser(), requestData.getEndpoint(), "GET", null, type);
        if (result.isError() || result.getData() == null) {
            return null;
        } else {
            return result.getData();
        }
    }

    /**
     * Sends PUT with favorite=true. The result is ignored, so failures are not reported.
     */
    public void addFavoriteChannel(User user, int channelId) {
        RequestBody body = new FormBody.Builder()
                .add("channelId", String.valueOf(channelId))
                .add("favorite", String.valueOf(true))
                .build();

        request(user, "/tv-channels/" + channelId, "PUT", body, null);
    }

    public void removeFavoriteChannel(User user, int channelId) {
        RequestBody body = new FormBody.Builder()
                .add("channelId", String.valueOf(channelId))
                .add("favorite", String.valueOf(false))
                .build();
        request(user, "/tv-channels/" + channelId, "PUT", body, null);
    }

    public String getEpgLink(User user, int channelId) {
        Type type = new TypeToken<ApiResponse<EpgLink>>() {
        }.getType();
        ApiResponse result = request(user, "/epg/" + channelId + "/link", "GET", null, type);

        if (!result.isError() && result.getData() != null) {
            return ((EpgLink) result.getData()).getUrl();
        } else {
            return null;
        }
    }

    /**
     * Returns the items with the server's total, for example to drive further paging. It returns
     * null on error or missing data.
     */
    public Pair<ArrayList<MediaItem>, Integer> fetchChannelPage(ChannelPageRequest data) {
        Type type = new TypeToken<ApiResponse<ArrayList<MediaItem>>>() {
        }.getType();
        ApiResponse result = request(data.getUser(), data.getEndpoint(), "GET", null, type);

        if (result.isError()) {
            return null;
        } else {
            if (result.getData() == null) {
                return null;
            } else {
                return new Pair<>((ArrayList<MediaItem>) result.getData(), result.getTotal());
            }
        }
    }

    public ArrayList<MovieCategory> getMovieCategories(User user) {
        Type type = new TypeToken<ApiResponse<ArrayList<MovieCategory>>>() {
        }.getType();
        ApiResponse result = request(user, "/movie-categories", "GET", null, type);

        if (result.isError() || result.getData() == null) {
            return null;
        } else {
            return (ArrayList<MovieCategory>) result.getData();
        }
    }

    /**
     * Sends the request's own body as a PUT to the movie; the outcome is discarded.
     */
    public void updateMovie(MovieUpdateRequest request) {
        request(request.getUser(), "/movies/" + request.getMovieId(), "PUT", request.getBody(), null);
    }

    public ArrayList<MovieFile> getMovieFiles(User user, int movieId) {
        Type type = new TypeToken<ApiResponse<ArrayList<MovieFile>>>() {
        }.getType();
        ApiResponse result = request(user, "/movies/" + movieId + "/files", "GET", null, type);

        if (result.isError()) {
            return null;
        } else {
            if (result.getData() == null) {
                return null;
            } else {
                return (ArrayList<MovieFile>) result.getData();
            }
        }
    }

    public String getFileLink(User user, int movieId, int fileId) {
        Type type = new TypeToken<ApiResponse<FileLink>>() {
        }.getType();
        ApiResponse result = request(user, "/movies/" + movieId + "/files/" + fileId + "/link", "GET", null, type);

        if (result.isError() || result.getData() == null) {
            return null;
        } else {
            return ((FileLink) result.getData()).getUrl();
        }
    }

    public ArrayList<Season> getMovieSeasons(User user, int movieId) {
        Type type = new TypeToken<ApiResponse<ArrayList<Season>>>() {
        }.getType();
        ApiResponse result = request(user, "/movies/" + movieId + "/seasons", "GET", null, type);

        ArrayList<Season> seasons = null;
        if (!result.isError() && result.getData() != null) {
            // Seasons page the same way as getTvChannels, starting from the first page's offset.
            seasons = new ArrayList<>((ArrayList<Season>) result.getData());

            int offset = result.getOffset();
            int totalCount = result.getTotal();
            int limit = result.getLimit();

            if (offset > 0 && limit > 0 && totalCount > offset) {
                while (true) {
                    result = request(user, "/movies/" + movieId + "/seasons?offset=" + offset + "&limit=" + limit, "GET", null, type);

                    if (!result.isError() && result.getData() != null) {
                        seasons.addAll((ArrayList<Season>) result.getData());
                    }

                    offset += limit;
                    if (offset > totalCount) {
                        break;
                    }
                }
            }
        }

        return seasons;
    }

    public ArrayList<Episode> getSeasonEpisodes(User user, int movieId, int seasonId) {
        Type type = new TypeToken<ApiResponse<ArrayList<Episode>>>() {
        }.getType();
        ApiResponse result = request(user, "/movies/" + movieId + "/seasons/" + seasonId + "/episodes", "GET", null, type);

        ArrayList<Episode> episodes = null;
        if (!result.isError() && result.getData() != null) {
            episodes = new ArrayList<Episode>();
            episodes.addAll((ArrayList<Episode>) result.getData());

            int offset = result.getOffset();
            int totalCount = result.getTotal();
            int limit = result.getLimit();

            // The extra size check skips paging entirely when the first page already holds
            // totalCount episodes or more.
            if (offset > 0 && limit > 0 && totalCount > offset && episodes.size() < totalCount) {
                while (true) {
                    result = request(user, "/movies/" + movieId + "/seasons/" + seasonId + "/episodes?offset=" + offset + "&limit=" + limit, "GET",
                            null, type);

                    if (!result.isError() && result.getData() != null) {
                        episodes.addAll((ArrayList<Episode>) result.getData());
                    }

                    offset += limit;
                    if (offset > totalCount) {
                        break;
                    }
                }
            }
        }

        return episodes;
    }

    /**
     * Returns the whole response so callers can inspect the code as well as the MediaItem.
     */
    @SuppressWarnings("unchecked")
    public ApiResponse getMovie(User user, int movieId) {
        Type type = new TypeToken<ApiResponse<MediaItem>>() {
        }.getType();
        return request(user, "/movies/" + movieId, "GET", null, type);
    }

    public ApiResponse getModules(User user) {
        Type type = new TypeToken<ApiResponse<ArrayList<String>>>() {
        }.getType();
        return request(user, "/modules", "GET", null, type);
    }

    /**
     * Returns false for an empty message, or when no installed app handles the mailto intent.
     * Otherwise it opens a mail composer with the text prefilled and returns true.
     */
    public boolean sendFeedback(String application, String email, String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        } else {
            StringBuilder text = new StringBuilder(256);

            // Application and Email lines are added only when non-empty; Message is always
            // present.
            if (!TextUtils.isEmpty(application)) {
                text.append("Application: ");
                text.append(application);
                text.append("\n\n");
            }

            text.append("Message: ");
            text.append(message);
            text.append("\n\n");

            if (!TextUtils.isEmpty(email)) {
                text.append("Email: ");
                text.append(email);
                text.append('\n');
            }

            text.append("Device API: ");
            text.append(Build.VERSION.SDK_INT);
            text.append("\nScreen size: ");
            text.append(appContext.getResources().getDisplayMetrics().widthPixels);
            text.append('x');
            text.append(appContext.getResources().getDisplayMetrics().heightPixels);
            text.append("\nScreen density: ");

            int deviceDpi = appContext.getResources().getDisplayMetrics().densityDpi;
            // Only the six standard buckets get a label; any other density, such as 213, prints
            // "Unknown".
            switch (deviceDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    text.append("LDPI");
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    text.append("MDPI");
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    text.append("HDPI");
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    text.append("XHDPI");
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    text.append("XXHDPI");
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    text.append("XXXHDPI");
                    break;
                default:
                    text.append("Unknown");
                    break;
            }

            text.append("\nDevice Model: ")
                    .append(Build.MODEL)
                    .append("\nDevice Product: ")
                    .append(Build.PRODUCT)
                    .append("\nDevice Manufacturer: ")
                    .append(Build.MANUFACTURER)
                    .append("\nDevice Industrial Design: ")
                    .append(Build.DEVICE)
                    .append("\nApp version code: ")
                    .append(205);

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@tvapp.example"));
            intent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
            // Starting an activity from an application context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                appContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException exception) {
                return false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public ApiResponse createMediaInfo(User user, String mediaType, int mediaId) {
        Type type = new TypeToken<ApiResponse<MediaInfo>>() {
        }.getType();
        // current_sessions[] is always sent, with an empty value.
        RequestBody body = new FormBody.Builder()
                .add("type", mediaType)
                .add("media_id", String.valueOf(mediaId))
                .add("current_sessions[]", "")
                .build();
        return request(user, "/media-info", "POST", body, type);
    }

    public void deleteMediaInfo(User user, String uid) {
        // A null body makes buildRequest call the no-argument delete().
        request(user, "/media-info/" + uid, "DELETE", null, null);
    }

    /**
     * Sends the status and time as form fields in a PUT on the file; the outcome is discarded.
     */
    public void updateWatchedStatus(User user, int movieId, int fileId, String scrobbleStatus, int scrobbleTime) {
        RequestBody body = new FormBody.Builder()
                .add("watched_status", scrobbleStatus)
                .add("watched_time", String.valueOf(scrobbleTime))
                .build();

        request(user, "/movies/" + movieId + "/files/" + fileId, "PUT", body, null);
    }

    public Message getMessage(User user) {
        Type type = new TypeToken<ApiResponse<Message>>() {
        }.getType();
        // Calls executeRequest directly with refresh allowed, which behaves the same as going
        // through request.
        ApiResponse result = executeRequest(user, "/message", "GET", null, type, true);

        if (result.isError() || result.getData() == null) {
            return null;
        } else {
            return (Message) result.getData();
        }
    }

    /**
     * Uses its own OkHttpClient with redirects on and default timeouts, not the shared one, so
     * none of the shared client's SSL setup or redirect checks apply. The whole built URL,
     * including the query with the device parameters, is checked with isBlocked before sending.
     */
    public ActivationResponse<ActivationCode> requestActivationCode(String model, String deviceId, String token) {
        String macbook = DeviceIdentifier.getDeviceId();
        String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        String os = "Android";
        String osLevel = String.valueOf(Build.VERSION.SDK_INT);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .followSslRedirects(true)
                .followRedirects(true)
                .build();
        InAppPurchaseApi inAppPurchaseApi = new Retrofit.Builder()
                .baseUrl(Preferences.getActivationUrl(appContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
                .create(InAppPurchaseApi.class);

        Call<ActivationCode> call = inAppPurchaseApi.getActivationCode(
                macbook,
                deviceName,
                os,
                "2.3.105",
                osLevel,
                model,
                deviceId,
                token
        );

        if (SdkInitializer.isBlocked(appContext, call.request().url().toString())) {
            return new ActivationResponse<>(appContext, 404, null);
        } else {
            try {
                retrofit2.Response<ActivationCode> response = call.execute();

                ActivationCode version = null;
                if (response.isSuccessful()) {
                    version = response.body();
                }

                // Carries the HTTP code, and the body only on a 2xx.
                return new ActivationResponse<>(appContext, response.code(), version);
            } catch (Throwable e) {
                if (NetworkUtils.isConnected(appContext)) {
                    // A throw while connected gives code 0; without a connection it gives -1.
                    return new ActivationResponse<>(appContext, 0, null);
                } else {
                    return new ActivationResponse<>(appContext, -1, null);
                }
            }
        }
    }

    /**
     * Radio channels page exactly like getTvChannels.
     */
    public ArrayList<Channel> getRadioChannels(User user) {
        Type type = new TypeToken<ApiResponse<ArrayList<Channel>>>() {
        }.getType();
        ApiResponse result = request(user, "/radio-channels", "GET", null, type);

        ArrayList<Channel> channels = null;
        if (!result.isError() && result.getData() != null) {
            channels = new ArrayList<Channel>();
            channels.addAll((ArrayList<Channel>) result.getData());

            int offset = result.getOffset();
            int totalCount = result.getTotal();
            int limit = result.getLimit();

            if (offset > 0 && limit > 0 && totalCount > offset) {
                while (true) {
                    result = request(user, "/radio-channels?offset=" + offset + "&limit=" + limit, "GET", null, type);

                    if (!result.isError() && result.getData() != null) {
                        channels.addAll((ArrayList<Channel>) result.getData());
                    }

                    offset += limit;
                    if (offset > totalCount) {
                        break;
                    }
                }
            }
        }

        return channels;
    }

    public boolean setRadioFavorite(User user, int channelId, boolean favorite) {
        RequestBody body = new FormBody.Builder()
                .add("channelId", String.valueOf(channelId))
                .add("favorite", String.valueOf(favorite))
                .build();

        // True only for a 2xx reply, since a typeless request returns null only on success.
        return (request(user, "/radio-channels/" + channelId, "PUT", body, null) == null);
    }


    /**
     * 2xx gives 200, and 500 or above gives 500. Negative codes and any 4xx outside 400, 401, 403,
     * 404, 405 and 406 give 1002. Everything else, including 1xx, 3xx and those six codes, passes
     * through unchanged; for example 204 gives 200, 409 gives 1002, 503 gives 500 and 302 stays
     * 302.
     */
    private int normalizeStatusCode(int statusCode) {
        if (statusCode >= 200 && statusCode < 300) {
            return 200;
        } else if (statusCode >= 500) {
            return 500;
        } else if (statusCode < 0 || statusCode >= 400 && statusCode != 400 && statusCode != 401 && statusCode != 403 && statusCode != 404 && statusCode != 405 && statusCode != 406) {
            return 1002;
        } else {
            return statusCode;
        }
    }

    private void configureNoOpSsl(OkHttpClient.Builder builder) {

    }
}

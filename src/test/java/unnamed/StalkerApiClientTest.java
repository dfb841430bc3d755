/*
 * Tests the portal HTTP client against a stub portal on a free local port. The stub is started on
 * the first setUp, shared by every test in the class and stopped after the class. Each test builds
 * a new client; grant asks for a token with the password grant, and signIn attaches that session
 * to a new User. A second throwaway server built by serve provides a redirect, an old version file
 * and a failing endpoint. Between them the tests cover sign-in, token refresh, paging, favourites,
 * media info, version parsing, activation and how status codes and network loss are reported.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.mimetec.stalkertv.users.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import portal.StubPortal;

@RunWith(RobolectricTestRunner.class)
public class StalkerApiClientTest {
    /**
     * Static so that one stub portal serves every test method; it is started lazily in setUp.
     */
    private static StubPortal portal;
    private Application context;
    private StalkerApiClient client;

    @Before
    public void setUp() {
        if (portal == null) {
            // Port 0 lets the system pick a free port. url() reports the address the stub actually
            // got.
            portal = StubPortal.start(0);
        }
        context = RuntimeEnvironment.getApplication();
        client = new StalkerApiClient(context);
    }

    @AfterClass
    public static void tearDown() {
        // Clearing the field after stopping means a later run of this class starts a new stub
        // portal.
        portal.stop();
        portal = null;
    }

    private AuthResponse grant(String portalUrl) {
        // Asserting success first makes a refused grant fail here, instead of as a
        // ClassCastException on the next line.
        ApiResponse result = client.requestToken(new User(context, portalUrl, "demo", "demo123"), "password");
        assertFalse(result.isError());
        return (AuthResponse) result;
    }

    private User signIn(String portalUrl) {
        User user = new User(context, portalUrl, "demo", "demo123");
        user.setSession(grant(portalUrl));
        return user;
    }

    @Test
    public void signInThenAuthorisedCall() {
        ApiResponse result = SessionManager.getInstance().signIn(context, portal.url(), "demo", "demo123");
        assertFalse(result.isError());
        User user = SessionManager.getInstance().getPortal();
        // The stub portal answers the demo account with user id 17.
        assertEquals(17, user.getUserId());
        // The portal answers users/... only with the token in the Authorization header.
        assertTrue(((ArrayList<?>) client.getModules(user).getData()).contains("radio"));
        assertNotNull(client.getSettings(user));
    }

    @Test
    public void staleTokenIsRefreshedAndTheCallRetriedOnce() {
        User user = signIn(portal.url());
        String usedRefresh = user.getRefreshToken();
        // The portal rejects "stale". The client must refresh with the refresh token and retry, so
        // the radio call still returns all eight channels.
        user.setAccessToken("stale");

        assertEquals(8, client.getRadioChannels(user).size());
        assertNotEquals("stale", user.getAccessToken());
        // A refresh hands out a new refresh token as well as a new access token.
        assertNotEquals(usedRefresh, user.getRefreshToken());

        // A refresh token is good once: with it spent, the user has to sign in again.
        user.setAccessToken("stale");
        user.setRefreshToken(usedRefresh);
        // The flag is cleared first, so the check below proves that this failed call set it.
        SessionManager.getInstance().setReloginRequired(false);
        // The failed refresh makes getSettings return null.
        assertNull(client.getSettings(user));
        assertTrue(SessionManager.getInstance().isReloginRequired());
    }

    @Test
    public void wrongPasswordIsRefused() {
        ApiResponse result = SessionManager.getInstance().signIn(context, portal.url(), "demo", "wrong");
        assertTrue(result.isError());
        assertEquals(401, result.getCode());
        assertEquals("Login or password incorrect", result.getMessage());
    }

    @Test
    public void redirectsAreFollowed() throws IOException {
        HttpServer moved = serve();
        try {
            // Both the token grant (a POST) and the API calls go through the 307.
            User user = signIn(base(moved) + "/stalker_portal");
            // Eight channels arrive through the redirecting server, so the API calls follow the
            // 307 as well as the token grant.
            assertEquals(8, client.getRadioChannels(user).size());
        } finally {
            moved.stop(0);
        }
    }

    @Test
    public void pagingGathersEveryPage() {
        User user = signIn(portal.url());
        ArrayList<Channel> channels = client.getRadioChannels(user);
        assertEquals(8, channels.size());
        // The last of the eight channels has id 8, so pages after the first were fetched and
        // joined.
        assertEquals(8, channels.get(7).getId());
        // Episodes are gathered across pages too: seven for the requested series and season.
        assertEquals(7, client.getSeasonEpisodes(user, 6, 601).size());
    }

    @Test
    public void favouriteShowsOnTheNextRead() {
        User user = signIn(portal.url());
        // Channel id 3 sits at index 2, and each write shows up on the next full read.
        client.setRadioFavorite(user, 3, true);
        assertTrue(client.getRadioChannels(user).get(2).isFavorite());
        client.setRadioFavorite(user, 3, false);
        assertFalse(client.getRadioChannels(user).get(2).isFavorite());
    }

    @Test
    public void mediaInfoIsCreatedThenDeleted() {
        User user = signIn(portal.url());
        ApiResponse result = client.createMediaInfo(user, "radio", 2);
        // The media info's url is the uid the portal recorded. Deleting by that uid removes it
        // from the portal.
        String uid = ((MediaInfo) result.getData()).getUrl();
        assertTrue(portal.mediaInfoUids().contains(uid));
        client.deleteMediaInfo(user, uid);
        assertFalse(portal.mediaInfoUids().contains(uid));
    }

    @Test
    public void versionJsInBothForms() throws IOException {
        // An empty password is enough, because the version check makes no authorised call. The
        // body is parsed as a version string or as a number, as in the legacy case, and each gives
        // its own response type.
        ApiResponse string = client.checkPortalVersion(new User(context, portal.url(), "demo", ""));
        assertEquals("5.6.1", ((VersionStringResponse) string).getVersion());
        HttpServer legacy = serve();
        try {
            ApiResponse number = client.checkPortalVersion(new User(context, base(legacy) + "/legacy", "demo", ""));
            assertEquals(52, ((VersionNumberResponse) number).getVersion());
        } finally {
            legacy.stop(0);
        }
    }

    @Test
    public void activationCodeIsAnsweredUnpaid() {
        // The activation URL is the portal's root, formed by replacing the portal path with "/".
        Preferences.setActivationUrl(context, portal.url().replace("/stalker_portal", "/"));
        ActivationResponse<ActivationCode> result = client.requestActivationCode("model", "device", "token");
        // A 402 reply counts as an error and carries no activation code.
        assertEquals(402, result.getCode());
        assertTrue(result.isError());
        assertNull(result.getData());
    }

    @Test
    public void statusCodesAreNormalised() throws IOException {
        User user = signIn(portal.url());
        // 422 (an unknown media type) is none of the codes the app tells apart.
        assertEquals(1002, client.createMediaInfo(user, "podcast", 1).getCode());
        // An unknown media id keeps the portal's 404.
        assertEquals(404, client.createMediaInfo(user, "radio", 99).getCode());
        HttpServer busy = serve();
        try {
            // The busy endpoint's 503 is reported as 500.
            assertEquals(500, client.requestToken(new User(context, base(busy) + "/busy", "demo", "demo123"), "password").getCode());
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void noNetworkGives1000() throws IOException {
        int closedPort;
        // Opening and then closing a socket on a free port leaves a port where nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        User away = new User(context, "http://127.0.0.1:" + closedPort + "/stalker_portal", "demo", "demo123");
        // The session comes from the real portal, so the client has a valid token and actually
        // tries the call against the closed port.
        away.setSession(grant(portal.url()));
        // With no active network the client reports code 1000. Its first broadcast announces that
        // the network is unavailable.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        assertEquals(1000, client.getModules(away).getCode());
        assertEquals(Actions.NETWORK_UNAVAILABLE, shadowOf(context).getBroadcastIntents().get(0).getAction());
    }

    /** A second server: /stalker_portal moves to the stub portal, /legacy has an old version.js, /busy is down. */
    private static HttpServer serve() throws IOException {
        // The server listens on loopback, with a system-chosen port and a default backlog (0).
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/stalker_portal", ex -> {
            // Everything after the prefix, including any query string, is appended to the stub
            // portal's URL. A 307 keeps the method and body, so a POST stays a POST.
            String path = ex.getRequestURI().toString().substring("/stalker_portal".length());
            ex.getResponseHeaders().set("Location", portal.url() + path);
            reply(ex, 307, "");
        });
        server.createContext("/legacy/c/version.js", ex -> reply(ex, 200, "52"));
        server.createContext("/busy", ex -> reply(ex, 503, "down for maintenance"));
        server.start();
        return server;
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // For this server a length of -1 means no body. A length of 0 would instead switch to
        // chunked encoding.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String base(HttpServer server) {
        // URL of a server from serve, built from the port it was given.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}

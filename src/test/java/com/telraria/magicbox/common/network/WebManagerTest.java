/*
 * Integration tests of WebManager against a local SchoolServer started for each test on a free
 * port, serving stub data from a directory. Every call goes over real HTTP, and Events records the
 * listener callbacks. The tests cover which ids map to services, sign-in and catalogue parsing,
 * validation errors, the mapping of failures to codes and messages, launch links answered only for
 * a user's own products, and cancelling one request by id. MagicBoxApp's web constant is pointed
 * at the server, and calls that need a session first get a token stored in login preferences.
 */
package com.telraria.magicbox.common.network;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.authentication.services.GetTokenService;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;
import com.telraria.magicbox.library.parsers.AssessmentJsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class WebManagerTest {

    /**
     * Records each callback as a string in arrival order and keeps the last response and
     * validation errors for the assertions.
     */
    static class Events implements WebServiceListener {
        final List<String> seen = new ArrayList<>();
        MasterResponse response;
        ValidationError[] errors;

        public void onServiceBegin(int code) { seen.add("begin " + code); }
        public void onServiceSuccess(MasterResponse r, int code) { response = r; seen.add("success " + code); }
        public void onServiceError(String msg, int taskCode, int errorCode) { seen.add("error " + taskCode + " " + errorCode + " " + msg); }
        public void onValidationError(ValidationError[] e, int code) { errors = e; seen.add("validation " + code); }

        /**
         * Waits up to 15 s for a second event (begin plus an outcome), idling the main looper
         * because callbacks are delivered there; on timeout it returns the latest event, so a
         * missing outcome fails the assertion as a "begin" string.
         */
        String last() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (seen.size() < 2 && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            return seen.get(seen.size() - 1);
        }
    }

    private SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS choose a free port; server.port() reports the one bound.
        server = SchoolServer.start(0, Paths.get("stubs/server/data"));
        useSchool("127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        // The catalogue test leaves its parsed response in this static.
        ProductCatalogueService.totalResponses = null;
    }

    private static void useSchool(String address) {
        MagicBoxApp.getAppInstance().setWebConstantInstance(WebConstant.getInstance(address));
    }

    /**
     * Stores the token and user name synchronously where authenticated services read them.
     */
    private void signIn(String token) {
        MagicBoxApp.appContext.getSharedPreferences("login_details", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("userName", "student1").commit();
    }

    private static String text(int id) {
        return MagicBoxApp.appContext.getString(id);
    }

    @Test
    public void signInThenCatalogue() throws Exception {
        // For ids 1 to 62 with a null listener, only these nine give no service.
        List<Integer> none = Arrays.asList(14, 24, 40, 42, 56, 57, 58, 59, 62);
        for (int id = 1; id <= 62; id++) {
            assertEquals("id " + id, none.contains(id), WebManager.getService(id, null) == null);
        }
        Events token = new Events();
        WebService service = WebManager.getService(5, token);
        assertTrue(service instanceof GetTokenService);
        // Begin is reported by getService itself, before any request is sent.
        assertEquals(Collections.singletonList("begin 5"), token.seen);
        service.getData("student1", "read123");
        assertEquals("success 5", token.last());

        // The token the server issued in the sign-in above.
        signIn(server.tokenOf("student1"));
        Events catalogue = new Events();
        WebManager.getService(9, catalogue).getData();
        assertEquals("success 9", catalogue.last());
        ProductCatalogueResponse products = (ProductCatalogueResponse) catalogue.response;
        // The catalogue service keeps the parsed response in a static as well as passing it to the
        // listener.
        assertSame(products, ProductCatalogueService.totalResponses);
        assertEquals(4, products.productDetail.size());
        ProductCatalogueResponse.ProductDetail first = products.productDetail.get(0);
        assertEquals("101", first.productId);
        assertEquals("http://127.0.0.1:" + server.port() + "/files/products/101.zip", first.downloadPath);
        assertEquals("Subject", first.filterList.get(0).filterName);

        // the book's assessments, re-serialised and parsed as validateAssessmentHotspotDownloadResponse does
        Events hotspots = new Events();
        AssessmentHotspotDownloadRequest request = new AssessmentHotspotDownloadRequest();
        request.setBookID("101");
        WebManager.getService(12, hotspots).getData(request);
        assertEquals("success 12", hotspots.last());
        ReadOfflineDatabaseHandler offline = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
        // The response is re-serialised with Gson and parsed, then one hotspot row is expected
        // with productId, assessmentId, questionId, pageNum and title joined by slashes.
        offline.insertAssessmentsHotSpotInfo(new AssessmentJsonParser().parseServerResponse(new Gson().toJson(hotspots.response)));
        assertEquals("101/9001/1/3/What do seeds need?", DatabaseUtils.stringForQuery(offline.getReadableDatabase(),
                "SELECT productId || '/' || assessmentId || '/' || questionId || '/' || pageNum || '/' || title FROM ProductAssessmentsHotSpot", null));
    }

    @Test
    public void badRequestsGiveValidationErrors() throws Exception {
        Events wrongPassword = new Events();
        WebManager.getService(5, wrongPassword).getData("student1", "nope");
        assertEquals("validation 5", wrongPassword.last());
        assertEquals("password", wrongPassword.errors[0].field);

        Events unknownUser = new Events();
        WebManager.getService(1, unknownUser).getData("nobody");
        assertEquals("validation 1", unknownUser.last());
        assertEquals("No user with that name", unknownUser.errors[0].message);
    }

    @Test
    public void failuresMapToCodes() throws Exception {
        Events unknownToken = new Events();
        signIn("not-a-token");
        WebManager.getService(9, unknownToken).getData();
        // A token the server does not know maps to error code 1 with the technical-error message.
        assertEquals("error 9 1 " + text(R.string.error_tech), unknownToken.last());

        // Binding port 0 and closing it gives a port nobody listens on, so the request fails to
        // connect and maps to code 2 with the network message.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        useSchool("127.0.0.1:" + closed);
        Events offline = new Events();
        WebManager.getService(33, offline).getData();
        assertEquals("error 33 2 " + text(R.string.error_network), offline.last());

        Events moved = new Events();
        // Errors fed straight to onErrorResponse: a 302 maps to code 10 and a timeout to code 1,
        // both with the time-out message.
        WebManager.getService(25, moved).onErrorResponse(new ServerError(new NetworkResponse(302, new byte[0], false, 0, Collections.emptyList())));
        assertEquals("error 25 10 " + text(R.string.error_time_out), moved.last());

        Events slow = new Events();
        WebManager.getService(25, slow).onErrorResponse(new TimeoutError());
        assertEquals("error 25 1 " + text(R.string.error_time_out), slow.last());
    }

    /** The address, not following a redirect. */
    private static HttpURLConnection get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        return c;
    }

    @Test
    public void browserLaunchesAnswerOnlyTheUsersOwnProducts() throws Exception {
        // Both users sign in so the server holds a token for each.
        for (String[] user : new String[][]{{"student1", "read123"}, {"teacher1", "teach123"}}) {
            Events token = new Events();
            WebManager.getService(5, token).getData(user[0], user[1]);
            assertEquals("success 5", token.last());
        }
        WebConstant web = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // The teacher's own product 202 redirects to its external address; the same link with the
        // student's token gives 404, a tool launch for the student's product 102 returns a page
        // with its title, and an unknown token gives 401.
        HttpURLConnection link = get(web.EXT_RESOURCE_LAUNCH_PATH + "?token=" + server.tokenOf("teacher1") + "&productid=202");
        assertEquals(302, link.getResponseCode());
        assertEquals("https://video.example.org/tides", link.getHeaderField("Location"));
        HttpURLConnection tool = get(web.URL_LTI_TOOL_LAUNCH + "102&token=" + server.tokenOf("student1"));
        assertEquals(200, tool.getResponseCode());
        assertTrue(new String(tool.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains(">Ocean Songs<"));
        assertEquals(404, get(web.EXT_RESOURCE_LAUNCH_PATH + "?token=" + server.tokenOf("student1") + "&productid=202").getResponseCode());
        assertEquals(401, get(web.URL_LTI_TOOL_LAUNCH + "102&token=unknown").getResponseCode());
    }

    @Test
    public void cancelServiceCancelsOnlyThatId() throws Exception {
        signIn(server.tokenOf("student1"));
        Events token = new Events();
        WebManager.getService(5, token).getData("student1", "read123");
        token.last();
        // Stored again after the sign-in finishes, so the preferences hold the token the server
        // has for student1 at that point.
        signIn(server.tokenOf("student1"));

        Events cancelled = new Events();
        Events kept = new Events();
        WebManager.getService(9, cancelled).getData();
        WebManager.getService(4, kept).getData();
        // Cancelled right after both requests are queued; the other request still succeeds, and
        // the 300 ms wait plus idle gives a late response to 9 time to arrive, so seeing only
        // "begin 9" shows it was dropped.
        WebManager.cancelService(9);
        assertEquals("success 4", kept.last());
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(Collections.singletonList("begin 9"), cancelled.seen);
        assertNotNull(kept.response);
    }
}

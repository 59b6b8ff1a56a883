/*
 * Tests WLANControl logins against a local StubServer that acts as both the HTTP proxy and a WISPr
 * portal, checking how reply codes and the connected SSID turn into error codes. It also covers
 * the HTML form parsers, HttpAccess retrying through a proxy that fails at first, the widget's
 * view visibility for each mode and screen state, and how widget deletion updates the stored
 * client list. Each login connects the shadow Wi-Fi to an SSID, then runs the main looper until
 * the callback delivers its result.
 */
package jp.co.galsalia.WifiConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import stub.StubServer;

/** The rules the login rests on: WISPr replies, and the widget's view for each mode. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WLANControlTest {

    private Application app;
    private StubServer portal;
    /** What the portal's login answers (the body of AuthenticationReply). */
    private volatile String reply;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetProcessState();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        CustomizeBase.initialize(app);
        // The handler answers according to where a request is going: to another host, to /portal,
        // or to the login.
        portal = new StubServer(request -> {
            if (!"localhost".equals(request.host)) {
                // Because the stub is the proxy, requests for any other host arrive here, and each
                // is redirected to the portal page.
                return new StubServer.Response(302, "").header("Location", "http://localhost:" + portal.port() + "/portal");
            }
            if (request.path.equals("/portal")) {
                // The portal page holds a WISPr Redirect (MessageType 100) inside an HTML comment,
                // and its LoginURL points at the stub's TLS port.
                return new StubServer.Response(200, "<!-- <?xml version=\"1.0\"?><WISPAccessGatewayParam><Redirect>"
                        + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode><LoginURL>https://localhost:"
                        + portal.tlsPort() + "/login</LoginURL></Redirect></WISPAccessGatewayParam> -->");
            }
            // Every other path is treated as the login; it answers an AuthenticationReply
            // (MessageType 120) whose inner elements come from the reply field set by the test.
            return new StubServer.Response(200, "<!-- <?xml version=\"1.0\"?><WISPAccessGatewayParam><AuthenticationReply>"
                    + "<MessageType>120</MessageType>" + reply + "</AuthenticationReply></WISPAccessGatewayParam> -->");
        });
        portal.useAsProxy();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the stub and clears the proxy host properties, so later tests in the same process
        // connect directly.
        portal.close();
        System.clearProperty("http.proxyHost");
        System.clearProperty("https.proxyHost");
    }

    /**
     * The result goes into a one-element array because the lambda cannot assign a local variable;
     * waitFor runs the main looper until the callback fills it.
     */
    private WLANControl.WLANControlParam login(String ssid) throws Exception {
        TestSupport.connectWifi(app, ssid);
        final WLANControl.WLANControlParam[] result = new WLANControl.WLANControlParam[1];
        new WLANControl(app).startLogin(WLANControl.LoginType.WI2, "user1", "secret1",
                param -> result[0] = param, 1, WLANControl.LoginSubType.NORMAL, "");
        TestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void wisprRepliesDecideTheResult() throws Exception {
        reply = "<ResponseCode>50</ResponseCode><LogoffURL>http://localhost/logoff</LogoffURL>";
        // ResponseCode 50 together with a LogoffURL is a successful login.
        assertEquals(WLANControl.ERROR_CODE.ERROR_NO_ERROR, login("Wi2").errorCode);

        // a success without a logout URL is refused, except on an SSID that needs no logout
        reply = "<ResponseCode>50</ResponseCode>";
        assertEquals(WLANControl.ERROR_CODE.ERROR_AUTH, login("Wi2").errorCode);
        assertEquals(WLANControl.ERROR_CODE.ERROR_NO_ERROR, login("wifi_square").errorCode);

        // ResponseCode 100 means roaming, and only the text after the "|" is kept: "Wi2 Service
        // not Apply | partner only" gives "partner only".
        reply = "<ResponseCode>100</ResponseCode><ReplyMessage>Wi2 Service not Apply | partner only</ReplyMessage>";
        WLANControl.WLANControlParam roaming = login("Wi2");
        assertEquals(WLANControl.ERROR_CODE.ERROR_ROAMING, roaming.errorCode);
        assertEquals("partner only", roaming.replyMessage);
    }

    @Test
    public void loginOnAnotherSsidIsRefusedBeforeAnyRequest() throws Exception {
        reply = "<ResponseCode>50</ResponseCode><LogoffURL>http://localhost/logoff</LogoffURL>";
        // The portal would answer success here, yet the SSID OtherCafe still ends in ERROR_SSID.
        assertEquals(WLANControl.ERROR_CODE.ERROR_SSID, login("OtherCafe").errorCode);
    }

    @Test
    public void pageParsersKeepEveryFieldAndValue() throws Exception {
        // The two inputs close differently, one with "/>" and one with " />"; both must be read
        // with their values.
        FormAnalyzer.Form form = new FormAnalyzer("<form id=\"f\"><input name=\"a\" value=\"1\"/>"
                + "<input name=\"b\" value=\"2\" /></form>").getFormById("f");
        assertEquals("1", form.getInputByName("a").value);
        assertEquals("2", form.getInputByName("b").value);

        HTMLAnalyzer html = new HTMLAnalyzer("");
        // The first form has no name attribute, so the match must come from the second form, named
        // login.
        assertTrue(html.findFormByField("<form>x</form><form name=\"login\"><input name=\"a\"></form>", "name", "login"));

        WLANControl control = new WLANControl(app);
        // Finds the value attribute of the input that contains the marker text: name="ssid" gives
        // "abc".
        assertEquals("abc", WLANControl.findInputValueFallback(control, "<input name=\"ssid\" value=\"abc\">", "name=\"ssid\""));
        assertEquals("http://portal:8080/login", WLANControl.resolveUrl(control, "http://portal:8080/a/b", "/login"));
    }

    /**
     * Hands the start function a handler that records the result, then runs the looper until it
     * arrives.
     */
    private WLANControl.WLANControlParam request(Consumer<HttpAccess.CallbackHandler> start) throws Exception {
        final WLANControl.WLANControlParam[] result = new WLANControl.WLANControlParam[1];
        start.accept(param -> result[0] = param);
        TestSupport.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void httpRequestsReportTheirOwnOutcome() throws Exception {
        TestSupport.connectWifi(app, "Wi2");
        File file = File.createTempFile("download", ".html");
        file.deleteOnExit();
        HttpAccess access = new HttpAccess(new WLANControl.WLANControlParam(app));
        // Both requests reach the stub as the proxy, are redirected to /portal, and so get back
        // the Redirect page.
        request(handler -> access.download("http://portal.example/", file.getPath(), handler, null));
        assertTrue(request(handler -> access.get("http://portal.example/", handler)).body.contains("<LoginURL>"));

        // the first connection finds no proxy host, the retry two seconds later gets through
        ProxySelector saved = ProxySelector.getDefault();
        // Holds the time of the first select call; for the next 1000 ms the selector returns an
        // unresolvable proxy, so only a later retry reaches the stub.
        long[] first = new long[1];
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (first[0] == 0) first[0] = System.currentTimeMillis();
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, System.currentTimeMillis() - first[0] < 1000
                        ? InetSocketAddress.createUnresolved("proxy.invalid", 80) : new InetSocketAddress("localhost", portal.port())));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        HttpAccess retrying = new HttpAccess(new WLANControl.WLANControlParam(app));
        try {
            WLANControl.WLANControlParam param = request(handler -> retrying.get("http://portal.example/", handler));
            assertEquals(200, param.httpCode);
            assertEquals(WLANControl.ERROR_CODE.ERROR_NO_ERROR, param.errorCode);
        } finally {
            // The default selector is restored and both HttpAccess objects are released even if an
            // assertion fails, so later tests are not routed through this selector.
            ProxySelector.setDefault(saved);
            retrying.release();
            access.release();
        }
    }

    /**
     * Builds the widget's RemoteViews for a mode and screen state, inflates them into a
     * FrameLayout and returns one view's visibility; assertNotNull makes a missing id fail clearly
     * instead of throwing.
     */
    private int visibility(WifiConnectService.CurrentMode mode, boolean screenOn, int id) {
        WifiConnectWidgetView views = new WifiConnectWidgetView(app);
        views.updateViewForMode(app, mode, screenOn);
        View view = views.apply(app, new FrameLayout(app));
        assertNotNull(view.findViewById(id));
        return view.findViewById(id).getVisibility();
    }

    @Test
    public void widgetShowsTheSecondaryButtonOnlyWhenConnectedWithTheScreenOn() {
        assertEquals(View.VISIBLE, visibility(WifiConnectService.CurrentMode.CONNECT, true, R.id.action_button_secondary));
        assertEquals(View.GONE, visibility(WifiConnectService.CurrentMode.CONNECT, true, R.id.action_button));
        assertEquals(View.GONE, visibility(WifiConnectService.CurrentMode.CONNECT, false, R.id.action_button_secondary));
        assertEquals(View.GONE, visibility(WifiConnectService.CurrentMode.DISCONNECT, true, R.id.action_button_secondary));
        assertEquals(View.VISIBLE, visibility(WifiConnectService.CurrentMode.CONNECTING, true, R.id.progress_indicator));
        // While connected, the progress indicator stays INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, visibility(WifiConnectService.CurrentMode.CONNECT, true, R.id.progress_indicator));

        // the secondary (logout) button does what the primary one does
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WifiConnectWidget.class, R.layout.widget);
        // Binds the click intents onto the shadow widget's views; clearing the started services
        // first means the next started service comes from a click.
        new WifiConnectWidgetView(app).bindClickIntents(app, id);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
        shadowOf(app).clearStartedServices();
        widget.findViewById(R.id.action_button).performClick();
        Intent primary = shadowOf(app).getNextStartedService();
        assertEquals(WifiConnectService.ACTION_BUTTON_CLICK, primary.getAction());
        widget.findViewById(R.id.action_button_secondary).performClick();
        // filterEquals compares action, data, type, component and categories but not extras, so
        // both buttons send the same service request.
        assertTrue(primary.filterEquals(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void widgetDeletedInANewProcessKeepsTheOtherStoredWidgets() {
        // as an earlier process stored it for widgets 5 and 6; onEnabled does not run again
        SharedPreferences prefs = WifiConnectApp.getDefaultPrefs();
        // Writes the stored list directly, with the flag set, a count of 2 and widget ids 5 and 6
        // in slots 0 and 1.
        prefs.edit().putBoolean("check_valid_clients", true).putInt("valid_clients_count", 2)
                .putInt("valid_client_0", 5).putInt("valid_client_1", 6).commit();
        new WifiConnectWidget().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {5}));
        assertTrue(prefs.getBoolean("check_valid_clients", false));
        assertEquals(1, prefs.getInt("valid_clients_count", 0));
        // Deleting widget 5 lowers the count to 1 and moves widget 6 down into slot 0.
        assertEquals(6, prefs.getInt("valid_client_0", 0));
    }
}

package stub;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in captive portal for local runs (not part of the app): a WISPr gateway. Any request for
 * another host (the app's connectivity check through the proxy) answers 302 to the portal page
 * until a client has logged in, then 200. The portal page carries the WISPr Redirect message with
 * an https LoginURL; the login POST checks UserName and Password against the accounts the portal
 * was started with and answers AuthenticationReply 50 with a LogoffURL, or 100 with a
 * ReplyMessage; the LogoffURL logs out.
 *
 * <pre>java -cp target/test-classes stub.PortalStandIn user:password [...]</pre>
 */
public class PortalStandIn implements StubServer.Handler {

    public final StubServer server;
    /** How many logins succeeded and how many logoffs the portal saw. */
    public final AtomicInteger logins = new AtomicInteger();
    public final AtomicInteger logoffs = new AtomicInteger();
    private final Map<String, String> accounts;
    private volatile boolean loggedIn = false;

    public PortalStandIn(Map<String, String> accounts) throws Exception {
        this.accounts = accounts;
        server = new StubServer(this);
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        if (!"localhost".equals(request.host)) {
            if (loggedIn) {
                return new StubServer.Response(200, "<html><body>online</body></html>");
            }
            return new StubServer.Response(302, "")
                    .header("Location", "http://localhost:" + server.port() + "/portal");
        }
        switch (request.path) {
            case "/portal":
                return new StubServer.Response(200, "<html><head><title>portal</title></head><body>\n<!--\n"
                        + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<WISPAccessGatewayParam><Redirect>"
                        + "<MessageType>100</MessageType><ResponseCode>0</ResponseCode>"
                        + "<LoginURL>https://localhost:" + server.tlsPort() + "/login</LoginURL>"
                        + "</Redirect></WISPAccessGatewayParam>\n-->\n</body></html>");
            case "/login":
                Map<String, String> form = request.form();
                String password = accounts.get(form.get("UserName"));
                if ("POST".equals(request.method) && password != null && password.equals(form.get("Password"))) {
                    loggedIn = true;
                    logins.incrementAndGet();
                    return reply("<ResponseCode>50</ResponseCode>"
                            + "<LogoffURL>http://localhost:" + server.port() + "/logoff</LogoffURL>");
                }
                return reply("<ResponseCode>100</ResponseCode><ReplyMessage>Authentication failed</ReplyMessage>");
            case "/logoff":
                loggedIn = false;
                logoffs.incrementAndGet();
                return new StubServer.Response(200, "<html><body>logged off</body></html>");
            default:
                return new StubServer.Response(404, "");
        }
    }

    private static StubServer.Response reply(String content) {
        return new StubServer.Response(200, "<html><body>\n<!--\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<WISPAccessGatewayParam><AuthenticationReply><MessageType>120</MessageType>" + content
                + "</AuthenticationReply></WISPAccessGatewayParam>\n-->\n</body></html>");
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> accounts = new LinkedHashMap<>();
        for (String account : args) {
            int colon = account.indexOf(':');
            accounts.put(account.substring(0, colon), account.substring(colon + 1));
        }
        PortalStandIn portal = new PortalStandIn(accounts);
        System.out.println("portal: proxy http://localhost:" + portal.server.port()
                + ", login https://localhost:" + portal.server.tlsPort()
                + ", trust store " + portal.server.trustStore() + " (password standin)");
        Thread.currentThread().join();
    }
}

package stub;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in AP-list server for local runs (not part of the app): the host of WifiConnectAP's update
 * URL, https://service.hotspot.example/net/area/, which the app reaches through the proxy setting,
 * not through a changed URL. A GET of that URL answers the version file the server was started with
 * ("version&lt;TAB&gt;url"); a GET of the url named in that file answers the list file it was started
 * with; anything else is 404.
 *
 * <pre>java -cp target/test-classes stub.ApListStandIn version.txt aplist.txt</pre>
 */
public class ApListStandIn implements StubServer.Handler {

    public static final String HOST = "service.hotspot.example";
    public static final String VERSION_PATH = "/net/area/";

    public final StubServer server;
    /** How many times the version file and the list file were served. */
    public final AtomicInteger versionChecks = new AtomicInteger();
    public final AtomicInteger downloads = new AtomicInteger();
    private final byte[] versionFile;
    private final byte[] listFile;
    private final URI listUrl;

    public ApListStandIn(byte[] versionFile, byte[] listFile) throws Exception {
        this.versionFile = versionFile;
        this.listFile = listFile;
        String[] fields = new String(versionFile, StandardCharsets.UTF_8).split("\t");
        listUrl = fields.length == 2 ? URI.create(fields[1].trim()) : null;
        server = new StubServer(this, HOST);
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        if ("GET".equals(request.method)) {
            if (HOST.equals(request.host) && VERSION_PATH.equals(request.path)) {
                versionChecks.incrementAndGet();
                return new StubServer.Response(200, versionFile).header("Content-Type", "text/plain; charset=UTF-8");
            }
            if (listUrl != null && request.host != null && request.host.equals(listUrl.getHost()) && listUrl.getRawPath().equals(request.path)) {
                downloads.incrementAndGet();
                return new StubServer.Response(200, listFile).header("Content-Type", "text/plain; charset=UTF-8");
            }
        }
        return new StubServer.Response(404, "");
    }

    public static void main(String[] args) throws Exception {
        ApListStandIn standIn = new ApListStandIn(Files.readAllBytes(Paths.get(args[0])), Files.readAllBytes(Paths.get(args[1])));
        System.out.println("AP list: proxy http://localhost:" + standIn.server.port()
                + " (https.proxyHost), trust store " + standIn.server.trustStore() + " (password standin)");
        Thread.currentThread().join();
    }
}

package stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in Wi-Fi quality log server for local runs (not part of the app), over HTTPS: a PUT of a
 * log zip with Basic authentication for the account it was started with is kept (in
 * {@link #received}, and as a file when started by hand) and answered 201; a wrong or missing
 * account gets 401. GET /download serves the measurement download.
 *
 * <pre>java -cp target/test-classes stub.LogServerStandIn user:password [directory]</pre>
 */
public class LogServerStandIn implements StubServer.Handler {

    public static class Upload {
        public final String path;
        public final byte[] body;

        Upload(String path, byte[] body) {
            this.path = path;
            this.body = body;
        }
    }

    public final StubServer server;
    public final List<Upload> received = new CopyOnWriteArrayList<>();
    private final String authorization;
    private final File directory;

    public LogServerStandIn(String user, String password, File directory) throws Exception {
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.directory = directory;
        server = new StubServer(this);
    }

    /** Where the app puts its log files: the upload URL prefix. */
    public String uploadUrl() {
        return "https://localhost:" + server.tlsPort() + "/log/";
    }

    public String downloadUrl() {
        return "https://localhost:" + server.tlsPort() + "/download";
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        if ("GET".equals(request.method) && "/download".equals(request.path)) {
            return new StubServer.Response(200, new byte[256 * 1024]).header("Content-Type", "application/octet-stream");
        }
        if (!"PUT".equals(request.method) || !request.path.startsWith("/log/")) {
            return new StubServer.Response(404, "");
        }
        String given = request.header("Authorization");
        if (given == null || !authorization.equals(given.trim())) {
            return new StubServer.Response(401, "").header("WWW-Authenticate", "Basic realm=\"log\"");
        }
        received.add(new Upload(request.path, request.body));
        if (directory != null) {
            Files.write(new File(directory, request.path.substring("/log/".length())).toPath(), request.body);
        }
        return new StubServer.Response(201, "");
    }

    public static void main(String[] args) throws Exception {
        int colon = args[0].indexOf(':');
        File directory = new File(args.length > 1 ? args[1] : ".");
        LogServerStandIn logServer = new LogServerStandIn(args[0].substring(0, colon), args[0].substring(colon + 1), directory);
        System.out.println("log server: upload " + logServer.uploadUrl() + ", download " + logServer.downloadUrl()
                + ", trust store " + logServer.server.trustStore() + " (password standin), files in " + directory);
        Thread.currentThread().join();
    }
}

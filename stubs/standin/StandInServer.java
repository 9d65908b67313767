/*
 * Stand-in for the servers the code names (offers server, terms server, conversion tracker): one
 * small local HTTP server on 127.0.0.1, ports 80 and 8080, that picks the service by the request's
 * Host header and answers from the data files in stubs/data. stubs/hosts points the names here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements HttpHandler {
    public static final File DATA = new File("stubs/data");
    private static final int[] PORTS = {80, 8080};

    private static StandInServer running;

    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final Map<String, HttpHandler> services = new HashMap<String, HttpHandler>();

    private StandInServer() {
        services.put("legal-server.example", new TermsService());
        services.put("offers-server.example", new OffersService());
        services.put("tracker.example", new ConversionService());
    }

    /** Starts the server once; a second call while it runs does nothing. */
    public static synchronized void start() throws IOException {
        if (running != null) {
            return;
        }
        StandInServer s = new StandInServer();
        for (int port : PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", s);
            server.start();
            s.servers.add(server);
        }
        running = s;
    }

    public static synchronized void stop() {
        if (running != null) {
            for (HttpServer server : running.servers) {
                server.stop(0);
            }
            running = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        System.out.println("[stand-in server] " + exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
        HttpHandler service = services.get(host);
        if (service == null) {
            send(exchange, 404, "text/plain", "unknown host".getBytes("UTF-8"));
            return;
        }
        try {
            service.handle(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    public static byte[] read(String dataFile) throws IOException {
        return Files.readAllBytes(new File(DATA, dataFile).toPath());
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

/*
 * Stand-in terms service of StandInServer (see there): GET
 * /getLatest/{country}/{versionAccepted}/{sdk}/{appId}/{platform}/{ageGate}/{age}/{compliance}
 * answers the terms config of stubs/data/terms.json (version, the three URLs, age required,
 * country code) with requiresReaccept set when the version the client sent is older than the
 * current one. A path it can't read gets 400 (404 for another path).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.Map;

class TermsService implements HttpHandler {
    private static final int SEGMENTS = 9;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] segments = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/");
        if (!"GET".equals(exchange.getRequestMethod()) || !"getLatest".equals(segments[0])) {
            StandInServer.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        int versionSent;
        try {
            if (segments.length != SEGMENTS) {
                throw new NumberFormatException("expected " + SEGMENTS + " segments");
            }
            versionSent = Integer.parseInt(segments[2]);
        } catch (NumberFormatException e) {
            StandInServer.send(exchange, 400, "text/plain", ("bad request: " + e.getMessage()).getBytes("UTF-8"));
            return;
        }
        ObjectMapper mapper = new ObjectMapper();
        @SuppressWarnings("unchecked")
        Map<String, Object> config = mapper.readValue(StandInServer.read("terms.json"), Map.class);
        int version = ((Number) config.get("version")).intValue();
        config.put("requiresReaccept", versionSent < version);
        StandInServer.send(exchange, 200, "application/json", mapper.writeValueAsBytes(config));
    }
}

/*
 * Stand-in conversion service of StandInServer (see there): the conversion tracker.
 *   POST /ConversionTracker/store/<transaction id>/<source app id>/<target app id> records that
 *     the install with this transaction (advertising) id opened a store page from the source app;
 *     answers 200 with a short text.
 *   POST /ConversionTracker/start/<transaction id>/<app id> answers 200 with {"sourceId": ...}
 *     when a store event for that transaction id was recorded earlier, else 404.
 * Records live as long as the server.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConversionService implements HttpHandler {
    private final Map<String, String> sourceByTransaction = new HashMap<String, String>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        List<String> segments = OffersService.segments(exchange.getRequestURI().getRawPath());
        exchange.getRequestBody().close();
        if (!"POST".equals(exchange.getRequestMethod()) || segments.size() < 2 || !"ConversionTracker".equals(segments.get(0))) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String event = segments.get(1);
        if ("store".equals(event) && segments.size() == 5) {
            synchronized (sourceByTransaction) {
                sourceByTransaction.put(segments.get(2), segments.get(3));
            }
            StandInServer.send(exchange, 200, "text/plain", ("recorded store event for " + segments.get(4)).getBytes("UTF-8"));
        } else if ("start".equals(event) && segments.size() == 4) {
            String sourceId;
            synchronized (sourceByTransaction) {
                sourceId = sourceByTransaction.get(segments.get(2));
            }
            if (sourceId == null) {
                StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                byte[] body = new ObjectMapper().writeValueAsBytes(Collections.singletonMap("sourceId", sourceId));
                StandInServer.send(exchange, 200, "application/json", body);
            }
        } else {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }
}

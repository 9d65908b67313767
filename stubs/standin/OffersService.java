/* Stand-in offers service of StandInServer (see there). */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class OffersService implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.send(exchange, 404, "text/plain", new byte[0]);
    }
}

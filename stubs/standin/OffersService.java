/*
 * Stand-in offers service of StandInServer (see there): the offers server.
 *   GET /getOffers/<store>/<bundle id>/<user id>/<screen>/<sdk>/<uname>[/<country>] answers the
 *     offer data of stubs/data/offers.json for that store type and country (the store's default
 *     country when none is sent or the country has no list), the config carrying that country.
 *   GET /images/<name>.png answers the offer image stubs/data/offer-images/<name>.png.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OffersService implements HttpHandler {
    private static final int GET_OFFERS_MIN_SEGMENTS = 7;

    @Override
    @SuppressWarnings("unchecked")
    public void handle(HttpExchange exchange) throws IOException {
        List<String> segments = segments(exchange.getRequestURI().getRawPath());
        if (!"GET".equals(exchange.getRequestMethod()) || segments.isEmpty()) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        if ("images".equals(segments.get(0)) && segments.size() == 2) {
            File image = new File(StandInServer.DATA, "offer-images/" + new File(segments.get(1)).getName());
            if (!image.isFile()) {
                StandInServer.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            StandInServer.send(exchange, 200, "image/png", StandInServer.read("offer-images/" + image.getName()));
            return;
        }
        if (!"getOffers".equals(segments.get(0)) || segments.size() < GET_OFFERS_MIN_SEGMENTS) {
            StandInServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }

        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> stores = mapper.readValue(StandInServer.read("offers.json"), Map.class);
        Map<String, Object> store = (Map<String, Object>) stores.get(segments.get(1));
        if (store == null) {
            StandInServer.send(exchange, 404, "text/plain", ("no offers for store " + segments.get(1)).getBytes("UTF-8"));
            return;
        }
        Map<String, Object> offersByCountry = (Map<String, Object>) store.get("offers");
        String country = segments.size() > GET_OFFERS_MIN_SEGMENTS ? segments.get(GET_OFFERS_MIN_SEGMENTS) : null;
        if (country == null || !offersByCountry.containsKey(country)) {
            country = (String) store.get("defaultCountry");
        }

        Map<String, Object> config = new HashMap<String, Object>((Map<String, Object>) store.get("offerConfig"));
        config.put("countryCode", country);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("offerConfig", config);
        data.put("offers", offersByCountry.get(country));
        Map<String, Object> container = new HashMap<String, Object>();
        container.put("data", data);
        StandInServer.send(exchange, 200, "application/json", mapper.writeValueAsBytes(container));
    }

    static List<String> segments(String rawPath) throws IOException {
        List<String> segments = new ArrayList<String>();
        for (String s : rawPath.split("/")) {
            if (s.length() > 0) {
                segments.add(URLDecoder.decode(s, "UTF-8"));
            }
        }
        return segments;
    }
}

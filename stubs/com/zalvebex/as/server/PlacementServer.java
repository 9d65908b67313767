/*
 * Stand-in for the ad server's placement service: for a placement id it names the providers that
 * serve it, in order, each with its network settings, from stubs/data/placements.json.
 */
package com.zalvebex.as.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PlacementServer {
    public static final File DATA = new File("stubs/data/placements.json");

    /** The placement ({"providers": [{"provider": class, "settings": {...}}]}), or null if unknown. */
    public static JSONObject getPlacement(String placementId) throws IOException, JSONException {
        JSONObject placements = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), "UTF-8"));
        return placementId == null ? null : placements.optJSONObject(placementId);
    }
}

/*
 * Stand-in for Google Analytics' HitBuilders (Google Play services): builds the parameter map of
 * a screen view or an event hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Only a custom-dimension setter is shared by the builders here, whereas the library's HitBuilder
 * also sets sessions, non-interaction, products, promotions, metrics and campaign parameters.
 */
public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<String, String>();

        protected HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            params.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) { return set("&ec", category); }

        public EventBuilder setAction(String action) { return set("&ea", action); }

        public EventBuilder setLabel(String label) { return set("&el", label); }

        public EventBuilder setValue(long value) { return set("&ev", Long.toString(value)); }
    }
}

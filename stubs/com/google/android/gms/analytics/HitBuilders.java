// Stand-in for Google Analytics v4's hit builders (not served here): each builds its hit's parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** Common part of the builders: the hit's parameters. */
    protected static class HitBuilder<T extends HitBuilder> {
        final Map<String, String> params = new HashMap<>();

        /** Sets a custom dimension of the hit. */
        @SuppressWarnings("unchecked")
        public T setCustomDimension(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return (T) this;
        }

        /** The hit's parameters. */
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    /** An event hit. */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }
    }

    /** A screen-view hit. */
    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }
    }

    /** The older name of a screen-view hit. */
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            params.put("&t", "screenview");
        }
    }
}

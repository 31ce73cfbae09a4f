/*
 * Maps type keys to converter instances that are created once at class load and shared by every
 * caller.
 */
package com.elrotec.android.bell365season2.purchase.tstore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConverterFactory {
    public static final String GSON = "gson";
    public static final String JSON_SIMPLE = "json";

    /**
     * The double-brace initializer fills an anonymous HashMap subclass, and the unmodifiable
     * wrapper makes put throw afterwards.
     */
    private static final Map<String, Converter> converterMap =
            Collections.unmodifiableMap(new HashMap<String, Converter>() {{
                put(GSON, new GsonConverter());
                put(JSON_SIMPLE, new JsonConverter());
            }});

    public static Converter getConverter() {
        return getConverter(GSON);
    }

    /**
     * Returns null for any key other than GSON or JSON_SIMPLE.
     */
    public static Converter getConverter(String type) {
        return converterMap.get(type);
    }
}

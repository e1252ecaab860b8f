package edu.belsavel.utilities.jdombinding;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry from the element name of persisted tool data to the class that the data loads back
 * into; read by the document loader when tool data is loaded.
 */
public final class JdomBindingFactory {
    private static final Map<String, Class<?>> BINDINGS = new ConcurrentHashMap<>();

    private JdomBindingFactory() {
    }

    public static void addJdomBinding(String elementName, Class<?> type) {
        BINDINGS.put(elementName, type);
    }

    /**
     * The class bound to the element name, or null when none is.
     */
    public static Class<?> getJdomBinding(String elementName) {
        return BINDINGS.get(elementName);
    }
}

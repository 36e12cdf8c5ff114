// Stand-in for the host platform: JSON into typed collections, handed on to jackson.
package kd.hr.hbp.common.util;

import java.io.IOException;
import java.util.Collection;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class HRJSONUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private HRJSONUtils() {
    }

    /** The JSON array as a collection of that class whose elements are of the element class. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> T cast(String json, Class<? extends Collection> collectionClass, Class<?> elementClass)
            throws IOException {
        return (T) MAPPER.readValue(json,
                MAPPER.getTypeFactory().constructCollectionType(collectionClass, elementClass));
    }
}

// Replacement for the base-data application: the preset message variables whose value is a link, by
// the id of their record.
package kd.tsc.tsrbd.common.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum UrlKeyWordEnum {
    FILTER_RECOMMEND_RESULT("1050001");

    private final String id;

    UrlKeyWordEnum(String id) {
        this.id = id;
    }

    public static List<String> getAllUrlIds() {
        return Arrays.stream(values()).map(value -> value.id).collect(Collectors.toList());
    }
}

// Replacement for the base-data application: where the interview-time page was entered from.
package kd.tsc.tsrbd.common.enums;

public enum InterviewTimeWayEnum {
    ENTRANCE_HOMPAGE("1"), ENTRANCE_SELECTED("2");

    private final String value;

    InterviewTimeWayEnum(String value) {
        this.value = value;
    }

    /** The page state the entrance opens the page in. */
    public String getPageStatus() {
        return value;
    }

    public String getValue() {
        return value;
    }
}

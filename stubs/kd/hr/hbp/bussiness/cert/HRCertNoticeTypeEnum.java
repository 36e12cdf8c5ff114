// Stand-in for the host platform: the kinds of licence notice.
package kd.hr.hbp.bussiness.cert;

public enum HRCertNoticeTypeEnum {
    WARNING("warning"), EXCEED("exceed"), FORBIDDEN("forbidden"), ENCODE("encode");

    private final String name;

    HRCertNoticeTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

/*
 * Holds resume-filter constants and maps a stored conclusion value to its display: background
 * colour, icon path, and a localized name whose resource key is the tag. getEnum is the entry
 * point and never returns null.
 */
package kd.tsc.tsirm.common.constants.recommend;

import kd.bos.dataentity.entity.MultiLangEnumBridge;

/**
 * 简历筛选常量
 */
public final class ResumeFilterConstants {

    /**
     * 批量反馈写入的字段数
     */
    public static final Integer DOFEEDBACK_RESULTMAP = 4;

    private ResumeFilterConstants() {
    }

    /**
     * 筛选结论的显示：背景色、图标与名称；没有结论时为未反馈
     */
    public enum ConclusionStatus {
        /**
         * NONE's empty value makes an empty conclusion resolve directly to not fed back.
         */
        NONE("", "#F2F2F2", "/images/pc/other/conclusion_none.png",
                "ResumeFilterConstants_3", "未反馈"),
        PASS("1", "#E8F8EE", "/images/pc/other/conclusion_pass.png",
                "ResumeFilterConstants_0", "通过"),
        PENDING("2", "#FFF4E6", "/images/pc/other/conclusion_pending.png",
                "ResumeFilterConstants_1", "待定"),
        FAIL("3", "#FDECEC", "/images/pc/other/conclusion_fail.png",
                "ResumeFilterConstants_2", "不通过");

        private final String value;

        private final String backColour;

        private final String icon;

        private final String tag;

        private final MultiLangEnumBridge statusName;

        ConclusionStatus(String value, String backColour, String icon, String tag, String statusName) {
            this.value = value;
            this.backColour = backColour;
            this.icon = icon;
            this.tag = tag;
            // The Chinese text is the default name, and tag is its resource key in
            // tsc-tsirm-common.
            this.statusName = new MultiLangEnumBridge(statusName, tag, "tsc-tsirm-common");
        }

        public String getBackColour() {
            return backColour;
        }

        public String getIcon() {
            return icon;
        }

        public MultiLangEnumBridge getStatusName() {
            return statusName;
        }

        /**
         * 名称的多语言资源标识
         */
        public String getTag() {
            return tag;
        }

        /**
         * 结论值对应的显示，没有或未知的结论为未反馈
         */
        public static ConclusionStatus getEnum(String value) {
            for (ConclusionStatus status : values()) {
                // The comparison starts from the constant's value, so a null input matches nothing
                // and falls through to NONE. An unknown value such as 9 does the same, while 2
                // gives PENDING.
                if (status.value.equals(value)) {
                    return status;
                }
            }
            return NONE;
        }
    }
}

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
     * 筛选结论的显示：背景色、图标与名称
     */
    public enum ConclusionStatus {
        PASS("1", "#E8F8EE", "/images/pc/other/conclusion_pass.png",
                new MultiLangEnumBridge("通过", "ResumeFilterConstants_0", "tsc-tsirm-common")),
        PENDING("2", "#FFF4E6", "/images/pc/other/conclusion_pending.png",
                new MultiLangEnumBridge("待定", "ResumeFilterConstants_1", "tsc-tsirm-common")),
        FAIL("3", "#FDECEC", "/images/pc/other/conclusion_fail.png",
                new MultiLangEnumBridge("不通过", "ResumeFilterConstants_2", "tsc-tsirm-common"));

        private final String value;

        private final String backColour;

        private final String icon;

        private final MultiLangEnumBridge statusName;

        ConclusionStatus(String value, String backColour, String icon, MultiLangEnumBridge statusName) {
            this.value = value;
            this.backColour = backColour;
            this.icon = icon;
            this.statusName = statusName;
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
            return "ResumeFilterConstants_" + ordinal();
        }

        /**
         * 结论值对应的显示，未知值为 null
         */
        public static ConclusionStatus getEnum(String value) {
            for (ConclusionStatus status : values()) {
                if (status.value.equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }
}

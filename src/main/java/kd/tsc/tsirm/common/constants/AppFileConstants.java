package kd.tsc.tsirm.common.constants;

import kd.tsc.tsirm.common.enums.AppFileStatusEnum;

/**
 * 应聘档案常量
 */
public interface AppFileConstants {

    /**
     * 候选人状态：已转变
     */
    String APP_FILE_STATUS_INVALID = AppFileStatusEnum.INVALID.getValue();
}

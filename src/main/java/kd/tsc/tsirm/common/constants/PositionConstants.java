package kd.tsc.tsirm.common.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 招聘职位常量
 */
public interface PositionConstants {

    /**
     * 由职位生成申请单时不复制的字段
     */
    List<String> ignoreNameList = Collections.unmodifiableList(Arrays.asList("id", "billno", "vid", "creator",
            "createtime", "modifier", "modifytime", "positionbaseid"));

    /**
     * 年龄、工作年限的上限
     */
    Long HUNDRED_MAX_VALUE = 100L;
}

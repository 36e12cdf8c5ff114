package kd.tsc.tsirm.common.entity;

/**
 * 面试分组参数：分组序号
 */
public class IntvGroupParam {

    private final int groupIndex;

    public IntvGroupParam(int groupIndex) {
        this.groupIndex = groupIndex;
    }
}

package kd.tsc.tsirm.common.constants.intv;

/**
 * 面试表单常量
 */
public interface TssrmIntvFormConstants {

    /**
     * 取消面试
     */
    interface CancelAppFileIntv {

        /**
         * 单次最多取消的人数
         */
        int MAX_INTV_CANCEL_PEOPLE_NUMBER = 100;
    }
}

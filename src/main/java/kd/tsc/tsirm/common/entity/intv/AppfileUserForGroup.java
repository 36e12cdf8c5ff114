package kd.tsc.tsirm.common.entity.intv;

/**
 * 面试小组内的候选人
 */
public class AppfileUserForGroup extends AppFileUser {
}

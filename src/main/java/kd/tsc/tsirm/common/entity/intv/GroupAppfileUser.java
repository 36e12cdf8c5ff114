/*
 * Holds an interview group's candidates in insertion order. The list starts empty and the getter
 * returns the field itself, so callers may add to it directly.
 */
package kd.tsc.tsirm.common.entity.intv;

import java.util.LinkedList;

/**
 * 面试小组及其候选人
 */
public class GroupAppfileUser {

    private LinkedList<AppfileUserForGroup> appfileUserForGroup = new LinkedList<>();

    public LinkedList<AppfileUserForGroup> getAppfileUserForGroup() {
        return appfileUserForGroup;
    }

    public void setAppfileUserForGroup(LinkedList<AppfileUserForGroup> appfileUserForGroup) {
        this.appfileUserForGroup = appfileUserForGroup;
    }
}

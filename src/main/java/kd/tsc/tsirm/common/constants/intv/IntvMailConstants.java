/*
 * Both sets are created empty, public and mutable. The private constructor prevents any instance.
 */
package kd.tsc.tsirm.common.constants.intv;

import java.util.HashSet;
import java.util.Set;

/**
 * 面试通知：模板类型（邮件、短信）与通知对象（面试官、接待人、候选人）
 */
public final class IntvMailConstants {

    public static final Set<String> TEMPLATE_TYPE_SET = new HashSet<>();

    public static final Set<String> OBJ_TYPE_SET = new HashSet<>();

    private IntvMailConstants() {
    }
}

/*
 * Handles the confirmation dialog shown before closing or ending positions that still have
 * published adverts.
 */
package kd.tsc.tsirm.formplugin.web.position;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @Description 创建岗位有效广告的情况下操作确认界面
 */
public final class PositionOperateConfirmPlugin extends HRDynamicFormBasePlugin {
    //确认按钮标识
    private static final String BTN_SUBMIT = "submit";
    //关闭广告标识
    private static final String BTN_CLOSE = "btnclose";
    //取消按钮
    private static final String BTN_CANCEL = "btncanel";

    /**
     * 注册监听事件
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(BTN_SUBMIT, BTN_CLOSE, BTN_CANCEL);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctrl = (Control) evt.getSource();
        String key = ctrl.getKey();
        // The confirm button returns yes (the parent closes the position) and the close-advert
        // button closeadv (the parent opens the advert list) before closing; cancel closes without
        // returning data.
        if (HRStringUtils.equals(key, BTN_SUBMIT)) {
            this.getView().returnDataToParent("yes");
            this.getView().close();
        } else if (HRStringUtils.equals(key, BTN_CLOSE)) {
            this.getView().returnDataToParent("closeadv");
            this.getView().close();
        } else if (HRStringUtils.equals(key, BTN_CANCEL)) {
            this.getView().close();
        }
    }

}

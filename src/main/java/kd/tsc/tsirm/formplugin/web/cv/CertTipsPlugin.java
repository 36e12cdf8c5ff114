/*
 * Sets the tip and title labels after data binding, taking their text from the string custom
 * parameters of the same names, so whoever opens the form decides both texts.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.EventObject;

import kd.bos.form.control.Label;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class CertTipsPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String tips = (String) getView().getFormShowParameter().getCustomParam("tip");
        String title = (String) getView().getFormShowParameter().getCustomParam("title");
        Label tipsLabel = this.getControl("tip");
        Label titleLabel = this.getControl("title");
        tipsLabel.setText(tips);
        titleLabel.setText(title);
    }
}

/*
 * Dialog that shows recommended people who have no email address. When the form data is created,
 * the text passed by the caller in "presenteeWithoutEmailList" is put into a text field. Pressing
 * "btnok" returns "btnok" to the parent and then closes the dialog.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public final class FilterRecommNotifyNoEmailPlugin extends HRDynamicFormBasePlugin {


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Button btnContinue = this.getView().getControl("btnok");
        btnContinue.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        final Button button = (Button) evt.getSource();
        final String key = button.getKey();


        if ("btnok".equals(key)) {
            //点击提示框确定按钮
            this.getView().returnDataToParent("btnok");
            this.getView().close();
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Cast directly, so the caller must pass a String; a missing parameter leaves the field
        // null.
        String presenteeWithoutEmail = (String) formShowParameter.getCustomParam("presenteeWithoutEmailList");
        this.getModel().setValue("txtuserwithoutemail", presenteeWithoutEmail);
    }
}

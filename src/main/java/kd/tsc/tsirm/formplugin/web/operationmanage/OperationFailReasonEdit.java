/*
 * Edit-page plugin that, when new data is created, copies the textarea custom parameter passed by
 * the opening form into the textarea field; when the parameter is absent the field keeps its
 * default.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.form.FormShowParameter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 开通未成功原因编辑页插件
 *
 */
public final class OperationFailReasonEdit extends HRDataBaseEdit {

    @Override
    public void afterCreateNewData(final EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        //从formShowParameter获得数据
        final Object textarea = formShowParameter.getCustomParam("textarea");
        //不为空的话，就赋值给model
        if (!Objects.isNull(textarea)) {
            this.getModel().setValue("textarea", textarea);
        }
    }
}

/*
 * Result dialog that, when its next-step button is clicked, passes the successPkIds array it was
 * opened with back to the parent form and closes.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

public final class OperationResultPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(new String[]{"nextstep"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "nextstep")) {
            // The opener must have stored successPkIds as a fastjson JSONArray, otherwise this
            // cast throws.
            JSONArray successPkIds = (JSONArray) getView().getFormShowParameter().getCustomParam("successPkIds");
            getView().returnDataToParent(successPkIds);
            // returnDataToParent runs before close so the value is in place when the view shuts.
            this.getView().close();
        }
    }
}

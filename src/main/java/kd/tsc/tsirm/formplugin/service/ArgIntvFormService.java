/*
 * Shows or hides the "delimage" control in each per-row child layout view of the current form, one
 * view per id returned for the parent view. The images are shown only when there are more than two
 * ids and hidden otherwise, and each child change is pushed to the client with sendFormAction. An
 * empty id list changes nothing.
 */
package kd.tsc.tsirm.formplugin.service;

import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.orm.util.CollectionUtils;
import kd.tsc.tsirm.formplugin.web.intv.arrangeintv.IntvCommonFun;

public class ArgIntvFormService {

    public static void showDelImage(IFormView view) {
        List<Long> appfiles = IntvCommonFun.INSTANCE.getAppFileUsersIds(view.getParentView());
        if (!CollectionUtils.isEmpty(appfiles)) {
            if (appfiles.size() > 2) {
                for (Long appFileId : appfiles) {
                    // Child views are looked up by the key "tsirm_argintv_layout" followed by the
                    // id, so a layout must already exist for every returned id.
                    IFormView childView = view.getView("tsirm_argintv_layout" + appFileId);
                    childView.setVisible(true, "delimage");
                    view.sendFormAction(childView);
                }
            } else {
                for (Long appFileId : appfiles) {
                    IFormView childView = view.getView("tsirm_argintv_layout" + appFileId);
                    childView.setVisible(false, "delimage");
                    view.sendFormAction(childView);
                }
            }
        }
    }
}

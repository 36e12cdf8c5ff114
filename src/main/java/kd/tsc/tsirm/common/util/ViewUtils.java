/*
 * Shows a yes/no confirm about leaving without saving changes; the listener receives the user's
 * answer.
 */
package kd.tsc.tsirm.common.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;

import org.apache.commons.lang3.StringUtils;

/**
 * 页面提示
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * 有未保存的更改时确认是否不保存退出；没有给出提示语时用默认的
     */
    public static void showDataChangedConfirm(IFormView view, String message, ConfirmCallBackListener listener) {
        String text = StringUtils.isEmpty(message) ? ResManager.loadKDString(
                "检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "ViewUtils_0", "tsc-tsirm-common") : message;
        // This method only asks; any leaving or saving is up to the listener.
        view.showConfirm(text, MessageBoxOptions.YesNo, listener);
    }
}

/*
 * Fills a result dialog from its show parameters and handles its two buttons. On creation it sets
 * the title label, writes the error text into the content field, hides the more button unless
 * hasMore is Boolean.TRUE, and copies operationresult into the page cache. The more button opens a
 * modal operation-result form with the pkNumbers. OK returns successPkIds to the parent and closes
 * the dialog.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

public final class AppFileOpResultPlugin extends AbstractFormPlugin {
    private static final String BTN_MORE = "btnmore";
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(final EventObject eventObject) {
        this.addClickListeners(BTN_MORE, BTN_OK);
    }

    @Override
    public void afterCreateNewData(final EventObject eventObject) {
        final FormShowParameter parameter = this.getView().getFormShowParameter();
        final Label label = this.getControl("ftitle");
        label.setText((String) parameter.getCustomParam("title"));
        // errorMsg may be a list of strings, each followed by a line separator, or one HTML string
        // passed through extractMessage.
        final Object errObj = parameter.getCustomParam("errorMsg");
        if (errObj != null) {
            String val = "";
            if(errObj instanceof List) {
                List list = (List)errObj;
                StringBuilder valSBuilder = new StringBuilder();
                for (Object o : list) {
                    String text = (String) o;
                    val = valSBuilder.append(text).append(System.lineSeparator()).toString();
                }
            }else {
                String errStr = (String) errObj;
                val = this.extractMessage(errStr);
            }
            this.getModel().setValue("content", val);
            // Any value other than Boolean.TRUE, including a missing one, hides the more button.
            // hasMore is only looked at when errorMsg is present.
            if (Boolean.TRUE != parameter.getCustomParam("hasMore")) {
                this.getView().setVisible(Boolean.FALSE, new String[]{BTN_MORE});
            }
        }
        this.getPageCache().put("operationresult", (String) parameter.getCustomParam("operationresult"));
    }

    private String extractMessage(final String errStr) {
        // A string starting with '>' is returned unchanged. Otherwise the text after the first '>'
        // is split on <br/> tags; when there is no '>', indexOf gives -1 and the whole string is
        // split. The pieces are then rejoined with line separators within the bounds of the loop
        // below.
        final int index = errStr.indexOf('>');
        if (index == 0) {
            return errStr;
        }
        final String[] lines = StringUtils.substring(errStr, errStr.indexOf('>') + 1).split("<br/>");
        final StringBuilder val = new StringBuilder();
        val.append(lines[0]);
        for (int i = 1; i < lines.length - 1; i++) {
            val.append(System.lineSeparator());
            val.append(lines[i]);
        }
        return val.toString();
    }

    @Override
    public void click(final EventObject evt) {
        final FormShowParameter param = this.getView().getFormShowParameter();
        final String key = ((Control) evt.getSource()).getKey();
        if (BTN_MORE.equals(key)) {
            final FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setFormId("ide_showoperationresult");
            parameter.setCustomParam("pkNumbers", param.getCustomParam("pkNumbers"));
            parameter.setCustomParam("operateName",
                ResManager.loadKDString("操作校验", "AppFileOpResultPlugin_0", "tsc-tsirm-formplugin",
                    new Object[0]));
            this.getView().showForm(parameter);
        } else if (BTN_OK.equals(key)) {
            // The success keys passed in by the opener go back to it unchanged as the dialog's
            // return data.
            this.getView().returnDataToParent(param.getCustomParam("successPkIds"));
            this.getView().close();
        }
    }
}

// Replacement for the base-data application: the message configuration page of a notice section.
// New data takes the template named by the "msgtemplate" param, its email title and body and its
// SMS text from the template's rows per channel, the channel ids of the "msgchannel" param and
// the AI question switch of the "interviewerai" param.
package kd.tsc.tsrbd.formplugin.web;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CfgMsgIntegratePlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel model = getModel();
        List<?> channels = getView().getFormShowParameter().getCustomParam("msgchannel");
        model.setValue("msgchannellist", channels == null ? "" : channels.toString());
        model.setValue("interviewerai", Boolean.TRUE.equals(getView().getFormShowParameter().getCustomParam("interviewerai")));
        Object templateId = getView().getFormShowParameter().getCustomParam("msgtemplate");
        if (templateId == null || Long.parseLong(templateId.toString()) == 0L) {
            return;
        }
        model.setValue("msgtemplate", Long.parseLong(templateId.toString()));
        DynamicObject template = (DynamicObject) model.getValue("msgtemplate");
        for (DynamicObject row : template.getDynamicObjectCollection("entryentity")) {
            if (row.get("smstempcontext") != null) {
                model.setValue("smstemplate", row.get("smstempcontext"));
            } else {
                model.setValue("emailtheme", row.get("emailtitle"));
                model.setValue("richcontent_tag", row.get("emailtempcontext_tag"));
            }
        }
    }
}

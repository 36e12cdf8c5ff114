/*
 * Opens the tsirm_cfgmsgintegrate message-setup page inside a container and later sends the email
 * and SMS text the user entered there. setMsgChannelsPanel gives the embedded page the id
 * view.getPageId() + targetKey, and sendMsgNew finds it again by view.getPageId() + flexKey, so it
 * must run after the page is shown and with flexKey equal to that targetKey. sendMsgNew reads the
 * content per channel, adds scene variables to each receiver's values and hands each message to
 * sendMsg, which fills placeholders and posts it through MessageCenterServiceHelper. getInstance
 * returns an anonymous implementation that overrides none of the default methods.
 */
package kd.tsc.tsirm.business.application.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.sdk.hr.hbp.business.helper.esign.HREsignHelper;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewGnerateMailEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewPageParamEntity;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;

import org.apache.commons.lang3.StringUtils;

/**
 * 通知区的消息配置页面（tsirm_cfgmsgintegrate）与按其内容发送消息
 */
public interface ISendMsgFormService {

    /**
     * A new instance per call; it carries no fields and only inherits the default methods.
     */
    static ISendMsgFormService getInstance() {
        return new ISendMsgFormService() {
        };
    }

    /**
     * 在容器 targetKey 中打开消息配置页面，带上渠道、模板 id 与其余参数；
     * 页面 id 按接收人类型记入页面缓存（大对象，InterviewPageParamEntity 的 JSON）
     */
    default void setMsgChannelsPanel(IFormView view, DynamicObjectCollection channels, Map<String, Object> map) {
        // targetKey is required: it forms the page id and is compared with equals below, so a null
        // value throws there.
        String targetKey = (String) map.get("targetKey");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_cfgmsgintegrate");
        parameter.setPageId(view.getPageId() + targetKey);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        // Every map entry is passed as a custom parameter first; msgtemplate is then overwritten
        // with the template id, or 0 when no template is given, so the page receives a number
        // rather than the object.
        map.forEach(parameter::setCustomParam);
        DynamicObject template = (DynamicObject) map.get("msgtemplate");
        parameter.setCustomParam("msgtemplate", template == null ? 0L : template.getLong("id"));
        // The channel list carries each fbasedataid id; a null collection passes null instead of
        // an empty list.
        parameter.setCustomParam("msgchannel", channels == null ? null
                : channels.stream().map(channel -> channel.getLong("fbasedataid")).collect(Collectors.toList()));
        view.showForm(parameter);
        // Of the three receiver-type entities, the first whose getTargetKey() + 1 equals targetKey
        // gets an InterviewPageParamEntity with this page id, target key and receiver type, stored
        // as JSON in the page cache under its receiver-type id; if none matches, nothing is
        // cached.
        Stream.of(InterviewGnerateMailEntity.APPFILE_PAGEPARAMENTITY,
                InterviewGnerateMailEntity.RECEPTIONIST_PAGEPARAMENTITY, InterviewGnerateMailEntity.INTVER_PAGEPARAMENTITY)
                .filter(entity -> targetKey.equals(entity.getTargetKey() + 1)).findFirst()
                .ifPresent(entity -> view.getPageCache().putBigObject(entity.getMsgReceiverTypeId(), JSON.toJSONString(
                        new InterviewPageParamEntity().setMsgPageId(parameter.getPageId()).setTargetKey(targetKey)
                                .setMsgReceiverTypeId(entity.getMsgReceiverTypeId()))));
    }

    /**
     * 按容器 flexKey 中消息配置页面的邮件主题、邮件正文与短信内容，经各渠道（email、shortMsg）逐个发给接收人；
     * 内容中的 [变量名] 换为接收人的同名值（带档案 id 与场景 scene 的接收人另取该档案的场景变量值），
     * 接收人没有该渠道的地址时跳过
     */
    default void sendMsgNew(IFormView view, DynamicObjectCollection channels, List<Map<String, String>> receivers,
                            String flexKey) {
        IFormView msgView = view.getView(view.getPageId() + flexKey);
        // Returns without sending when no view is open under this page id or when channels or
        // receivers are null.
        if (msgView == null || channels == null || receivers == null) {
            return;
        }
        IDataModel msgModel = msgView.getModel();
        for (DynamicObject channel : channels) {
            String category = channel.getString("fbasedataid.category");
            boolean email = "email".equals(category);
            // Email channels take the rich text in richcontent_tag and are the only ones with a
            // title (emailtheme); every other channel reads the smstemplate text.
            Object content = msgModel.getValue(email ? "richcontent_tag" : "smstemplate");
            // Because && binds tighter than ||, a channel is skipped when its category is neither
            // email nor shortMsg, or when its content is null or blank; no receiver is visited for
            // it.
            if (!email && !"shortMsg".equals(category) || content == null || StringUtils.isBlank(content.toString())) {
                continue;
            }
            Object title = email ? msgModel.getValue("emailtheme") : null;
            for (Map<String, String> receiver : receivers) {
                // A copy per receiver, so scene values added for one receiver do not change the
                // caller's map or leak into the next receiver.
                Map<String, Object> values = new HashMap<>(receiver);
                // Scene variables need both the application-file id and the scene id; both are
                // parsed as numbers, so a non-numeric value throws NumberFormatException and stops
                // all remaining sends.
                if (receiver.containsKey("id") && receiver.containsKey("scene")) {
                    long scene = Long.parseLong(receiver.get("scene"));
                    Map<Long, String> variableValues = HREsignHelper.getKeyWordRepMapWithCustom(scene,
                            Long.valueOf(receiver.get("id")), CfgMsgFormService.getCommonVariableIdsBySceneId(scene), null);
                    // Each label name maps to a variable id; only ids with a looked-up value are
                    // added, and putIfAbsent keeps any value the receiver already had under that
                    // name, so a key already in the receiver map is never overwritten by the scene
                    // value.
                    CfgMsgFormService.constructLabelVariablesMapNew(scene).forEach((name, variableId) -> {
                        if (variableValues.containsKey(Long.valueOf(variableId))) {
                            values.putIfAbsent(name, variableValues.get(Long.valueOf(variableId)));
                        }
                    });
                }
                // A missing email title becomes an empty string, which sendMsg needs because it
                // calls replace on the title.
                sendMsg(category, title == null ? "" : title.toString(), content.toString(), values);
            }
        }
    }

    /**
     * 经渠道（email、shortMsg）把标题与内容发给一位接收人，其中的 [变量名] 换为接收人的同名值；接收人没有该渠道的地址时不发
     */
    default void sendMsg(String category, String title, String content, Map<String, ?> values) {
        // The email channel sends to the receiver's "email" value; any other category uses
        // "phone". A null or blank address skips this receiver without error.
        Object address = values.get("email".equals(category) ? "email" : "phone");
        if (address == null || StringUtils.isBlank(address.toString())) {
            return;
        }
        String messageTitle = title;
        String messageContent = content;
        // Each value replaces every "[key]" occurrence in title and content, and a null value is
        // written as "null" by String.valueOf. Example: content "Dear [name], see you at [time]"
        // with name "Li" and time "10:00" becomes "Dear Li, see you at 10:00"; placeholders with
        // no matching key stay as written.
        for (Map.Entry<String, ?> value : values.entrySet()) {
            messageTitle = messageTitle.replace("[" + value.getKey() + "]", String.valueOf(value.getValue()));
            messageContent = messageContent.replace("[" + value.getKey() + "]", String.valueOf(value.getValue()));
        }
        // The message is typed "message", notifies through the channel category, goes to the
        // single address found above and is sent as the current user.
        MessageInfo message = new MessageInfo();
        message.setType("message");
        message.setNotifyType(category);
        message.setReceiverAddress(address.toString());
        message.setSenderId(RequestContext.get().getCurrUserId());
        message.setTitle(messageTitle);
        message.setContent(messageContent);
        MessageCenterServiceHelper.sendMessage(message);
    }
}

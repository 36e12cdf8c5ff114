/*
 * Guards a form against users who lack business permission for the labor relation type
 * configuration. Before data binding it asks the permission service about the current user. On a
 * negative answer it stores "false" under hasBizPerm in the page cache and replaces the page with
 * the tsrbd_nobizperm form in the current frame. For the CV list and the advert home page list it
 * refreshes the parent view instead.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.tsc.tsirm.business.domain.cv.service.impl.BizPermValidateServiceImpl;

/**
 * 校验登录用户是否具有劳动关系类型配置的业务权限
 */
public final class BizPermValidateInConfFormPlugin extends AbstractFormPlugin {


    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        long currUserId = RequestContext.get().getCurrUserId();
        // 校验是否有业务权限
        Boolean hasBizPerm = BizPermValidateServiceImpl.getInstance().hasBizPermInLaborrelTypeConf(currUserId);
        // Only the no-permission case acts; a permitted user gets the normal binding.
        if (!hasBizPerm) {
            // 保存权限校验结果
            getPageCache().put("hasBizPerm", String.valueOf(hasBizPerm));

            FormShowParameter formShowParameter = new FormShowParameter();
            String caption = getView().getFormShowParameter().getCaption();
            // 列表的caption需要特殊处理下
            if (getView() instanceof ListView) {
                // On a list view the caption gets a localized list suffix, so the replacement page
                // title names the list.
                caption = caption.concat(ResManager.loadKDString("列表", "BizPermValidateInConfFormPlugin_0", "tsc-tsrbd-formplugin", new Object[0]));
            }
            formShowParameter.setCaption(caption);
            formShowParameter.setFormId("tsrbd_nobizperm");
            formShowParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
            // 简历和广告主页列表刷新父页面，其余页面就地加载无权限页面
            String formId = getView().getFormShowParameter().getFormId();
            // For these two forms the parent is refreshed and its queued action is sent to the
            // client with this response; the prepared no-permission form is not shown in this
            // branch.
            if ("tsirm_employeecv".equals(formId)
                    || "tsirm_adverthomepagelist".equals(formId)) {
                getView().getParentView().invokeOperation("refresh");
                getView().sendFormAction(getView().getParentView());
            } else {
                getView().showForm(formShowParameter);
            }
        }
    }
}

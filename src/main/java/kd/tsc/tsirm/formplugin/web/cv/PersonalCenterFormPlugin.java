/*
 * Sets up the personal-center form for the logged-in user. After binding, it opens the tab named
 * by the "activetab" parameter and fills the user, employee CV and related fields, creating a CV
 * when the employee has none, then shows the CV, applications (passing on the caller's "advertId")
 * and favourites pages in their tabs.
 * A "refresh" operation redraws the view.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.container.Tab;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.application.service.IEmpCVApplicationService;
import kd.tsc.tsrbd.business.infrastructure.client.employee.service.PersonInfoHelper;

public final class  PersonalCenterFormPlugin extends HRDynamicFormBasePlugin {
    private static final Log logger = LogFactory.getLog(PersonalCenterFormPlugin.class);

    /**
     * 绑定数据后激活页签并设置关联字段
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // The tab is switched only when the caller passes a non-empty "activetab" value; otherwise
        // the form's default tab stays active.
        String activeTab = (String)this.getView().getFormShowParameter().getCustomParam("activetab");
        Tab tab = this.getControl("tabap");
        if (!HRStringUtils.isEmpty(activeTab)){
            tab.activeTab(activeTab);
        }
        // Runs after the super call and the tab switch on every bind, so the fields always reflect
        // the current session user.
        setRelField();

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only the "refresh" operation triggers a full view update; other operations are left to
        // the base class.
        if (HRStringUtils.equals(operateKey, "refresh")) {
            this.getView().updateView();
        }
    }



    /**
     * 设置关联字段
     */
    private void setRelField() {
        //1、	用户：当前登录用户
        long currUserId = RequestContext.get().getCurrUserId();
        this.getView().getModel().setValue("user", currUserId);
        //2、	人员：根据用户找到
        Long empId = PersonInfoHelper.getEmpId(currUserId);
        //3、	简历：已有则取已有的，没有则自动创建
        long empCvId = 0L;
        // An employee ID of 0 means no employee was found for the user. empcv then stays 0 and a
        // tip is shown instead.
        if (empId != 0L) {
            DynamicObject[] empCVDyArr = IEmpCVApplicationService.getInstance().getEmpCVDyByEmpId(empId);
            // When several CVs exist, the first returned is used; only an empty or null result
            // creates a new CV from the person's data.
            if (empCVDyArr != null && empCVDyArr.length != 0) {
                empCvId = empCVDyArr[0].getLong("id");
            }else {
                logger.info("setCv empcv is null,need create new");
                empCvId = IEmpCVApplicationService.getInstance().createCVFormPersonInfo(empId);
            }
        }else{
            this.getView().showTipNotification("employee is null");
        }
        this.getView().getModel().setValue("empcv",empCvId);
        BillShowParameter cv = new BillShowParameter();
        cv.setFormId("tsirm_employeecv");
        cv.setPkId(empCvId);
        cv.setStatus(OperationStatus.VIEW);
        showInTab(cv, "tab_resume");
        FormShowParameter applies = new FormShowParameter();
        applies.setFormId("tsirm_apply_list");
        applies.setCustomParam("empcv", empCvId);
        applies.setCustomParam("advertId", this.getView().getFormShowParameter().getCustomParam("advertId"));
        showInTab(applies, "tabpageap1");
        ListShowParameter favourites = new ListShowParameter();
        favourites.setFormId("tsirm_favoriteadvertlist");
        favourites.setBillFormId("tsirm_useradvertrel");
        showInTab(favourites, "tab_favoriteadvert");
    }

    /**
     * 在页签中显示页面；页面 id 随页签不变，刷新时在同一页面 id 下重新显示
     */
    private void showInTab(FormShowParameter parameter, String tabKey) {
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(tabKey);
        parameter.setPageId(this.getView().getPageId() + tabKey);
        this.getView().showForm(parameter);
    }
}

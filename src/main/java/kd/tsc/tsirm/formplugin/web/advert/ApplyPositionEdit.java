/*
 * Drives the advert detail form an employee uses to apply for a position. After data binding,
 * handleButtonVisible reads the current user's employee, CV, delivery records and application file
 * to decide which of the apply, progress and opportunity buttons show. beforeDoOperation checks
 * the apply operation against the licence result and the advert's delivery state. After a clean
 * success, afterDoOperation opens the CV confirmation form, the personal centre or the opportunity
 * form, chosen by operation key. When the CV form closes reporting a delivery, closedCallBack
 * refreshes the page.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tsirm.business.application.service.IEmpCVApplicationService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.enums.AppFileStatusEnum;
import kd.tsc.tsrbd.business.infrastructure.client.employee.service.IHrpiEmployeeInfoService;
import kd.tsc.tsrbd.business.infrastructure.utils.FormShowUtils;
import kd.tsc.tsrbd.common.util.AppConfigUtil;
import kd.tsc.tsrbd.common.util.PageUtils;

public final class ApplyPositionEdit extends HRCoreBaseBillEdit {
    private static final Log log = LogFactory.getLog(ApplyPositionEdit.class);
    public static final String BAR_DELIV = "bar_deliv";
    public static final String VIEWAPPPRGS = "viewappprgs";

    @Override
    public void afterBindData(EventObject e) {
        handleButtonVisible();
    }

    /*
     * viewappprgs 查看申请进度按钮 仅在已申请时可见
     * 申请进度可见时，申请不可见
     * 广告不可投递时，申请不可见
     * */
    private void handleButtonVisible() {

        // Both buttons start visible and each branch below hides what does not apply; opportunity
        // is not set here, but every branch sets it.
        getView().setVisible(true, VIEWAPPPRGS, BAR_DELIV);

        long userId = RequestContext.get().getCurrUserId();
        Long empId = IHrpiEmployeeInfoService.getInstance().getEmpId(userId);
        DynamicObject[] empCVDyArr = IEmpCVApplicationService.getInstance().getEmpCVDyByEmpId(empId);
        // With no CV the employee cannot apply, so all three buttons are hidden and the method
        // returns before the advert id is read.
        if (empCVDyArr == null || empCVDyArr.length == 0) {
            getView().setVisible(false, VIEWAPPPRGS, BAR_DELIV);
            getView().setVisible(false, "opportunity");
            // 没有简历，申请按钮应该不可见
            log.error("cv is null emp:{}", empId);
            return;
        }
        long advertId = getModel().getDataEntity().getLong("id");
        // Only the first CV returned is used to look up delivery records for this advert.
        long cvId = empCVDyArr[0].getLong("id");
        DynamicObject[] deliveryRecordDyArr = IEmpCVApplicationService.getInstance().getDeliveryRecordByCvIdAndAdvertId(cvId, advertId);

        // No delivery yet: progress is hidden. Apply and opportunity stay only while the advert
        // accepts delivery, and opportunity also needs the changefield parameter.
        if (deliveryRecordDyArr == null || deliveryRecordDyArr.length == 0) {
            getView().setVisible(false, VIEWAPPPRGS);

            if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
                getView().setVisible(false, BAR_DELIV);
                getView().setVisible(false, "opportunity");

            } else {
                boolean ifOpen = this.isHaveChanceOpen();
                this.getView().setVisible(ifOpen, "opportunity");
            }
        } else {
            // Already delivered: the application file decides. Status OUT, ENDEMP or EXPIRED shows
            // apply again and hides progress; any other status, or no file found, shows only
            // progress.
            DynamicObject[] appFileDyArr = IEmpCVApplicationService.getInstance().getDeliveryAppfileByEmpIdAndAdvertId(empId, advertId);
            if (appFileDyArr != null && appFileDyArr.length > 0) {
                String filestatus = appFileDyArr[0].getString("filestatus");
                if (AppFileStatusEnum.OUT.getValue().equals(filestatus) || AppFileStatusEnum.ENDEMP.getValue().equals(filestatus) || AppFileStatusEnum.EXPIRED.getValue().equals(filestatus)) {
                    getView().setVisible(true, BAR_DELIV);
                    getView().setVisible(false, VIEWAPPPRGS);
                    boolean ifOpen = this.isHaveChanceOpen();
                    this.getView().setVisible(ifOpen, "opportunity");
                } else {
                    getView().setVisible(true, VIEWAPPPRGS);
                    getView().setVisible(false, BAR_DELIV);
                    this.getView().setVisible(false, "opportunity");
                }

            } else {
                getView().setVisible(true, VIEWAPPPRGS);
                getView().setVisible(false, BAR_DELIV);
                this.getView().setVisible(false, "opportunity");
            }
        }
    }

    /**
     * 判断应聘建议功能是否开启
     *
     * @return 参数changefield为"1"时返回true
     */
    private boolean isHaveChanceOpen() {
        // Reads the changefield parameter for the current organisation; String.valueOf turns a
        // missing value into "null", so only a value whose text is exactly 1 turns the feature on.
        Long orgId = RequestContext.get().getOrgId();
        Object val = AppConfigUtil.getTsirmAppParam("changefield",orgId);
        return "1".equals(String.valueOf(val));

    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Both checks run for apply and either may cancel it; the licence check runs first, so
        // when both fail a notice form and a tip can both appear.
        if ("apply".equals(operateKey)) {
            this.validateLicense(args);
            this.checkAdvertState(args);
        }
    }

    private void validateLicense(BeforeDoOperationEventArgs args) {
        //HRPI-PSN 员工信息 人员id(员工id)
        Long empId = IHrpiEmployeeInfoService.getInstance().getEmpId(RequestContext.get().getCurrUserId());
        // The licence code and entity are passed as is. STATE FORBID takes its message from the
        // nested DATA map, and FAIL takes it from FAIL_HTML_MESSAGE at the top level. Both show a
        // notice form and cancel the operation with that message; any other state lets apply go
        // on.
        Map<String, Object> certRstMap = TSIRMCertCommonHelper.verifyCertByEmployeeIds("2+TXFE9NU13A", "tsirm_employeersm", Lists.newArrayList(empId));
        String state = (String) certRstMap.get("STATE");
        //失效
        if ("FORBID".equals(state)) {
            Map<String, Object> data = (Map<String, Object>) certRstMap.get("DATA");

            String message = (String) data.get("FD_HTML_MESSAGE");
            this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), (String) null, message));
            args.setCancelMessage(message);
            args.setCancel(true);
        }
        //未授权
        if ("FAIL".equals(state)) {
            String message = (String) certRstMap.get("FAIL_HTML_MESSAGE");
            this.getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.ENCODE.getName(), (String) null, message));
            args.setCancelMessage(message);
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Follow-up pages open only when the operation succeeded and reported no error or
        // validation messages; a null result does nothing.
        if (null != operationResult && operationResult.isSuccess() && CollectionUtils.isEmpty(operationResult.getAllErrorOrValidateInfo())) {
            if ("apply".equals(operateKey)) {
                openApplyPage();
            } else if ("viewappprgs".equals(operateKey)) {
                openApplyListPage();
            } else if ("opportunity".equals(operateKey)) {
                openHaveThisOpportunity();
            }
        }
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
    }
    private void checkAdvertState(BeforeDoOperationEventArgs evt) {

        // The advert is checked again when apply is pressed, because button visibility was set at
        // binding time. If the advert no longer accepts delivery, a tip is shown, the operation is
        // cancelled and the form is refreshed.
        Long advertId = getModel().getDataEntity().getLong("id");
        if (!AdvertBusinessHelper.isAdvertCanDelivery(advertId)) {
            this.getView().showTipNotification(ResManager.loadKDString("职位已下线。", "ApplyPositionEdit_0", "tsc-tsirm-formplugin", new Object[0]));
            evt.setCancel(true);
            this.getView().invokeOperation("refresh");
        }
    }


    public void itemClick(ItemClickEvent evt) {

    }

    /**
     * 打开已申请职位列表
     */
    private void openApplyListPage() {
        Map<String, Object> customParams = new HashMap<>(16);
        long advertId = getModel().getDataEntity().getLong("id");
        customParams.put("advertId", advertId);
        customParams.put("activetab", "tabpageap1");


        // The page id is built from the advert id, the app and the personal centre form id under
        // the root page. The personal centre then opens on tab tabpageap1 with advertId as a
        // custom parameter.
        String pageId = PageUtils.getPageId(String.valueOf(advertId), "tsirm", "tsirm_personalcenter", this.getView().getFormShowParameter().getRootPageId());
        //已申请跳转到列表
        FormShowUtils.showPersonalCenter("tabpageap1", pageId, customParams, this.getView());

    }


    private void openApplyPage() {

        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tsirm_empcv_list");
        fsp.setCaption(ResManager.loadKDString("确认应聘", "ApplyPositionEdit_1", "tsc-tsirm-formplugin", new Object[0]));
        fsp.getOpenStyle().setShowType(ShowType.NonModal);
        // The action id tsirm_empcv_list is what closedCallBack matches when this form closes.
        fsp.setCloseCallBack(new CloseCallBack(this, "tsirm_empcv_list"));
        // Passes the position id, advert id and advert title to the CV confirmation form.
        fsp.setCustomParam("positionId", getModel().getDataEntity().getLong("position.id"));
        fsp.setCustomParam("advertId", getModel().getDataEntity().getLong("id"));
        fsp.setCustomParam("advertName", this.getView().getModel().getDataEntity().getString("title_name"));
        this.getView().showForm(fsp);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        String returnData = (String) closedCallBackEvent.getReturnData();
        // Only a close of the CV form that returns deliveryCV triggers a refresh; other closes or
        // return values leave the page as it is.
        if ("tsirm_empcv_list".equals(actionId) && "deliveryCV".equals(returnData)) {
            getView().invokeOperation("refresh");
        }
    }

    /**
     * 打开应聘建议页面
     */
    private void openHaveThisOpportunity() {
        // 配置项关闭此功能
        if (!this.isHaveChanceOpen()) {
            this.getView().showTipNotification(ResManager.loadKDString("应聘建议功能已关闭，如需使用请联系招聘管理员。", "ApplyPositionEdit_2", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        // The switch is read again at click time, since the button was shown from the value at
        // binding time. posrespon is passed under its own name, while posrequirement is passed as
        // anoposrequirement. A null field is left out of the custom parameters.
        DynamicObject advert = this.getModel().getDataEntity(true);
        String posrespon = advert.getString("posrespon");
        String posrequirement = advert.getString("posrequirement");
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("tsirm_opportunity");
        fsp.setShowTitle(false);
        fsp.getOpenStyle().setShowType(ShowType.NonModal);

        if (null != posrespon) {
            fsp.setCustomParam("posrespon", posrespon);
        }
        if (null != posrequirement) {
            fsp.setCustomParam("anoposrequirement", posrequirement);
        }
        this.getView().showForm(fsp);
    }
}

/*
 * List plugin for tsirm_operationmanage records that puts license checks and confirmation dialogs
 * in front of opening and cancelling the service. When new data is created it shows a warning,
 * exceed or forbidden notice taken from the license result. The manualoperation and
 * canceloperation operations are always cancelled in beforeDoOperation. The real work runs in
 * confirmCallBack once the user answers Yes, and opening may first pass through an extra
 * labor-relation-type confirmation. hasLaborRelTypeClsNotMatch and isEmpInLaborRelTypeClsScope
 * compare each selected employee's labor relation type class with the configured allowed list.
 * Clicking the fail-reason hyperlink opens a modal showing the stored reason.
 */
package kd.tsc.tsirm.formplugin.web.operationmanage;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.business.license.VerifyCertTypeEnum;
import kd.tsc.tsrbd.business.infrastructure.client.employee.service.IHrpiEmployeeInfoService;
import kd.tsc.tsrbd.common.util.AppConfigUtil;

public final class OperationManageList extends HRDataBaseList {


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 授权信息校验
        Map<String, Object> verifyCert = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_employeersm");
        // An empty result, or one without infoType, shows nothing, and an infoType matching none
        // of the three enum values below is ignored too. The WARNING and EXCEED notices are only
        // shown; nothing else here is stopped by them.
        if (verifyCert.isEmpty() || !verifyCert.containsKey("infoType")) {
            return;
        }
        String infoType = (String) verifyCert.get("infoType");
        if (VerifyCertTypeEnum.WARNING.getValue().equals(infoType)) {
            String warningHtmlMessage = TSIRMCertCommonHelper.getWarningHtmlMessage();
            getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.WARNING.getName(), null, warningHtmlMessage));
        } else if (VerifyCertTypeEnum.EXCEED.getValue().equals(infoType)) {
            String exceedHtmlMessage = TSIRMCertCommonHelper.getExceedHtmlMessage();
            getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.EXCEED.getName(), null, exceedHtmlMessage));
        } else if (VerifyCertTypeEnum.FORBIDDEN.getValue().equals(infoType)) {
            String forbiddenHtmlMessage = TSIRMCertCommonHelper.getForbiddenHtmlMessage();
            getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, forbiddenHtmlMessage));

        }
    }

    @Override
    public void beforeDoOperation(final BeforeDoOperationEventArgs args) {
        // Both handled operation keys are cancelled before any dialog, so the platform never runs
        // them directly. They are run again from confirmCallBack with the ishasright option, and
        // any other operation key passes through untouched.
        super.beforeDoOperation(args);
        final FormOperate formOperate = (FormOperate) args.getSource();
        if ("manualoperation".equals(formOperate.getOperateKey())) {
            args.setCancel(true);
            // 校验最大开通数
            Map<String, Object> verifyCertMap = TSIRMCertCommonHelper.verifyCert("2+TXFE9NU13A", "tsirm_employeersm");
            // A null result is treated like an explicit FORBIDDEN infoType or missing counts: the
            // forbidden notice is shown and nothing is opened.
            if (null == verifyCertMap) {
                String forbiddenHtmlMessage = TSIRMCertCommonHelper.getForbiddenHtmlMessage();
                getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, forbiddenHtmlMessage));
                return;
            }
            // Any infoType other than FORBIDDEN, including warning or exceed values, falls through
            // to the count check.
            if ("FORBIDDEN".equals(verifyCertMap.get("infoType"))) {
                String forbiddenHtmlMessage = TSIRMCertCommonHelper.getForbiddenHtmlMessage();
                getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, forbiddenHtmlMessage));
            } else {
                Object totalCountObj = verifyCertMap.get("totalCount");
                Object usedCountObj = verifyCertMap.get("usedCount");
                if (null == totalCountObj || null == usedCountObj) {
                    String forbiddenHtmlMessage = TSIRMCertCommonHelper.getForbiddenHtmlMessage();
                    getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, forbiddenHtmlMessage));
                    return;
                }
                // parseInt throws NumberFormatException if either count is not an integer string.
                // Example: totalCount 50 and usedCount 48 leave 2, so opening continues; 50 and 50
                // leave 0, and the forbidden notice is shown.
                int totalCount = Integer.parseInt(totalCountObj.toString());
                int usedCount = Integer.parseInt(usedCountObj.toString());

                int haveCertNum = totalCount - usedCount;

                if (haveCertNum <= 0) {
                    String forbiddenHtmlMessage = TSIRMCertCommonHelper.getForbiddenHtmlMessage();
                    getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, forbiddenHtmlMessage));
                    return;
                }

                // Runs only after capacity is confirmed. A mismatch shows the extra
                // LABOR_REL_TYPE_CONFIRM dialog, and its Yes leads to the same open confirmation
                // as the path below.
                boolean hasNotMatch = hasLaborRelTypeClsNotMatch();

                if (hasNotMatch) {
                    String message = ResManager.loadKDString("当前员工的“用工关系类型分类”与内部招聘应用“员工适用范围”参数配置不符，确认开通吗？", "OperationManageList_4", "tsc-tsirm-formplugin", new Object[0]);
                    getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("LABOR_REL_TYPE_CONFIRM", this));

                    return;

                }
                // ConfirmCallBackListener强制回调，在回调里进行开通
                String message = ResManager.loadKDString("将为所选的候选人开通内部应聘服务，确定继续吗？", "OperationManageList_0", "tsc-tsirm-formplugin", new Object[0]);
                getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("OPENING_LICENSE_CLOSE", this));
            }

        } else if ("canceloperation".equals(formOperate.getOperateKey())) {

            // Cancelling skips every license and scope check and only asks for confirmation.
            args.setCancel(true);
            String message = ResManager.loadKDString("将为所选的候选人取消开通内部应聘服务，确定继续吗？", "OperationManageList_1", "tsc-tsirm-formplugin", new Object[0]);
            getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("CANCEL_LICENSE_CLOSE", this));
        }
    }

    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {

        // Only a Yes answer continues a flow. Any other answer ends it without a notification and
        // without touching the selected rows.
        super.confirmCallBack(messageBoxClosedEvent);
        // Yes on the mismatch warning only shows the ordinary open confirmation, so opening in
        // that case needs a second Yes.
        if ("LABOR_REL_TYPE_CONFIRM".equals(messageBoxClosedEvent.getCallBackId()) && "Yes".equals(messageBoxClosedEvent.getResult().name())) {

            String message = ResManager.loadKDString("将为所选的候选人开通内部应聘服务，确定继续吗？", "OperationManageList_0", "tsc-tsirm-formplugin", new Object[0]);
            getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("OPENING_LICENSE_CLOSE", this));

            return;

        } else if ("OPENING_LICENSE_CLOSE".equals(messageBoxClosedEvent.getCallBackId()) && "Yes".equals(messageBoxClosedEvent.getResult().name())) {
            // 不进行权限校验时，manualoperation需要传参
            doOpenOperation();
        } else if ("CANCEL_LICENSE_CLOSE".equals(messageBoxClosedEvent.getCallBackId()) && "Yes".equals(messageBoxClosedEvent.getResult().name())) {
            // Cancelling calls OperationServiceImpl.localInvokeOperation directly, while opening
            // goes through OperationServiceHelper.executeOperate; both set ishasright to the
            // string "true" and act on all selected primary keys.
            OperationServiceImpl opImpl = new OperationServiceImpl();
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("ishasright", Boolean.TRUE.toString());
            OperationResult operationResult = opImpl.localInvokeOperation("canceloperation", "tsirm_operationmanage", this.getSelectedRows().getPrimaryKeyValues(), operateOption);
            if (operationResult.isSuccess()) {
                String message = ResManager.loadKDString("取消开通成功", "OperationManageList_3", "tsc-tsirm-formplugin", new Object[0]);
                this.getView().showSuccessNotification(message);
            } else {
                this.getView().showOperationResult(operationResult);
            }
            // The list is refreshed after success and after failure alike, so the rows show
            // whatever the operation saved.
            this.getView().invokeOperation("refresh");
        }

    }

    @Override
    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        //拦截OOTB行为
        args.setCancel(true);

        final String fieldName = args.getFieldName();
        final BillList list = (BillList) args.getHyperLinkClickEvent().getSource();

        //获取当前行数据
        final ListSelectedRow selectedRow = list.getCurrentSelectedRowInfo();
        // The primary key of the current row is cast to Long.
        final Long id = (Long) selectedRow.getPrimaryKeyValue();

        if ("failreasoncombo".equals(fieldName)) {
            final FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("tsirm_operationfailreason");
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            // Reloads id and failreason for the clicked row; if no record is found, no form opens.
            // The text is passed as the textarea custom parameter, the key OperationFailReasonEdit
            // reads when new data is created.
            final DynamicObject opManage = new HRBaseServiceHelper("tsirm_operationmanage").queryOne("id,failreason", id);
            if (!Objects.isNull(opManage)) {
                formShowParameter.setCustomParam("textarea", opManage.getString("failreason"));
                this.getView().showForm(formShowParameter);
            }
        }

    }

    /**
     * 执行开通服务
     */
    private void doOpenOperation() {
        // Runs manualoperation for every selected primary key in one call; any unsuccessful result
        // is shown through showOperationResult rather than thrown.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", String.valueOf(true));
        OperationResult operationResult = OperationServiceHelper.executeOperate("manualoperation", "tsirm_operationmanage", this.getSelectedRows().getPrimaryKeyValues(), option);

        if (operationResult.isSuccess()) {
            String message = ResManager.loadKDString("开通成功", "OperationManageList_2", "tsc-tsirm-formplugin", new Object[0]);
            this.getView().showSuccessNotification(message);
        } else {
            this.getView().showOperationResult(operationResult);
        }
        this.getView().invokeOperation("refresh");
    }

    /**
     * 是否存在用工关系类型分类与内部招聘应用员工适用范围不匹配
     *
     * @return 存在不匹配的员工时返回true
     */
    private boolean hasLaborRelTypeClsNotMatch() {
        // 获取内部招聘应用【员工适用范围】参数
        long orgId = RequestContext.get().getOrgId();
        // The parameter is read for the organization of the current request context.
        Object configValue = AppConfigUtil.getTsirmAppParam("laborreltypecls", orgId);
        String configStr;
        if (configValue == null || HRStringUtils.isEmpty(configValue.toString())) {
            // 未配置时使用默认分类
            configStr = "1010";
        } else {
            configStr = configValue.toString();
        }
        // Example: a configured value "a,b" gives ["a","b"]. Entries are compared as exact strings
        // with the class id, so an entry with surrounding spaces would not match.
        List<String> allowedClsIds = Arrays.asList(configStr.split(","));

        // 获取选中的内部人员开通记录
        Object[] pkValues = getSelectedRows().getPrimaryKeyValues();
        // An empty selection counts as no mismatch, and the caller then shows the plain open
        // confirmation.
        if (pkValues == null || pkValues.length == 0) {
            return false;
        }

        HRBaseServiceHelper opManageHelper = new HRBaseServiceHelper("tsirm_operationmanage");
        QFilter idFilter = new QFilter("id", "in", pkValues);
        // Only employee.id is loaded for the selected records.
        DynamicObject[] opManages = opManageHelper.load("employee.id", new QFilter[]{idFilter});

        if (HRArrayUtils.isEmpty(opManages)) {
            return false;
        }

        // Returns at the first employee out of scope. Records without an employee, or with
        // employee id 0, are skipped and never count as a mismatch.
        for (DynamicObject opManage : opManages) {
            DynamicObject employeeObj = opManage.getDynamicObject("employee");
            if (employeeObj != null) {
                long empId = employeeObj.getLong("id");
                if (empId != 0) {
                    boolean inScope = isEmpInLaborRelTypeClsScope(empId, allowedClsIds);
                    if (!inScope) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断员工是否在【员工适用范围】配置的用工关系类型分类范围内
     *
     * @param empId        员工ID
     * @param allowedClsIds 允许范围内的用工关系类型分类ID列表
     * @return 在允许范围内时返回true
     */
    private boolean isEmpInLaborRelTypeClsScope(long empId, List<String> allowedClsIds) {
        // Takes three lookups: the employment relation from IHrpiEmployeeInfoService, a reload of
        // that hrpi_empentrel record to read laborreltype_id, then the class id of the
        // hbss_laborreltype record. A null or empty result at any step returns false, which the
        // caller counts as a mismatch.
        try {
            // 1、查询员工雇佣关系
            DynamicObject empentrelDy = IHrpiEmployeeInfoService.getInstance().getEmpentrel(empId);

            if (empentrelDy == null) {
                return false;
            }

            long empentrelId = empentrelDy.getLong("id");
            HRBaseServiceHelper empentrelHelper = new HRBaseServiceHelper("hrpi_empentrel");
            DynamicObject empentrelWithType = empentrelHelper.loadOne(empentrelId);

            if (empentrelWithType == null) {
                return false;
            }

            long labreltypeId = empentrelWithType.getLong("laborreltype_id");

            // 2、查询用工关系类型对应的分类
            HRBaseServiceHelper labreltypeHelper = new HRBaseServiceHelper("hbss_laborreltype");
            QFilter filter = new QFilter("id", "=", labreltypeId);
            DynamicObject[] labreltypeDys = labreltypeHelper.load("laborreltypecls.id", new QFilter[]{filter});

            if (HRArrayUtils.isEmpty(labreltypeDys)) {
                return false;
            }

            // Only the first loaded record is used; the class id is read as a string so it can be
            // compared with the split configuration entries.
            String labreltypeClsId = labreltypeDys[0].getString("laborreltypecls.id");

            // 3、判断用工关系类型分类是否在允许范围内
            return allowedClsIds.contains(labreltypeClsId);

        } catch (Exception e) {
            // Any exception from the lookups is wrapped in a KDBizException with error code
            // permValidate. It then propagates out of beforeDoOperation, so no answer is produced
            // and no confirmation is shown.
            throw new KDBizException(e,
                    new ErrorCode("permValidate",
                            ResManager.loadKDString("Failed to validate labor relation type class scope", "OperationManageList_5", "tsc-tsirm-formplugin", new Object[0])),
                    new Object[0]);
        }
    }


}

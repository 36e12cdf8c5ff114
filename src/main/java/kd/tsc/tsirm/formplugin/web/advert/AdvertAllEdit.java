/*
 * Drives an advert detail form that is always opened read-only. Before binding, it fills
 * display-only header fields and summary texts and picks the visible toolbar buttons from the
 * advert's top and urgent flags, its status code, its channel's enable flag and the position and
 * approval states. After binding, it embeds a list of related publication bills in a tab. After a
 * successful top, untop, urgent or unurgent operation it refreshes the form. After start or modify
 * it opens a publication bill in a new tab, either reopening the current bill or creating a new
 * one depending on that bill's status.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.valid.FieldValidHelper;
import kd.tsc.tsirm.common.enums.PositionStatusEnum;
import kd.tsc.tsirm.common.enums.advert.AdvertApprovalStateEnum;
import kd.tsc.tsirm.common.enums.advert.AdvertStatusEnum;

public final class AdvertAllEdit extends HRDataBaseEdit {

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The status is set before the form is built, so the show parameter that beforeBindData
        // reads already carries VIEW.
        FormShowParameter formShowParameter = e.getFormShowParameter();
        //强制设置为浏览态
        formShowParameter.setStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        renderHeadData();
        // The helper is built from this view and supplies the work experience, education and
        // recruit number summary texts written into the display fields below.
        FieldValidHelper validHelper = new FieldValidHelper(this.getView());
        String workexpShowText = validHelper.getWorkexpShowText();
        this.getModel().setValue("workexpshow", workexpShowText);
        // workyearflex is hidden in every status, unlike the panels switched below.
        this.getView().setVisible(false, "workyearflex");
        String educationShowText = validHelper.getEducationShowText();
        this.getModel().setValue("educationshow", educationShowText);

        String recruitNumShowText = validHelper.getRecruitNumShowText();
        this.getModel().setValue("recruitnumshow", recruitNumShowText);
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // In view mode the editable panels are hidden and the read-only summary fields are shown;
        // in any other status the reverse applies.
        if (OperationStatus.VIEW.equals(operationStatus)) {
            this.getView().setVisible(false, "fieldgrouppanelap2", "neednumflex", "eduflex");
            this.getView().setVisible(true, "workexpshow", "educationshow", "recruitnumshow");
        } else {
            this.getView().setVisible(true, "fieldgrouppanelap2", "neednumflex", "eduflex");
            this.getView().setVisible(false, "workexpshow", "educationshow", "recruitnumshow");
        }
        setBtnVisible();
        // Clears the changed flag raised by the setValue calls above, so these display-only writes
        // do not count as user edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * 设置按钮的显隐
     */
    private void setBtnVisible() {
        // Every button is hidden first, so each later call only has to re-show the buttons that
        // apply.
        this.getView().setVisible(Boolean.FALSE, "bar_start", "bar_stop", "bar_refresh", "barpublish", "bar_modify", "bar_top", "bar_untop", "bar_unurgent", "bar_urgent");
        DynamicObject advert = this.getModel().getDataEntity();
        boolean isTop = advert.getBoolean("istop");
        String advStatus = advert.getString("advertstatus");
        // "S" is the status code treated as published. Top and untop are exclusive, as are urgent
        // and unurgent: for example, istop true with status "S" shows bar_untop and hides bar_top,
        // while any other status hides both.
        boolean published = "S".equals(advStatus);
        this.getView().setVisible(isTop && published, "bar_untop");
        this.getView().setVisible(!isTop && published, "bar_top");

        boolean isUrgent = advert.getBoolean("isurgent");
        this.getView().setVisible(isUrgent && published, "bar_unurgent");
        this.getView().setVisible(!isUrgent && published, "bar_urgent");

        // The channel is read without a null check, so the advert is expected to carry one; its
        // enable flag gates the start and stop buttons.
        DynamicObject channel = advert.getDynamicObject("channel");
        boolean channelStatus = channel.getBoolean("enable");
        // advStatus must be non-null here, because switching on a null String throws
        // NullPointerException.
        switch (advStatus) {
            case "S":
                this.getView().setVisible(channelStatus, "bar_stop");
                String pubType = advert.getString("advertisementrd");
                // Refresh is offered for published adverts unless advertisementrd is "D".
                if (!HRStringUtils.equals(pubType, "D")) {
                    this.getView().setVisible(Boolean.TRUE, "bar_refresh");
                }
                break;
            case "D":
            case "E":
                // Status "D" or "E" offers start, but only while the channel is enabled.
                this.getView().setVisible(channelStatus, "bar_start");
                break;
            default:
                break;
        }
        boolean canShowModifyBtn = canShowModifyBtn();
        this.getView().setVisible(canShowModifyBtn, "bar_modify");
    }

    /**
     * 根据状态判断修改广告按钮是否显示
     */
    private boolean canShowModifyBtn() {
        // All three conditions must hold. For example, position OPEN, advert RELEASED and approval
        // AUDIT_PASS gives true, while any state outside the listed sets gives false.
        DynamicObject advert = this.getModel().getDataEntity();
        // The dotted property reads positionstatus through the position reference of the advert.
        String positionStatus = advert.getString("position.positionstatus");
        String advStatus = advert.getString("advertstatus");
        String approveStatus = advert.getString("approvestatus");
        return HRStringUtils.equalsAny(positionStatus, new String[] { PositionStatusEnum.OPEN.getValue(),PositionStatusEnum.STOP.getValue()}) &&
                HRStringUtils.equalsAny(advStatus, new String[] { AdvertStatusEnum.PENDING_RELEASE.getCode(),AdvertStatusEnum.RELEASED.getCode(),AdvertStatusEnum.RELEASE_FAILED.getCode()}) &&
                HRStringUtils.equalsAny(approveStatus,
                        new String[] { AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_WAIT.getStateKey(),
                                AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_WAIT_SUBMIT.getStateKey(),
                                AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_PASS.getStateKey(),
                                AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_NOTPASS.getStateKey(),
                                AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_NOT.getStateKey(),
                                AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_DROP.getStateKey()});
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // The bill list is opened after binding, so the advert's id has been loaded by then.
        showAdvertBillListLayout();
    }

    private void showAdvertBillListLayout() {
        long advertId = this.getModel().getDataEntity().getLong("id");
        // A generic bos_list form shows tsirm_advertbill_ly bills inside the tabadvertaudit
        // container, with the advert id passed as a Long custom parameter for the embedded list to
        // use.
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setFormId("bos_list");
        formShowParameter.setBillFormId("tsirm_advertbill_ly");
        formShowParameter.getOpenStyle().setTargetKey("tabadvertaudit");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // 招聘信息发布
        formShowParameter.setCustomParam("advertId", advertId);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 渲染头部数据
     */
    private void renderHeadData() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 广告名称
        String advName = dataEntity.getString("fullname");
        this.getModel().setValue("title_name", advName);
        DynamicObject channel = dataEntity.getDynamicObject("channel");
        this.getModel().setValue("channel_text", channel.get("name"));
        // The warning names the channel, but it is only visible through channeldisableflex when
        // the channel is disabled.
        this.getModel().setValue("warntext", String.format(ResManager.loadKDString("%s渠道已禁用，请选择其他渠道或联系管理员。", "AdvertAllEdit_0", "tsc-tsirm-formplugin", new Object[0]), channel.getString("name")));
        boolean channelStatus = channel.getBoolean("enable");
        this.getView().setVisible(!channelStatus, "channeldisableflex");
        DynamicObject position = (DynamicObject) this.getModel().getValue("position");
        // The position label joins name and number with full-width parentheses, for example
        // "Engineer（P001）".
        String positionName = position.getString("name") + "（" + position.getString("number") + "）";
        this.getModel().setValue("position_name", positionName);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        Set<String> needRefreshHeadOpKeys = Sets.newHashSet("top", "untop", "urgent", "unurgent");
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // 置顶、取消置顶、加急、取消加急
        if (needRefreshHeadOpKeys.contains(operateKey) && operationResult != null && operationResult.isSuccess()) {
            // Re-running refresh reloads the advert, so the changed top and urgent flags and the
            // buttons that depend on them are shown again.
            this.getView().invokeOperation("refresh");
        }

        // A successful start always opens a fresh publication bill for this advert.
        if (HRStringUtils.equals(operateKey, "startadvert") && operationResult != null && operationResult.isSuccess()) {
            DynamicObject advert = this.getModel().getDataEntity();
            // 发起一张招聘信息发布单。
            this.showNewAdvertBillPage(advert);
        }

        // 修改广告后，根据发布单状态重新打开原发布单或新建发布单
        if (HRStringUtils.equals(operateKey, "modifyadvert") && operationResult != null && operationResult.isSuccess()) {
            DynamicObject advert = this.getModel().getDataEntity();
            // approvalid holds the id of the advert's current publication bill, and the loaded
            // bill's status decides which page opens.
            long advertBillId = advert.getLong("approvalid");
            DynamicObject advertBillDb = AdvertApprovalHelper.loadOne(advertBillId);
            String advertBillStatus = advertBillDb.getString("billstatus");
            // 发布单：已发布-待审核、已发布-审核中的，可以重新打开下这个发布单
            if (HRStringUtils.equalsAny(advertBillStatus,
                    new String[] { AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_WAIT.getStateKey(),
                            AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_WAIT_SUBMIT.getStateKey(),})) {
                showModifyAdvertBillPage(advertBillId);
            }
            // 已发布-审核驳回、已发布-已审核的，要另起一张新的发布单。
            if (HRStringUtils.equalsAny(advertBillStatus,
                    new String[] { AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_PASS.getStateKey(),
                            AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_NOTPASS.getStateKey(),
                            AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_NOT.getStateKey(),
                        AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_DROP.getStateKey(),})) {
                showNewAdvertBillPage(advert);
            }
        }
    }

    private void showModifyAdvertBillPage(long advertBillId) {
        // The existing bill is opened by its primary key in a new main tab. The status is ADDNEW
        // and the channel is locked through the custom flag "1".
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("tsirm_advertbill");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.ADDNEW);
        /* 不允许修改渠道 */
        billShowParameter.setCustomParam("channel_modification_not_allowed", "1");
        billShowParameter.setPkId(advertBillId);
        this.getView().showForm(billShowParameter);
    }

    private void showNewAdvertBillPage(DynamicObject advert) {
        // Both ids are passed as strings, so the new bill knows its advert and the bill it
        // follows.
        long advertId = advert.getLong("id");
        long advertBillId = advert.getLong("approvalid");
        // 在新页签中打开一张新的发布单
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("tsirm_advertbill");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.ADDNEW);
        billShowParameter.setCustomParam("advertId", String.valueOf(advertId));
        billShowParameter.setCustomParam("approvalid", String.valueOf(advertBillId));
        /* 不允许修改渠道 */
        billShowParameter.setCustomParam("channel_modification_not_allowed", "1");
        this.getView().showForm(billShowParameter);
    }

}

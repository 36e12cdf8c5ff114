/*
 * Drives the edit form of a position request bill across its whole life on the page. On creation
 * it can copy a base position record named by the positionbaseid_id show parameter and assigns the
 * bill id up front. On every bind it sets toolbar, approval panel and attachment state from the
 * bill status and the open mode, and copies the template's attachments once per page, guarded by
 * the page cache flag DoneBindData. Field changes run the count, checkbox and range rules, and F7
 * lookups are narrowed by permissions, the chosen schemes and already chosen bounds. After status
 * operations the form switches between view and edit and refreshes, which runs the bind logic
 * again.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.fieldtip.DeleteRule;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;
import kd.tsc.tsirm.business.domain.position.service.PositionBusinessHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.common.constants.PositionConstants;
import kd.tsc.tsirm.common.enums.PositionApprovalStateEnum;
import kd.tsc.tsirm.common.utils.CommonUtils;
import kd.tsc.tsirm.formplugin.web.position.service.PositionJdService;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.business.domain.rule.helper.RuleBizHelper;
import kd.tsc.tsrbd.common.util.AttachmentUtil;
import kd.tsc.tsrbd.common.util.DynamicObjectUtil;
import kd.tsc.tsrbd.common.util.NotDataChangeUtils;
import kd.tsc.tsrbd.common.util.PageUtils;
import kd.tsc.tsrbd.common.util.StringUtil;
import kd.tsc.tsrbd.common.util.TSCCollectionUtil;
import kd.tsc.tsrbd.common.vo.AttachmentParamBo;

/**
 * Constants such as ignoreNameList and HUNDRED_MAX_VALUE are used unqualified here; they are not
 * declared in this class, so they come from the supertypes.
 */
public final class PositionBillFromFormPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, PositionConstants, HRBaseConstants, UploadListener {

    @Override
    public void registerListener(EventObject e) {
        // Every lookup field registered below routes its F7 opening to beforeF7Select, and the
        // attachment panel routes removals to afterRemove. Each control key must exist on the
        // form, because the listener is added without a null check.
        super.registerListener(e);
        // 绑定学历要求F7事件
        BasedataEdit education = this.getControl("education");
        // 绑定创建组织事件
        BasedataEdit createOrg = this.getControl("createorg");
        // 最低职级
        BasedataEdit lowJobLevel = this.getControl("lowjoblevel");
        // 最高职级
        BasedataEdit highJobLevel = this.getControl("highjoblevel");
        // 最低职等
        BasedataEdit lowJobGrade = this.getControl("lowjobgrade");
        // 最高职等
        BasedataEdit highJobGrade = this.getControl("highjobgrade");
        // 招聘场景
        BasedataEdit recruscene = this.getControl("recruscene");
        //工作地址
        BasedataEdit workaddrs = this.getControl("workaddrs");
        // 职等体系
        BasedataEdit jobGradeScm = this.getControl("jobgradescm");
        // 职级体系
        BasedataEdit jobLevelScm = this.getControl("joblevelscm");
        // 设置F7事件过滤数据
        education.addBeforeF7SelectListener(this);
        createOrg.addBeforeF7SelectListener(this);
        lowJobLevel.addBeforeF7SelectListener(this);
        highJobLevel.addBeforeF7SelectListener(this);
        lowJobGrade.addBeforeF7SelectListener(this);
        highJobGrade.addBeforeF7SelectListener(this);
        recruscene.addBeforeF7SelectListener(this);
        workaddrs.addBeforeF7SelectListener(this);
        jobGradeScm.addBeforeF7SelectListener(this);
        jobLevelScm.addBeforeF7SelectListener(this);
        // 行政组织
        BasedataEdit adminOrg = this.getControl("adminorg");
        adminOrg.addBeforeF7SelectListener(this);
        OrgEdit orgEdit = this.getView().getControl("createorg");
        orgEdit.addBeforeF7SelectListener(this);
        // Registering as upload listener is what makes afterRemove run when a file is deleted from
        // this panel.
        AttachmentPanel panel = this.getControl("attachmentpanelap");
        panel.addUploadListener(this);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The copy from a base position runs only when the opener passed positionbaseid_id;
        // without it the bill starts from the form defaults.
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        Object baseId = formShowParameter.getCustomParam("positionbaseid_id");
        if (Objects.nonNull(baseId)) {
            DynamicObject baseObj = new CommonDomain("tsirm_position")
                    .queryOne("", new QFilter[]{new QFilter("id", "=", baseId)});
            // The record may have been deleted between opening the list and opening this form;
            // opening is aborted with a message rather than creating a bill with an unusable
            // source reference.
            if (Objects.isNull(baseObj)) {
                throw new RuntimeException(ResManager.loadKDString("招聘职位已不存在。", "PositionBillFromFormPlugin_3", "tsc-tsirm-formplugin", new Object[0]));
            }
            // Besides ignoreNameList, the three status fields are excluded so the new bill never
            // inherits the source record's states; the bill status is set separately just below.
            DynamicObjectUtil.copyValue(baseObj, dataEntity, Boolean.TRUE, new Collection[]{ignoreNameList, Lists.newArrayList(new String[]{"status", "billstatus", "positionstatus"})});
            //通过页面模型更新
            DynamicObjectUtil.copyValueToPage(dataEntity, this, ignoreNameList);
            // The back-reference is written after copying so it survives the copy; afterRemove
            // later reads positionbaseid_id to push attachment deletions back to this source.
            setModelVal("positionbaseid", baseId);
        }
        setModelVal("billstatus", "A");
        // The id is generated before the first save because afterBindData already needs a target
        // primary key when it copies template attachments onto this bill.
        long id = ORM.create().genLongId("tsirm_positionbill");
        setModelVal("id", id);
        BaseShowParameter baseShowParameter = this.getView().getFormShowParameter();
        // Keeping the show parameter's primary key equal to the model id makes later page actions
        // address the same bill as the generated id.
        baseShowParameter.setPkId(id);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The header label mirrors the bill number, and posprinview shows the manager's name, or
        // "-" when no manager is set.
        PageUtils.setLabelText(this.getView(), "billnolabel", dataEntity.getString("billno"));
        DynamicObject posprinObj = dataEntity.getDynamicObject("manager");
        String posprinStr = !HRObjectUtils.isEmpty(posprinObj) ? posprinObj.getString("name") : "-";
        setModelVal("posprinview", posprinStr);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The steps below run on every bind, including the refresh that afterDoOperation triggers,
        // so all view state is derived again from billstatus and the current open mode.
        String billStatus = getModelValStr("billstatus");
        PositionBillService.getInstance().setBillStatusLbl(this.getView(), billStatus);
        showApproveFlex();
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // View mode and edit mode each have their own list of buttons to hide for the given bill
        // status.
        List<String> hiddenButtons = OperationStatus.VIEW.equals(status)
                ? PositionBusinessHelper.getViewButtonNoVisibleByBillStatus(billStatus) : PositionBusinessHelper.getEditButtonNoVisibleByBillStatus(billStatus);
        this.getView().setVisible(Boolean.FALSE, hiddenButtons.toArray(new String[0]));
        this.getView().setEnable(!OperationStatus.VIEW.equals(status), new String[]{"attachmentpanelap"});
        // Every known button not in the hide list is shown explicitly, so a button hidden under an
        // earlier status comes back after a status change and refresh. Example: if all buttons are
        // {a, b, c} and the hide list is {b}, then a and c are set visible and b stays hidden.
        Collection<String> visibleButtons = TSCCollectionUtil.differenceCollection(PositionBusinessHelper.getAllButton(), hiddenButtons);
        if (HRCollUtil.isNotEmpty(visibleButtons)) {
            this.getView().setVisible(Boolean.TRUE, visibleButtons.toArray(new String[0]));
        }

        // A bill rejected back to its submitter also hides save-and-submit, in addition to the
        // status rules above.
        boolean isRejectToSubmit = PositionApprovalStateEnum.REJECTTOSUBMIT.getValue().equals(billStatus);
        if (isRejectToSubmit) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_saveandsubmit"});
        }

        //模板的所有附件信息，拷贝到申请页面
        IPageCache pageCache = this.getView().getPageCache();
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object baseObjId = formShowParameter.getCustomParam("positionbaseid_id");
        // The page cache flag is absent on the first bind and set right after the copy. Later
        // binds on the same page, such as refreshes, therefore never copy the template attachments
        // a second time.
        if (Objects.nonNull(baseObjId) && StringUtil.noneMatchStr(pageCache.get("DoneBindData"), new String[]{"true"})) {
            // Attachments are copied from the template form tsirm_positiontpl under the base id
            // onto this bill's id, which was generated in afterCreateNewData.
            AttachmentParamBo<AbstractFormPlugin> attachmentParam = AttachmentParamBo.builder().sourceFormId("tsirm_positiontpl").sourcePkId(baseObjId.toString()).sourceAttachKey("attachmentpanelap")
                    .targetFormId("tsirm_positionbill").targetPkId(this.getModel().getDataEntity().getLong("id")).targetAttachKey("attachmentpanelap").build();
            List<Map<String, Object>> sourceAttachments = AttachmentUtil.syncAttachmentToOtherEntity(attachmentParam);
            AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
            // Binding the returned list lets the copied files appear immediately, without waiting
            // for a reload.
            attachmentPanel.bindData(sourceAttachments);
            pageCache.put("DoneBindData", "true");
        }

        // View mode replaces the raw age and experience field groups with text summaries. Edit and
        // add mode do the reverse, so the inputs can be changed.
        if (status == OperationStatus.VIEW) {
            //显示隐藏年龄和工作年限
            isShowAge();
            isShowWorkExp();
        } else if (status == OperationStatus.EDIT || status == OperationStatus.ADDNEW) {
            //修改时不显示合并字段，显示原始字段
            this.getView().setVisible(true, new String[]{"fieldgrouppanelap5"});
            this.getView().setVisible(true, new String[]{"fieldgrouppanelap4"});
            this.getView().setVisible(false, new String[]{"age_text"});
            this.getView().setVisible(false, new String[]{"workexp_text"});
        }

        // 判断职位生成控件是否展示
        long createOrgId = getModel().getDataEntity().getLong("createorg.id");
        boolean visibleGpt = (OperationStatus.EDIT.equals(status) || OperationStatus.ADDNEW.equals(status))
                && PositionJdService.getInstance().isPositionJdOpen(createOrgId);
        String positionName = getModel().getDataEntity(true).getString("name");
        boolean buttonapVisible = (OperationStatus.EDIT.equals(status) || OperationStatus.ADDNEW.equals(status));
        this.getView().setVisible(visibleGpt, new String[]{"buttonap"});
        boolean buttonapEnable = buttonapVisible && HRStringUtils.isNotEmpty(positionName);
        this.getView().setEnable(buttonapEnable, new String[]{"buttonap"});
        // 重置数据变更标记
        this.getModel().setDataChanged(false);
    }

    /**
     * Used only in view mode. It hides the raw age group and writes the summary that
     * PositionDataHelper.ageTras builds from both bounds and the limit flag; isagelimit must hold
     * a non-null boolean for the unboxing cast.
     */
    private void isShowAge() {
        long ageDown = this.getModel().getDataEntity().getLong("agedown");
        long ageUp = this.getModel().getDataEntity().getLong("ageup");
        boolean isLimit = (boolean) this.getModel().getValue("isagelimit");
        this.getView().setVisible(false, new String[]{"fieldgrouppanelap4"});
        this.getModel().setValue("age_text", PositionDataHelper.ageTras(ageDown, ageUp, isLimit));
    }

    /**
     * Same pattern as isShowAge, for work experience and its group fieldgrouppanelap5.
     */
    private void isShowWorkExp() {
        long workExpDown = this.getModel().getDataEntity().getLong("workexpdown");
        long workExpUp = this.getModel().getDataEntity().getLong("workexpup");
        boolean isLimit = (boolean) this.getModel().getValue("isworkexplimit");
        this.getView().setVisible(false, new String[]{"fieldgrouppanelap5"});
        this.getModel().setValue("workexp_text", PositionDataHelper.workexpTras(workExpDown, workExpUp, isLimit));
    }

    /**
     * When the form is embedded in the approval page, the approval panel is always hidden.
     * Otherwise it shows only when a workflow instance exists for this bill id, meaning a
     * non-null, non-zero instance id.
     */
    private void showApproveFlex() {
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        if (StringUtil.anyMatchStr(parentFormId, new String[]{"wf_approvalpage_bac"})) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"approveflex"});
        } else {
            Long processId = WorkflowServiceHelper.getProcessInstanceIdByBusinessKey(this.getModel().getDataEntity().getString("id"));
            this.getView().setVisible(processId != null && processId != 0L ? Boolean.TRUE : Boolean.FALSE, new String[]{"approveflex"});
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // A successful aiposition opens the assistant and returns early, so no mode switch or
        // refresh follows.
        if ("aiposition".equals(operateKey)) {
            if (operationResult != null && operationResult.isSuccess()) {
                // 生成职位说明书
                PositionJdService.getInstance().showAssistantByButton(this.getView());
            }
            return;
        }
        // Because && binds tighter than ||, "modify" takes this branch whatever its result. Status
        // operations from opBillStatusMap need a successful result.
        if (StringUtil.anyMatchStr(operateKey, PositionBusinessHelper.opBillStatusMap.keySet().toArray(new String[0]))
                && operationResult != null && operationResult.isSuccess()
                || "modify".equals(operateKey)) {
            // save, unsubmit and modify leave the form editable, while any other status operation
            // switches to view. Example: a successful submit gives VIEW, and modify gives EDIT.
            // The refresh then runs afterBindData again for the new mode.
            OperationStatus opStatus = StringUtil.anyMatchStr(operateKey, new String[]{"save", "unsubmit", "modify"})
                    ? OperationStatus.EDIT : OperationStatus.VIEW;
            this.getView().getFormShowParameter().setStatus(opStatus);
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        String propertyName = event.getProperty().getName();
        // All three checks run for every change; each returns without effect unless the property
        // is one it handles.
        personNumCheck(propertyName);
        // 选中复选框时清空对应字段的值
        checkBoxPropertyChange(propertyName);
        // 校验年龄、工作年限的范围上下限
        rangeCheck(propertyName);
        // 判断职位生成控件是否展示
        if ("name".equals(propertyName) || "createorg".equals(propertyName)) {
            String positionName = getModel().getDataEntity(true).getString("name");
            long createOrgId = getModel().getDataEntity(true).getLong("createorg.id");
            boolean visibleGpt = PositionJdService.getInstance().isPositionJdOpen(createOrgId);
            if ("createorg".equals(propertyName)) {
                this.getView().setVisible(visibleGpt, new String[]{"buttonap"});
            }
            boolean buttonapEnable = HRStringUtils.isNotEmpty(positionName);
            this.getView().setEnable(buttonapEnable, new String[]{"buttonap"});
        }
        // The low and high grades belong to a scheme (beforeF7Select filters them by jobgradescm),
        // so changing the scheme clears both instead of leaving grades from the old scheme.
        if ("jobgradescm".equals(propertyName)) {
            IDataModel model = this.getModel();
            model.setValue("lowjobgrade", null);
            model.setValue("highjobgrade", null);
            this.getView().updateView();
        }
        // Same rule for job levels and their scheme joblevelscm.
        if ("joblevelscm".equals(propertyName)) {
            IDataModel model = this.getModel();
            model.setValue("lowjoblevel", null);
            model.setValue("highjoblevel", null);
            this.getView().updateView();
        }
    }

    /**
     * With no recruitment limit the count must lie in [0, 10000]. Outside that range a warning is
     * shown and the value is clamped to the nearer end; inside it a success tip clears any earlier
     * warning. Example: 12000 becomes 10000, and -3 becomes 0.
     */
    private void personNumCheck(String propertyName) {
        //招聘人数修改时
        if ("recruitnum".equals(propertyName)) {
            //未限制人数时，招聘人数限制在0-10000之间
            if (!Boolean.parseBoolean(this.getModel().getValue("isrecnumlimit").toString())) {
                //1、先获取页面值
                DynamicObject positionDynObj = this.getModel().getDataEntity();
                // 获取招聘人数
                long recruitNum = positionDynObj.getLong(propertyName);
                //2、校验范围
                if (recruitNum < 0 || recruitNum > 10000) {
                    FieldTip warningTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, propertyName, ResManager.loadKDString("超出数值范围[0,10000]", "PositionBillFromFormPlugin_4", "tsc-tsirm-formplugin", new Object[0]));
                    this.getView().showFieldTip(warningTip);
                    this.getModel().setValue("recruitnum", recruitNum <= 0 ? 0L : 10000);
                } else {
                    FieldTip successTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, propertyName, null);
                    successTip.setSuccess(true);
                    this.getView().showFieldTip(successTip);
                }
            }
        }
        //限制人数标记时，人员限制为0
        if ("isrecnumlimit".equals(propertyName) && Boolean.parseBoolean(this.getModel().getValue("isrecnumlimit").toString())) {
            this.getModel().setValue("recruitnum", 0);

        }
        //如果限制人数标记变为false ,则限制人数为1
        if ("isrecnumlimit".equals(propertyName) && !Boolean.parseBoolean(this.getModel().getValue("isrecnumlimit").toString())) {
            this.getModel().setValue("recruitnum", 1);

        }
    }

    /**
     * The map links each checkbox to the fields it makes irrelevant. Only checking a box (value
     * true) clears them, and unchecking leaves the fields empty for new input. Properties missing
     * from the map get null and are ignored.
     */
    private void checkBoxPropertyChange(String propertyName) {
        Map<String, List<String>> checkBoxChangedFields = getCheckBoxChangedFields();
        List<String> fields = checkBoxChangedFields.get(propertyName);
        // The boolean cast requires the checkbox value to be non-null.
        if (fields != null && (boolean) this.getModel().getValue(propertyName)) {
            for (String field : fields) {
                this.getModel().setValue(field, null);
            }
        }

    }

    /**
     * The map is rebuilt on every property change; its keys must match the checkbox property names
     * exactly.
     */
    private Map<String, List<String>> getCheckBoxChangedFields() {
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(16);
        result.put("issalarynego", Lists.newArrayList(new String[]{"salarydown", "salaryup"}));
        result.put("isagelimit", Lists.newArrayList(new String[]{"agedown", "ageup"}));
        result.put("isworkexplimit", Lists.newArrayList(new String[]{"workexpdown", "workexpup"}));
        result.put("issexlimit", Collections.singletonList("sex"));
        result.put("isedulimit", Collections.singletonList("education"));

        return result;
    }

    /**
     * For both age and work experience, editing either bound while the matching limit checkbox is
     * set clears both bounds before validation. The check then uses HUNDRED_MAX_VALUE as the
     * ceiling.
     */
    private void rangeCheck(String propertyName) {
        if ("workexpdown".equals(propertyName) || "workexpup".equals(propertyName)) {
            if ((boolean) this.getModel().getValue("isworkexplimit")) {
                this.getModel().setValue("workexpdown", null);
                this.getModel().setValue("workexpup", null);
            }
            validRangeField("workexpup", "workexpdown", propertyName, ResManager.loadKDString("工作年限下限应小于上限。", "PositionBillFromFormPlugin_5", "tsc-tsirm-formplugin", new Object[0]), HUNDRED_MAX_VALUE);
        }

        if ("agedown".equals(propertyName) || "ageup".equals(propertyName)) {
            if ((boolean) this.getModel().getValue("isagelimit")) {
                this.getModel().setValue("agedown", null);
                this.getModel().setValue("ageup", null);
            }
            validRangeField("ageup", "agedown", propertyName, ResManager.loadKDString("年龄下限应小于上限。", "PositionBillFromFormPlugin_6", "tsc-tsirm-formplugin", new Object[0]), HUNDRED_MAX_VALUE);
        }

    }


    /**
     * The method first resets both fields to success tips, so stale warnings vanish. It then
     * checks in a fixed order and stops at the first failure: negative upper, negative lower,
     * upper over maxValue, lower over maxValue, lower above upper. Only one warning is therefore
     * shown at a time.
     */
    private void validRangeField(String rangeUpField, String rangeDownField, String propertyName, String description, Long maxValue) {
        //1、显示校验内容为空操作
        FieldTip rangeUpTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeUpField, null);
        rangeUpTip.setSuccess(true);
        this.getView().showFieldTip(rangeUpTip);
        FieldTip rangeDownTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeDownField, null);
        rangeDownTip.setSuccess(true);
        this.getView().showFieldTip(rangeDownTip);
        // The same DeleteRule, naming both bound fields under the isChange action, is attached to
        // every warning below.
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Arrays.asList(new String[]{rangeUpField, rangeDownField}));
        //2、先获取页面值
        DynamicObject positionDynObj = this.getModel().getDataEntity();
        // 获取上限值
        long rangeUp = positionDynObj.getLong(rangeUpField);
        // 获取下限值
        long rangeDown = positionDynObj.getLong(rangeDownField);
        //3、校验上、下限值
        if (rangeUp < 0L) {
            // A negative upper bound is replaced with 1 after the warning; a negative lower bound
            // below gets the same treatment.
            FieldTip warningTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeUpField, ResManager.loadKDString("请填写正整数", "PositionBillFromFormPlugin_7", "tsc-tsirm-formplugin", new Object[0]));
            warningTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(warningTip);
            this.getModel().setValue(rangeUpField, 1);
            return;
        }
        if (rangeDown < 0L) {
            FieldTip warningTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeDownField, ResManager.loadKDString("请填写正整数", "PositionBillFromFormPlugin_7", "tsc-tsirm-formplugin", new Object[0]));
            warningTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(warningTip);
            this.getModel().setValue(rangeDownField, 1);
            return;
        }

        // A bound above maxValue is replaced with 100. Example: an upper bound of 150 becomes 100.
        if (rangeUp > maxValue) {
            FieldTip warningTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeUpField, ResManager.loadKDString("最大值为{0},请重新输入", "PositionBillFromFormPlugin_8", "tsc-tsirm-formplugin", new Object[]{maxValue}));
            warningTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(warningTip);
            this.getModel().setValue(rangeUpField, 100);
            return;
        }
        if (rangeDown > maxValue) {
            FieldTip warningTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, rangeDownField, ResManager.loadKDString("最大值为{0},请重新输入。", "PositionBillFromFormPlugin_9", "tsc-tsirm-formplugin", new Object[]{maxValue}));
            warningTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(warningTip);
            this.getModel().setValue(rangeDownField, 100);
            return;
        }
        // 下限大于上限时提示
        if (rangeDown > rangeUp && rangeUp != 0L) {
            FieldTip rangeTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, propertyName, description);
            rangeTip.setDeleteRule(deleteRule);
            this.getView().showFieldTip(rangeTip);
            return;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String property = beforeF7SelectEvent.getProperty().getName();
        // Filters are appended to the lookup list's own filter list, so they combine with those
        // already present; this requires the F7 to open a list form.
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        List<QFilter> f7QfilterList = formShowParameter.getListFilterParameter().getQFilters();
        if ("adminorg".equals(property)) {
            List<QFilter> customQFilters = beforeF7SelectEvent.getCustomQFilters();
            AuthorizedOrgResult authorizedOrgResult = PositionPermService.getInstance(null).getPositionHasPermAdminOrgs();
            // Without all-organisation permission, administrative organisations are limited to the
            // permitted ids; with it, no filter is added.
            if (!authorizedOrgResult.isHasAllOrgPerm()) {
                customQFilters.add(new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs()));
            }
        } else if ("createorg".equals(property)) {
            // The creating organisation lookup gets its range as a custom parameter instead of a
            // QFilter.
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("range", RuleBizHelper.getOrgByUserId());
        }
        //招聘场景联动招聘类别
        if ("recruscene".equals(property)) {
            // Scenes are narrowed to those linked to the selected recruitment category; with no
            // category chosen, every scene stays selectable.
            DynamicObject categoryDyn = (DynamicObject) getModel().getValue("reccategory");
            if (categoryDyn != null) {
                QFilter qFilter = new QFilter("recruitmentcategory.fbasedataid", "in", new Long[]{categoryDyn.getLong("id")});
                f7QfilterList.add(qFilter);
            }
        }
        // Further per-field filters come from PositionDataHelper, keyed by property name; fields
        // without an entry get none.
        HashMap<String, QFilter> qFilterMap = PositionDataHelper.generateQFilterMap(getModel());
        QFilter qFilter = qFilterMap.get(property);
        if (qFilter != null) {
            f7QfilterList.add(qFilter);
        }
        if ("jobgradescm".equals(property) || "joblevelscm".equals(property)) {
            long userId = RequestContext.get().getCurrUserId();
            String orgViewType = "21";
            String checkRightAppId = this.getView().getFormShowParameter().getCheckRightAppId();
            // The permission check uses the app of checkRightAppId when the opener supplied one,
            // otherwise a fixed app id.
            String sourceAppId = HRStringUtils.isNotEmpty(checkRightAppId) ? AppMetadataCache.getAppInfo(checkRightAppId).getId() : "2+TXFE9NU13A";
            String entityNum = "tsirm_position";
            String permItemId = "47150e89000000ac";
            HasPermOrgResult businessOrgResult = PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, sourceAppId, entityNum, permItemId);
            QFilter filter = null;
            if (businessOrgResult.hasAllOrgPerm()) {
                // An always-true filter leaves the list unrestricted for users with permission on
                // all organisations.
                filter = new QFilter("1", "=", 1);
            } else {
                filter = new QFilter("org", "in", businessOrgResult.getHasPermOrgs());
            }
            if (filter != null) {
                f7QfilterList.add(filter);
            }
        }

        if ("lowjobgrade".equals(property) || "highjobgrade".equals(property)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // 根据选择的职等体系设置职等过滤条件
            long scmId = dataEntity.getLong("jobgradescm.id");
            // Grades are limited to the chosen grade scheme; the fbasedataid path suggests a
            // multi-valued scheme field on the grade.
            QFilter scmQfilter = new QFilter("jobgradescm.fbasedataid_id", "in", scmId);
            f7QfilterList.add(scmQfilter);
            // 获取已选择的最低、最高职等
            DynamicObject lowGradeObj = dataEntity.getDynamicObject("lowjobgrade");
            DynamicObject highGradeObj = dataEntity.getDynamicObject("highjobgrade");
            // 最低职等不能大于最高职等
            if ("lowjobgrade".equals(property) && CommonUtils.isNotEmpty(highGradeObj)) {
                int seq = highGradeObj.getInt("jobgradeseq");
                QFilter seqQfilter = new QFilter("jobgradeseq", "<=", seq);
                f7QfilterList.add(seqQfilter);
            }
            // 最高职等不能小于最低职等
            if ("highjobgrade".equals(property) && CommonUtils.isNotEmpty(lowGradeObj)) {
                int seq = lowGradeObj.getInt("jobgradeseq");
                QFilter seqQfilter = new QFilter("jobgradeseq", ">=", seq);
                f7QfilterList.add(seqQfilter);
            }
            formShowParameter.getListFilterParameter().setOrderBy("jobgradeseq asc");
        }
        if ("lowjoblevel".equals(property) || "highjoblevel".equals(property)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // 根据选择的职级体系设置职级过滤条件
            long scmId = dataEntity.getLong("joblevelscm.id");
            // Levels follow the same rules as grades, using joblevelscm and joblevelseq.
            QFilter scmQfilter = new QFilter("joblevelscm.fbasedataid_id", "in", scmId);
            f7QfilterList.add(scmQfilter);
            // 获取已选择的最低、最高职级
            DynamicObject lowLevelObj = dataEntity.getDynamicObject("lowjoblevel");
            DynamicObject highLevelObj = dataEntity.getDynamicObject("highjoblevel");
            // 最低职级不能大于最高职级
            if ("lowjoblevel".equals(property) && CommonUtils.isNotEmpty(highLevelObj)) {
                int seq = highLevelObj.getInt("joblevelseq");
                QFilter seqQfilter = new QFilter("joblevelseq", "<=", seq);
                f7QfilterList.add(seqQfilter);
            }
            // 最高职级不能小于最低职级
            if ("highjoblevel".equals(property) && CommonUtils.isNotEmpty(lowLevelObj)) {
                int seq = lowLevelObj.getInt("joblevelseq");
                QFilter seqQfilter = new QFilter("joblevelseq", ">=", seq);
                f7QfilterList.add(seqQfilter);
            }
            formShowParameter.getListFilterParameter().setOrderBy("joblevelseq asc");
        }
    }

    @Override
    public void customEvent(CustomEventArgs e) {
        // Custom events are forwarded to PositionJdService, which handles the job description
        // assistant.
        super.customEvent(e);
        // 生成职位说明书
        PositionJdService.getInstance().customEvent(e, this.getView());
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Closing should not count a modifytime update as a user change, so that property is
        // marked as not changing data.
        super.beforeClosed(e);
        // 关闭页面时不把修改时间的变更视为数据修改
        NotDataChangeUtils.setPropertyNotDataChanged(this.getModel(), new String[]{"modifytime"});
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        // Mirrors the copy in afterBindData in reverse: after a file is removed, the base position
        // is reloaded by positionbaseid_id. If PositionBusinessHelper.positionBaseIsUpdate accepts
        // it, the bill's remaining attachments are synced back to the template form.
        UploadListener.super.afterRemove(evt);
        // 将申请页的附件同步到业务配置附件（删除时）
        DynamicObject dataEntity = getModel().getDataEntity();
        long baseId = dataEntity.getLong("positionbaseid_id");
        DynamicObject baseObj = new CommonDomain("tsirm_position")
                .queryOne("", new QFilter[]{new QFilter("id", "=", baseId)});
        if (PositionBusinessHelper.positionBaseIsUpdate(baseObj)) {
            AttachmentParamBo<AbstractFormPlugin> attachmentParam = AttachmentParamBo.builder().sourceFormId("tsirm_positionbill").sourcePkId(dataEntity.getLong("id"))
                    .sourceAttachKey("attachmentpanelap").targetFormId("tsirm_positiontpl")
                    .targetPkId(dataEntity.getLong("positionbaseid_id")).targetAttachKey("attachmentpanelap").build();
            AttachmentUtil.syncAttachmentToOtherEntity(attachmentParam);
        }
    }
}

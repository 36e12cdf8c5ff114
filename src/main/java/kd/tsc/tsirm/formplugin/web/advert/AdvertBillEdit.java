/*
 * Drives the edit page of an advert approval bill, from opening and filling a new bill to binding,
 * operations and closing. A bill is opened in one of three ways. With "approvalid" it copies one
 * stored bill and one of its channel rows. With "positionid" it fills from a position. Otherwise
 * an existing pk is opened and must still exist. The channel entry "entryentity" and the
 * multi-select "selectpubchannel" are kept in step both ways: updateEntry copies the selection
 * into the entry, and updateSelectPubChannel copies the entry back into the selection. Abandoning
 * is a cancel, confirm and re-invoke round trip guarded by an ABANDON flag in the page cache.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalHelper;
import kd.tsc.tsirm.business.domain.advert.service.state.ApprovalBillPageViewState;
import kd.tsc.tsirm.business.domain.advert.service.state.PageAdvertContext;
import kd.tsc.tsirm.business.domain.advert.service.valid.FieldValidHelper;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.enums.advert.AdvertApprovalStateEnum;
import kd.tsc.tsrbd.common.util.DynamicObjectUtil;

import org.apache.commons.lang3.StringUtils;

/**.
 * HR招聘广告单插件
 *
 */
public final class AdvertBillEdit extends HRDataBaseEdit implements AfterF7SelectListener {
    /**
     * Used only as a prefix of the resource key for the "data no longer exists" message in
     * beforeDel.
     */
    private static final String MODULE = AdvertBillEdit.class.getName();
    /**
     * beforeClosed clears the business-changed flag of these properties, so values written into
     * them on the page do not count as business changes at close time; initPosNumber writes one of
     * them.
     */
    private static final String[] UN_CHANGED_PROPS = new String[]{"posnumber", "isaudit"};
    /**
     * Serves three roles: the operation key, the confirm callback id and the page-cache key whose
     * presence lets the abandon operation skip the confirmation.
     */
    private static final String ABANDON = "abandon";


    /**
     * The existence check runs only for pages that open a stored bill by pk. With "positionid" or
     * "approvalid" the page builds new data in afterCreateNewData, so there is nothing to look up.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        BillShowParameter formShowParameter = (BillShowParameter) event.getFormShowParameter();
        Object positionId = formShowParameter.getCustomParam("positionid");
        Object advertBillId = formShowParameter.getCustomParam("approvalid");
        if (Objects.nonNull(positionId) || Objects.nonNull(advertBillId)) {
            return;
        }
        Object pkId = formShowParameter.getPkId();
        boolean exist = AdvertApprovalHelper.existById(pkId);
        if (!exist) {
            // Cancelling here stops the form from opening and shows the message instead of an
            // empty page.
            event.setCancel(true);
            event.setCancelMessage(ResManager.loadKDString("未找到对应的广告申请单，可能已被删除。",
                "AdvertBillEdit_0", "tsc-tsirm-formplugin", new Object[0]));
        }
    }

    /**
     * "approvalid" takes priority and returns early, so "positionid" and
     * "channel_modification_not_allowed" are ignored when both are passed.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object positionId = formShowParameter.getCustomParam("positionid");
        Object advertBillId = formShowParameter.getCustomParam("approvalid");
        if (Objects.nonNull(advertBillId)) {
            Object advertId = formShowParameter.getCustomParam("advertId");
            DynamicObject advertBillDb = AdvertApprovalHelper.loadOne(Long.parseLong(advertBillId.toString()));

            // 复制公共数据到显示页上
            List<String> ignoreProps = Lists.newArrayList(DynamicObjectUtil.defaultIgnoreProperties);
            ignoreProps.add("adminorgsdpt");
            // Header values of the stored bill are copied except the default ignored properties
            // and "adminorgsdpt".
            DynamicObjectUtil.copyValueToPage(advertBillDb, this, ignoreProps);

            // 复制对应渠道数据到显示页上
            DynamicObjectCollection entryRows = advertBillDb.getDynamicObjectCollection("entryentity");
            // Picks the first stored channel row whose "advert_id" equals the "advertId"
            // parameter. If none matches, the row added below stays blank.
            Optional<DynamicObject> entryRowOpt = entryRows.stream()
                .filter(entry -> advertId.equals(entry.getString("advert_id")))
                .findFirst();
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
            // Exactly one row is added, and the values below are written at index 0, which relies
            // on the new entry being empty before this addNew.
            entryEntity.addNew();
            if (entryRowOpt.isPresent()) {
                DynamicObject entryRow = entryRowOpt.get();
                List<EntityItem<?>> entryItems = DynamicObjectUtil.getEntryItems("tsirm_advertbill");
                entryItems.forEach(item -> {
                    // Only field items that also exist on the source row are copied, so entry
                    // properties missing from the stored row keep their defaults.
                    if (item instanceof Field && entryRow.containsProperty(item.getKey())) {
                        getModel().setValue(item.getKey(), entryRow.get(item.getKey()), 0);
                    }
                });
            }
            // 发布渠道分录不能编辑
            this.getModel().setValue("hidebtn", true, 0);
            this.getView().setVisible(Boolean.FALSE, new String[]{"selectchannel"});
            return;
        }
        Object channelModificationNotAllowed = formShowParameter.getCustomParam("channel_modification_not_allowed");
        // Any non-null value triggers the lock, including a value such as "false", because only
        // presence is checked.
        if (Objects.nonNull(channelModificationNotAllowed)) {
            // 发布渠道分录不能编辑，且前端不显示
            this.getModel().setValue("hidebtn", true, 0);
            this.getView().setVisible(Boolean.FALSE, new String[]{"selectchannel"});
        }
        if (Objects.nonNull(positionId)) {
            DynamicObject position = PositionDataHelper.loadOneByPositionId(Long.valueOf(positionId.toString()));
            if (Objects.isNull(position)) {
                // A missing position aborts creation with an exception rather than opening an
                // empty bill.
                throw new RuntimeException(ResManager.loadKDString("职位已不存在。", "AdvertBillEdit_1", "tsc-tsirm-formplugin", new Object[0]));
            }
            // 设置基础数据+复制公共数据到显示页上
            this.getModel().setValue("position", position);
            List<String> ignoreProps = Lists.newArrayList(DynamicObjectUtil.defaultIgnoreProperties);
            ignoreProps.add("adminorgsdpt");
            // Position values are copied after "position" is set, with the same ignore list as the
            // approval path.
            DynamicObjectUtil.copyValueToPage(position, this, ignoreProps);
            DynamicObject positionManager = position.getDynamicObject("manager");
            // The manager is set only when the position has one, so an empty manager never
            // overwrites a value the copy placed.
            if (!HRObjectUtils.isEmpty(positionManager)) {
                this.getModel().setValue("manager", positionManager);
            }
            // 按职位创建时不显示标题与提示
            this.getView().setVisible(Boolean.FALSE, new String[]{"adverttitleflex", "tipsflex"});
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        // The selectpubchannel F7 listener is what routes a finished selection to afterF7Select
        // and from there into updateEntry.
        super.registerListener(evt);
        this.addClickListeners(new String[]{"closeap"});
        this.addItemClickListeners(new String[]{"selectchannelbar"});
        BasedataEdit selectPubChannel = this.getControl("selectpubchannel");
        selectPubChannel.addAfterF7SelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        String key = ((Control)source).getKey();
        // The "closeap" click only hides the tips panel; nothing else listens for it here.
        if (HRStringUtils.equals(key, "closeap")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"tipsflex"});
        }

    }

    @Override
    public void beforeBindData(EventObject event) {
        // Order matters: the position number and page state are set first, then the selection is
        // rebuilt from the entry rows, so the picker reflects what is stored before display texts
        // are computed.
        super.beforeBindData(event);
        this.initPosNumber();
        this.changePageStatus();
        this.updateSelectPubChannel();
        Object billStatus = this.getModel().getValue("billstatus");
        // A bill whose status equals the ADVERT_APPROVAL_AUDIT_NOT key is always forced into view
        // mode, whatever status it was opened with.
        if (AdvertApprovalStateEnum.ADVERT_APPROVAL_AUDIT_NOT.getStateKey().equals(billStatus)) {
            this.getView().setStatus(OperationStatus.VIEW);
        }
        FieldValidHelper validHelper = new FieldValidHelper(this.getView());
        // 工作年限显示
        String workexpShowText = validHelper.getWorkexpShowText();
        this.getModel().setValue("workexpshow", workexpShowText);
        // 学历显示
        String educationShowText = validHelper.getEducationShowText();
        this.getModel().setValue("educationshow",educationShowText);
        // 招聘人数显示
        String recruitNumShowText = validHelper.getRecruitNumShowText();
        this.getModel().setValue("recruitnumshow",recruitNumShowText);

        //区域显示调整
        // 编辑状态不显示显示区，查看模式显示，新增不显示
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW.equals(operationStatus)) {
            this.getView().setVisible(false,new String[]{"fieldgrouppanelap2","fieldgrouppanelap3","fieldgrouppanelap4"});
            this.getView().setVisible(true,new String[]{"workexpshow","educationshow","recruitnumshow"});
        } else {
            this.getView().setVisible(true,new String[]{"fieldgrouppanelap2", "fieldgrouppanelap3","fieldgrouppanelap4"});
            this.getView().setVisible(false,new String[]{"workexpshow","educationshow","recruitnumshow"});
        }

        // 非新增状态设置 hidebtn
        if (!OperationStatus.ADDNEW.equals(operationStatus)) {
            this.getModel().setValue("hidebtn", true, 0);
            this.getView().setVisible(Boolean.FALSE, new String[]{"selectchannel"});
        }
        // Clears the dirty flag so the values written during binding are not reported as unsaved
        // user changes.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Copies the real dates into the "show" fields on every bind, so the display always
        // matches the stored dates.
        this.getModel().setValue("startdateshow",
                this.getModel().getValue("startdate"));
        this.getModel().setValue("enddateshow",
                this.getModel().getValue("enddate"));
    }

    /**
     * Does nothing when the bill has no position. Otherwise a position number "P01" is shown as
     * "（P01）" in full-width parentheses, beside the position name.
     */
    private void initPosNumber() {
        DynamicObject approval = this.getModel().getDataEntity(true);
        DynamicObject position = approval.getDynamicObject("position");
        if (!HRObjectUtils.isEmpty(position)) {
            this.getModel().setValue("posnumber", "（" + position.getString("number") + "）");
            this.getModel().setValue("name_show", position.getString("name"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // "advertdelete" first re-checks that the bill still exists. "abandon" is intercepted only
        // while the ABANDON cache flag is blank.
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (HRStringUtils.equals(operateKey, "advertdelete")) {
            this.beforeDel(args);
        } else if (HRStringUtils.equals(operateKey, ABANDON)
            // 使用其他标识防止死循环【终止->确认对话框->终止】
            && HRStringUtils.isBlank(this.getView().getPageCache().get(ABANDON))) {
            // 阻断后续操作，弹窗
            args.setCancel(true);
            this.getView().showConfirm(
                    ResManager.loadKDString("单据废弃后不能恢复，确认废弃吗？", "AdvertBillEdit_2",
                            "tsc-tsirm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(ABANDON, this)
            );
        }

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // super is not called. An edit click is cancelled when IntrecoPageHelper.isTakeViewLock
        // returns false for "modify", so the page stays read-only.
        String operationKey = evt.getOperationKey();
        if ("edit".equals(operationKey)) {
            boolean lock = IntrecoPageHelper.isTakeViewLock(getView(), "modify");
            if (!lock){
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        int resultValue = messageBoxClosedEvent.getResult().getValue();
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // A "datachange" confirmation answered Yes simply invokes the close operation.
        if (resultValue == MessageBoxResult.Yes.getValue() && StringUtils.equals("datachange", callBackId)) {
            this.getView().invokeOperation("close");
        }
        if (resultValue == MessageBoxResult.Yes.getValue() && StringUtils.equals(ABANDON, callBackId)) {
            // 使用其他标识防止死循环【终止->确认对话框->终止】
            this.getView().getPageCache().put(ABANDON, "1");
            // 确认废弃后重新加载单据检查状态
            Object pkIdObject = this.getModel().getDataEntity().getPkValue();
            DynamicObject advertBillDb =
                AdvertApprovalHelper.loadOne(Long.valueOf(pkIdObject.toString()));
            // The bill is re-read from storage instead of trusting the page data. If it is gone or
            // its "billstatus" is no longer "G", the user is told to refresh and abandon is not
            // invoked.
            if (null == advertBillDb) {
                this.getView().getPageCache().remove(ABANDON);
                this.getView().showTipNotification(ResManager.loadKDString("单据状态已发生变化，请刷新页面后重试。",
                    "AdvertBillEdit_3", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            String billStatus = advertBillDb.getString("billstatus");
            if (!"G".equals(billStatus)) {
                this.getView().getPageCache().remove(ABANDON);
                this.getView().showTipNotification(ResManager.loadKDString("单据状态已发生变化，请刷新页面后重试。",
                    "AdvertBillEdit_3", "tsc-tsirm-formplugin", new Object[0]));
                return;
            }
            // Re-invoking abandon now passes beforeDoOperation because the flag is set.
            this.getView().invokeOperation(ABANDON);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // "submit" and "unsubmit" share afterSubmitOrUn. Every other key is dispatched below, and
        // unknown keys are ignored.
        if (!HRStringUtils.equals(operateKey, "submit")
                && !HRStringUtils.equals(operateKey, "unsubmit")) {
            if (HRStringUtils.equals(operateKey, "save")) {
                // 更新状态栏
                this.getView().updateView("billstatus");
                this.getView().updateView();
            } else if (HRStringUtils.equals(operateKey, "advertdelete")) {
                this.afterDel(args);
            } else if ("edit".equals(operateKey)) {
                if (args.getOperationResult().isSuccess()) {
                    // Only a successful edit switches the page to edit mode; a failed one leaves
                    // it as it was.
                    this.changeViewStatus(OperationStatus.EDIT);
                }
            } else if (HRStringUtils.equals(operateKey, ABANDON)) {
                // The ABANDON flag is removed whatever the result, so the next abandon asks for
                // confirmation again even after a failed one.
                // 使用其他标识防止死循环【终止->确认对话框->终止】
                this.getView().getPageCache().remove(ABANDON);
                if (args.getOperationResult().isSuccess()) {
                    this.getView().updateView();
                }
            } else if (HRStringUtils.equals(operateKey, "deleteentry")) {
                // After rows are deleted from the channel entry, the picker is rebuilt from the
                // remaining rows to keep both in step.
                this.updateSelectPubChannel();
            } else if(HRStringUtils.equals(operateKey, "submiteffect")) {
                // This branch alone null-checks the result before testing success, then reloads
                // the page.
                if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                    this.getView().invokeOperation("refresh");
                }
            }
        } else {
            this.afterSubmitOrUn(args);
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        // Properties that are not on the form are skipped in the change check, and the two
        // UN_CHANGED_PROPS flags are cleared here.
        event.setSkipNoField(true);
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            // Names missing from the entity type are skipped, so a bill type without one of these
            // properties does not fail here.
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        // Writes the adjusted change state back to the model cache.
        getModel().updateCache();
    }

    /**
     * Steps run in order: the status is set on the view, the show parameter is cached, and then
     * the page is refreshed.
     */
    private void changeViewStatus(OperationStatus operationStatus) {
        // 切换界面状态并刷新
        this.getView().setStatus(operationStatus);
        this.getView().cacheFormShowParameter();
        this.getView().invokeOperation("refresh");
    }

    private void changePageStatus() {
        // All state-dependent page adjustments are delegated to PageAdvertContext with an
        // ApprovalBillPageViewState.
        ApprovalBillPageViewState viewState = new ApprovalBillPageViewState();
        PageAdvertContext pageAdvertContext = new PageAdvertContext(viewState, this.getView());
        pageAdvertContext.changePageByState();
    }

    private void beforeDel(BeforeDoOperationEventArgs args) {
        DynamicObject approval = this.getModel().getDataEntity(true);
        // The bill is reloaded by id. A null result, for example after another user deleted it,
        // cancels the delete and shows an error.
        DynamicObject approvalRet = AdvertApprovalDataHelper.getInstance()
            .loadApprovalData(approval.getLong("id"));
        if (approvalRet == null) {
            args.setCancel(true);
            this.getView().showErrorNotification(
                ResManager.loadKDString("数据已不存在。", MODULE + "AdvertBillEdit_4",
                    "tsc-tsirm-formplugin", new Object[0]));
        }
    }

    private void afterDel(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        // On success the message goes back to the parent view and this page closes. On failure the
        // page stays open and shows the operation's message.
        if (operationResult.isSuccess()) {
            this.getView().returnDataToParent(
                ResManager.loadKDString("删除成功。", "AdvertBillEdit_5", "tsc-tsirm-formplugin",
                    new Object[0]));
            this.getView().close();
        } else {
            this.getView().showErrorNotification(operationResult.getMessage());
        }

    }

    private void afterSubmitOrUn(AfterDoOperationEventArgs args) {
        OperationResult operationResult = args.getOperationResult();
        InteractionContext context = operationResult.getInteractionContext();
        // When the interaction context's custom parameter "id" is the string "0", the message goes
        // back to the parent and the page closes. The other branch is then skipped entirely.
        if (null != context && HRStringUtils.equals((String)context.getCustShowParameter().get("id"), "0")) {
            this.getView().returnDataToParent(operationResult.getMessage());
            this.getView().close();
        } else {
            // A "cancel" sponsor is handled like success. Any other failure does nothing here,
            // leaving the page and the parent cache untouched.
            if (operationResult.isSuccess() || HRStringUtils.equals(operationResult.getSponsor(), "cancel")) {
                IFormView parentView = this.getView().getParentView();
                if (parentView != null) {
                    // Marks the parent page's cache with "datachange" so the parent can detect
                    // that this bill changed.
                    parentView.getPageCache().put("datachange", "1");
                }

                // changeViewStatus already refreshes, so the page is refreshed twice. The success
                // notice is shown only for the "cancel" sponsor.
                this.changeViewStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
                if (HRStringUtils.equals(operationResult.getSponsor(), "cancel")) {
                    this.getView().showSuccessNotification(operationResult.getMessage());
                }
            }

        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        // The toolbar item opens the selectpubchannel F7 by clicking it through code. The chosen
        // values come back through afterF7Select.
        if (HRStringUtils.equals(key, "selectchannelbar")) {
            BasedataEdit selectPubChannel = this.getControl("selectpubchannel");
            selectPubChannel.click();
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent evt) {
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // Only the channel picker is handled; other F7 fields registered elsewhere pass through
        // untouched.
        if ("selectpubchannel".equals(key)) {
            this.updateEntry();
        }

    }

    //更新发布渠道分录
    private void updateEntry() {
        // Computes two set differences between the entry's channel ids and the selected ids.
        // Example: entry [1, 2] and selection [2, 3] give a delete list [1] and an add list [3],
        // while 2 is left untouched.
        DynamicObjectCollection entryRows = this.getModel().getDataEntity(true)
            .getDynamicObjectCollection("entryentity");
        List<Long> channelIdsInEntry = entryRows.stream()
            .map(entryRow -> entryRow.getLong("channel_id")).collect(Collectors.toList());
        DynamicObjectCollection selectedChannels = this.getModel()
            .getEntryEntity("selectpubchannel");
        List<Long> selectedChannelIds = selectedChannels.stream()
            .map(selectRow -> selectRow.getLong("fbasedataid_id")).collect(Collectors.toList());
        List<Long> toDeleteRows = Lists.newArrayList(channelIdsInEntry);
        toDeleteRows.removeAll(selectedChannelIds);
        List<Long> toAddRows = Lists.newArrayList(selectedChannelIds);
        toAddRows.removeAll(channelIdsInEntry);

        // Row indexes are collected before any deletion and passed in one call, so they stay valid
        // for the collection as it was.
        List<Integer> toDeleteRowsIndex = entryRows.stream()
            .filter(entryRow -> toDeleteRows.contains(entryRow.getLong("channel_id")))
            .map(entryRows::indexOf)
            .collect(Collectors.toList());

        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // The deletions and additions run between beginInit and endInit, and the entry grid is
        // then redrawn explicitly with updateView.
        model.beginInit();
        if (toDeleteRowsIndex.size() > 0) {
            model.deleteEntryRows("entryentity",
                toDeleteRowsIndex.stream().mapToInt(Integer::intValue).toArray());
        }
        if (toAddRows.size() > 0) {
            // New rows are created in one batch. Each gets the matching channel id from the add
            // list, in list order.
            int[] rowIndexArr = model.batchCreateNewEntryRow(
                "entryentity", toAddRows.size());
            for (int i = 0; i < toAddRows.size(); i++) {
                int rowIndex = rowIndexArr[i];
                model.setValue("channel", toAddRows.get(i), rowIndex);
            }
        }
        model.endInit();
        this.getView().updateView("entryentity");
    }

    //更新选择框
    private void updateSelectPubChannel() {
        // 获取广告分录渠道，更新选择框
        DynamicObjectCollection entryRows = this.getModel().getDataEntity(true)
            .getDynamicObjectCollection("entryentity");
        // Reads each row's channel id; a row without a channel, such as the blank row of a copy
        // whose advert has no stored channel row, is skipped. When no id is left, the picker is
        // cleared with null instead of being given an empty array.
        List<Long> channelIdsInEntry = entryRows.stream()
            .filter(item -> item.getDynamicObject("channel") != null)
            .map(item -> item.getDynamicObject("channel").getLong("id"))
            .collect(Collectors.toList());
        if (channelIdsInEntry.size() > 0) {
            this.getModel()
                .setValue("selectpubchannel", channelIdsInEntry.toArray(new Object[channelIdsInEntry.size()]));
        } else {
            this.getModel().setValue("selectpubchannel", null);
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propertyName = e.getProperty().getName();
        // Either bound of the work-experience range triggers validation of the pair, with a
        // message that the lower bound must be less than the upper bound.
        if (HRStringUtils.equals(propertyName, "workexpdown")
            || HRStringUtils.equals(propertyName, "workexpup")) {
            FieldValidHelper validHelper = new FieldValidHelper(this.getView());
            validHelper.validRangeField("workexpup", "workexpdown",
                    propertyName,
                    ResManager.loadKDString("工作年限下限必须小于工作年限上限",
                            "AdvertBillEdit_6", "tsc-tsirm-formplugin", new Object[0]));
        }
    }
}

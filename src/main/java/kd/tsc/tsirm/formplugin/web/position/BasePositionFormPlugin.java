/*
 * Drives the view-mode detail page of a recruitment position. When the page opens, it titles the
 * page with the position name and fills the header labels: name, number, status badge, candidate
 * counts, published-advert count and time remaining. It then writes the requirement texts and
 * renders the recruitment-process custom control. Clicks on count labels, stage labels and the
 * process control all go through openAppFileList, which opens the application list in a new tab
 * filtered by position and organisation, and optionally by stage or changed status. Operation
 * hooks check permissions and status before modify and AI selection, and afterwards open the
 * position bill, advert editor or result pages. The page cache carries state between events: the
 * bar_modify flag that skips one process-control load, and the advertCommonList page ids that are
 * refreshed when the advert tab is shown or the publish page closes.
 */
package kd.tsc.tsirm.formplugin.web.position;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.constants.HRBaseConstants;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertPermHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionBillDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionBillService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionModelAdapter;
import kd.tsc.tsirm.common.constants.AppFileConstants;
import kd.tsc.tsirm.common.constants.AppFileListConstants;
import kd.tsc.tsirm.common.constants.PositionConstants;
import kd.tsc.tsirm.common.constants.advert.AdvertConstants;
import kd.tsc.tsirm.common.enums.PositionApprovalStateEnum;
import kd.tsc.tsirm.common.enums.PositionStatusEnum;
import kd.tsc.tsrbd.business.domain.CommonDomain;
import kd.tsc.tsrbd.common.util.CommonBusniessUtil;
import kd.tsc.tsrbd.common.util.StringUtil;

/**
 * @Description 招聘职位
 */
public final class BasePositionFormPlugin extends HRDataBaseEdit implements PositionConstants, HRBaseConstants, TabSelectListener {

    private static final String KEY_LABELPOSNAME = "labelposname"; // 职位名称
    private static final String KEY_LABELPOSNUM = "labelposnum"; // 职位编号

    public static final String KEY_LABEL_CANDIDATE = "labelcandidate"; // 候选人数量
    public static final String KEY_LABEL_COMPLETEDATE = "completedate"; //招聘剩余时间
    private static final String KEY_BARCOPY = "barcopy";
    private static final String KEY_CHARGEPERLBL = "chargeperlbl";
    /**
     * Equals the length of the "lblnnc" prefix, so substring at this index keeps only the stage id
     * that follows it; for example "lblnnc123" yields "123". The prefix and this value must change
     * together.
     */
    private static final int STAGE_LABEL_PREFIX_LEN = 6; // 处理字符串
    /**
     * Toolbar item that afterBindData always hides; the talentaiselect operation is still checked
     * and handled in the operation hooks.
     */
    public static final String BAR_AI_SELECT_TALENT="baraiselecttalent";

    /**
     * Keys of controls on this form that the handlers below show, hide or activate; they are
     * static but not final, so every instance shares the same values.
     */
    private static String KEY_POSITION_DETAIL_OPEN = "imageap1";
    private static String KEY_POSITION_DETAIL_CLOSE = "imageap11";
    private static String CHANNEL_ADVERT_TAB = "channeladverttab";
    private static String POSITION_ADVERT_FLEX = "flexpanelap39";
    private static String POSITION_NO_LINK = "jobprocesspl1";
    private static String POSITION_HAVE_LINK = "jobprocesspl2";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The cast assumes the page is always opened as a bill; any other show parameter type
        // would throw here.
        BillShowParameter billShowParameter = (BillShowParameter) e.getSource();
        // A new page has no primary key, so the default caption is kept; Long.parseLong throws if
        // the key's text is not numeric.
        if (Objects.nonNull(billShowParameter.getPkId())) {
            long pkId = Long.parseLong(billShowParameter.getPkId().toString());
            DynamicObject position = PositionDataHelper.getPositionObjByPositionId(pkId);
            String positionName = position.getString("name");
            // The position name is formatted into the localized caption pattern with Locale.ROOT
            // so the result does not depend on the server locale.
            String caption = String.format(Locale.ROOT, ResManager.loadKDString("招聘职位-%s", "BasePositionFormPlugin_0", "tsc-tsirm-formplugin", new Object[0]), positionName);
            e.getFormShowParameter().setCaption(caption);
        }
    }

    /**
     * 自定义控件事件
     *
     * @param event 事件
     */
    @Override
    public void customEvent(CustomEventArgs event) {
        // Only handles the custom process control's "processId" event with a non-empty payload;
        // the payload is the recruitment stage id that the control sends when a stage is clicked.
        if (HRStringUtils.isNotEmpty(event.getEventArgs())
                && HRStringUtils.equals(event.getKey(), "customcontrolap")
                && "processId".equals(event.getEventName())) {
            String id = event.getEventArgs();
            Long positionId = getView().getModel().getDataEntity().getLong("id");
            // The use organisation is looked up again from the position id so the opened list is
            // filtered by both position and organisation.
            long useOrgId = PositionDataHelper.getPositionUseOrgIdByPositionId(positionId);
            openAppFileList(positionId.toString(), useOrgId, id, null);
        }
    }

    /**
     * 注册监听事件
     *
     * @param event 事件
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // Registers the copy toolbar item and the clickable labels; labels whose keys start with
        // "lblnnc" are created in onGetControl and get their own listener there.
        addItemClickListeners("barcopy");
        addClickListeners(KEY_LABEL_CANDIDATE, "labelispubadv", KEY_POSITION_DETAIL_OPEN, KEY_POSITION_DETAIL_CLOSE, "labelchanged");
        this.<Tab>getControl("tabap").addTabSelectListener(this);

    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // Runs before binding so the header labels and view status are set before afterBindData
        // reads the same entity.
        initPanel();
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // positionTopInfoInit must run after binding because it reads the bound status fields and
        // writes the derived *_text values into the model.
        this.positionTopInfoInit();
        Tab tab = this.getControl("tabap");
        // The first tab is activated by default; the "from" parameter below may switch to the
        // advert tab instead.
        tab.activeTab("tabpageap");
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Without advert view permission, both the advert panel in the header and the advert tab
        // are hidden.
        if (!AdvertPermHelper.getInstance().verifyHasAdvViewPerm(formShowParameter)) {
            this.getView().setVisible(false, POSITION_ADVERT_FLEX, CHANNEL_ADVERT_TAB);
        }
        this.getView().setVisible(false, BAR_AI_SELECT_TALENT);

        String from = (String) formShowParameter.getCustomParam("from");
        // Pages opened from an advert count go straight to the advert tab, and pages opened from
        // tsirm_intvevl hide the modify, suspend, finish, close and item buttons.
        if (HRStringUtils.equals(from, "advertCount")) {
            tab.activeTab(CHANNEL_ADVERT_TAB);
        } else if ("tsirm_intvevl".equals(from)) {
            this.getView().setVisible(false, "bar_modify", "barsuspendpos", "barfinishpos", "barclosepos", "baritemap");
        }
        // isShowControl wrote the *_text fields through setValue; clearing the changed flag keeps
        // those writes from marking the page as edited.
        getModel().setDataChanged(false);

    }

    @Override
    public void onGetControl(OnGetControlArgs event) {
        super.onGetControl(event);
        // Labels with keys starting with "lblnnc" are created on demand with this plugin as their
        // click listener, so their clicks reach click() like registered labels do.
        if (event.getKey() != null && event.getKey().startsWith("lblnnc")) {
            Label label = new Label();
            label.setKey(event.getKey());
            label.setView(this.getView());
            label.addClickListener(this);
            event.setControl(label);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        // The position id and use organisation are looked up on every click, before the key is
        // checked, because several branches need them.
        Long positionId = getView().getModel().getDataEntity().getLong("id");
        long useOrgId = PositionDataHelper.getPositionUseOrgIdByPositionId(positionId);
        if (control.getKey().startsWith("lblnnc")) {
            // Strips the six-character prefix to get the recruitment stage id that the list is
            // filtered by.
            String recruitStageId = control.getKey().substring(STAGE_LABEL_PREFIX_LEN); // 获取传入的Id
            openAppFileList(positionId.toString(), useOrgId, recruitStageId, null);
        } else if (KEY_LABEL_CANDIDATE.equals(control.getKey())) {// 查看申请记录
            Long candidateNum = PositionModelAdapter.getCountBySinglePositionId(positionId);
            // The list opens only when the position has at least one application, so clicking a
            // label that shows "0人" does nothing.
            if (candidateNum > 0) {
                openAppFileList(positionId.toString(), useOrgId, null, null);
            }
        } else if ("labelchanged".equals(control.getKey())) {
            //查看变更的申请记录
            Long candidateChangedNum = PositionModelAdapter.getChangedCountBySinglePositionId(positionId);
            if (candidateChangedNum > 0) {
                // The non-empty flag makes openAppFileList add the invalid file status filter, so
                // only changed applications are listed.
                openAppFileList(positionId.toString(), useOrgId, null, "1");
            }
        } else if ("labelispubadv".equals(control.getKey())) {
            // succadvcount is read as text and parsed, so a null value gives "null" and parseLong
            // throws; a positive count switches to the advert tab.
            long pubAdvNum = Long.parseLong(String.valueOf(getModel().getValue("succadvcount")));
            if (pubAdvNum > 0) {
                Tab tab = this.getControl("tabap");
                tab.activeTab(CHANNEL_ADVERT_TAB);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The confirm dialog is opened by beforeItemClick when close or finish is clicked while
        // adverts are still published.
        if (HRStringUtils.equals(actionId, "posoperationconfirm_callback")) {
            String result = (String) closedCallBackEvent.getReturnData();
            if (HRStringUtils.equals(result, "yes")) {
                // The close runs through the no-prompt close operation; the success notice appears
                // only if it succeeds, but the page is refreshed in either case.
                OperationResult operationResult = getView().invokeOperation("posclose_notips");
                if (operationResult.isSuccess()) {
                    String message = ResManager.loadKDString("职位已关闭", "BasePositionFormPlugin_1", "tsc-tsirm-formplugin", new Object[0]);
                    getView().showSuccessNotification(message);
                }
                // 刷新列表
                getView().invokeOperation("refresh");
            } else if (HRStringUtils.equals(result, "closeadv")) {
                // Opens the advert list filtered to this position with positionstatus "D", so the
                // user can close the adverts first.
                List<Long> positionIds = Lists.newArrayList(getModel().getDataEntity().getLong("id"));
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId("tsirm_advertall");
                showParameter.setCustomParam("positionstatus", "D");
                showParameter.setCustomParam("position", positionIds);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                getView().showForm(showParameter);
            }
        } else if (HRStringUtils.equals(actionId, "posstopopresult_callback")) {
            String result = (String) closedCallBackEvent.getReturnData();
            if (HRStringUtils.equals(result, "yes")) {
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId("tsirm_advertstoplist");
                showParameter.setFormId("tsirm_advtreelist");
                showParameter.setCustomParam("positionstatus", "C");
                // Builds a similar advert list for a stop result, this time in the advert tree
                // list form with positionstatus "C"; it opens only when the dialog returns "yes".
                showParameter.setCustomParam("position", Collections.singletonList(getModel().getValue("id")));
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                getView().showForm(showParameter);
            }
        }
        // Checked apart from the branches above because this callback comes from the advert editor
        // that afterDoOperation opens after publishadvert.
        if (HRStringUtils.equals("close_publish_page", actionId)) {
            this.refreshTabChild();
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Close and finish are checked before they run: if getPubAdvertByPositionId returns any
        // entry for this position, the click is cancelled and the confirm modal is shown instead.
        if (HRStringUtils.equals(itemKey, "barclosepos") || HRStringUtils.equals(itemKey, "barfinishpos")) {
            List<Long> positionIds = Collections.singletonList((Long) getModel().getValue("id"));
            Map<Long, List<DynamicObject>> result = AdvertBizService.getInstance().getPubAdvertByPositionId(positionIds, null);
            if (result.size() > 0) {
                evt.setCancel(true);
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("tsirm_posoperationconfirm");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                // The modal's result comes back through closedCallBack under this action id, which
                // then closes the position or opens the advert list.
                showParameter.setCloseCallBack(new CloseCallBack(this, "posoperationconfirm_callback"));
                getView().showForm(showParameter);
            }
        }
    }

    /**
     * 操作前事件
     * 修改按钮id为modifyposition时，对当前用户的权限进行判断（面向招聘职位申请单）
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // 操作为修改职位时，判断当前用户是否有权限
        checkModifyPositionPerm(operateKey, args);
        if (HRStringUtils.equals(operateKey, "talentaiselect")) {
            // Re-reads the stored status instead of the model, so AI selection is refused whenever
            // the saved status is not "A". A non-null result is assumed to hold at least one row.
            DynamicObject[] positions = PositionDataHelper.queryPositionByQFilter("positionstatus",
                    new QFilter[]{new QFilter("id", "=", getModel().getDataEntity().getPkValue())});
            if (positions != null && !"A".equals(positions[0].getString("positionstatus"))) {
                this.getView().showTipNotification(ResManager.loadKDString("只有“招聘中”的职位可以使用该功能。", "BasePositionFormPlugin_2", "tsc-tsirm-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
        if ("copy_detail".equals(operateKey) || "modify".equals(operateKey)) {
            // The flag tells the next positionTopInfoInit to skip loadCustomProcess once;
            // positionTopInfoInit then clears it.
            this.getView().getPageCache().put("bar_modify", "notInitCustomProcess");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        // The flag is cleared after every operation so a later rebind does not show the save or
        // submit notice again.
        this.getView().getFormShowParameter().getCustomParams().remove("messageFlag");

        String operateKey = evt.getOperateKey();
        OperationResult operationResult = evt.getOperationResult();

        switch (operateKey) {
            //刷新当前页面
            case "posclose_donothing":
            case "finish_donothing":
            case "posstart_donothing":
                // These quiet variants of close, finish and start only need the page reloaded to
                // show the new status.
                this.getView().invokeOperation("refresh");
                break;
            case "modifyposition":
                // 若附加到了招聘职位申请单，则打开单据
                openPositionBill(evt);
                break;
            default:
                break;
        }
        if (HRStringUtils.equals(evt.getOperateKey(), "stop_donothing")) {
            // getSuccessPkIds is assumed non-null; each id is cast to Long before the published
            // adverts are looked up, and the page is refreshed whether or not any ids succeeded.
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            if (successPkIds.size() > 0) {
                List<Long> positionIds = successPkIds.stream().map(e -> {
                    return (Long) e;
                }).collect(Collectors.toList());
                AdvertBizService.getInstance().getPubAdvertByPositionId(positionIds, null);
            }
            this.getView().invokeOperation("refresh");
        }
        // Opens the AI selection result page in a new tab only after the talentaiselect operation
        // succeeded, passing the position id as a string.
        if (HRStringUtils.equals(evt.getOperateKey(), "talentaiselect") && evt.getOperationResult().isSuccess()) {
            Long positionId = (Long) getModel().getValue("id");
            //操作成功，打开新tab页
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("tsirm_wiseselres");
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            formShowParameter.setCustomParam("positionId", String.valueOf(positionId));
            this.getView().showForm(formShowParameter);
        }


        if ("modify".equals(operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            BaseShowParameter baseShowParameter = new BaseShowParameter();
            Object baseId = getModel().getDataEntity().getPkValue();
            // Finds this position's bills that are still saved or rejected back to submit, newest
            // first by createtime, so index 0 is the most recent editable bill.
            DynamicObject[] billObjArr = new CommonDomain("tsirm_positionbill").query(
                    "", "createtime desc", new QFilter[]{
                            new QFilter("positionbaseid_id", "=", baseId),
                            new QFilter("billstatus", "in", Lists.newArrayList(
                                    PositionApprovalStateEnum.REJECTTOSUBMIT.getValue(),
                                    PositionApprovalStateEnum.SAVE.getValue()))
                    });
            // Stays 0 when no such bill exists, so the view branches below then pass 0 as the
            // primary key.
            Long openBillId = 0L;
            if (HRArrayUtils.isNotEmpty(billObjArr)) {
                openBillId = billObjArr[0].getLong("id");
            }
            Map<String, Object> customMap = new HashMap<>();
            OperationStatus status = OperationStatus.VIEW;
            String billStatus = dataEntity.getString("billstatus");
            // For audit not passed, audit passed, discarded or unchecked bills a new bill is
            // created and linked to this position through positionbaseid_id; every other status
            // opens the latest editable bill found above.
            if (StringUtil.anyMatchStr(billStatus, PositionApprovalStateEnum.AUDITNOTPASS.getValue(),
                    PositionApprovalStateEnum.AUDITPASS.getValue(),
                    PositionApprovalStateEnum.DISCARD.getValue(),
                    PositionApprovalStateEnum.NOCHECK.getValue())) {
                status = OperationStatus.ADDNEW;
                customMap.put("positionbaseid_id", baseId);
            } else if (StringUtil.anyMatchStr(billStatus, PositionApprovalStateEnum.SAVE.getValue())) {
                baseShowParameter.setPkId(openBillId);
            } else {
                baseShowParameter.setPkId(openBillId);
            }
            CommonBusniessUtil.commShowForm("tsirm_positionbill", customMap, this, status, ShowType.MainNewTabPage, baseShowParameter);
            // Opening the bill must not leave this page marked as changed.
            this.getModel().setDataChanged(false);
        }
        // After a successful publishadvert, the position is checked again: a position that is not
        // open gets the status notice, and otherwise the advert editor opens in add mode.
        if (operationResult != null && operationResult.isSuccess() && HRStringUtils.equals(evt.getOperateKey(), "publishadvert")) {// 当发布广告是否允许新增广告
            DynamicObject position = this.getModel().getDataEntity();
            Long positionId = position.getLong("id");
            if (!AdvertBusinessHelper.checkPositionOpen(position)) {
                this.getView().showTipNotification(AdvertConstants.STATUS_ERROR_NOTICE());
            } else {
                // 直接跳到广告维护界面
                BillShowParameter formShowParameter = new BillShowParameter();
                formShowParameter.setFormId("tsirm_advertbill");
                formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                formShowParameter.setStatus(OperationStatus.ADDNEW);
                formShowParameter.setCaption(ResManager.loadKDString("发布广告", "BasePositionFormPlugin_3", "tsc-tsirm-formplugin", new Object[0]));
                formShowParameter.setCustomParam("positionid", String.valueOf(positionId));
                // 关闭后刷新广告页签
                formShowParameter.setCloseCallBack(new CloseCallBack(this, "close_publish_page"));
                this.getView().showForm(formShowParameter);
            }
        }
    }

    //修改招聘职位时，校验是否存在修改权限
    private void checkModifyPositionPerm(String operateKey, BeforeDoOperationEventArgs args) {
        if (HRStringUtils.equals(operateKey, "modifyposition")) {
            // 当前用户id
            long currUserId = RequestContext.get().getCurrUserId();
            // 当前应用id
            String appId = getView().getFormShowParameter().getCheckRightAppId();
            // 需要所属招聘职位申请单的实体id
            String entityId = "tsirm_position";
            // 我管理的招聘职位申请单，修改按钮的权限点id
            String permItemId = "4715a0df000000ac";
            // 用户是否有对应权限
            boolean hasPerm = PermissionServiceHelper.hasSpecificPerm(currUserId, appId, entityId, permItemId);
            if (!hasPerm) {
                String message = ResManager.loadKDString("没有“我管理的招聘职位申请单”的“修改”权限，请联系管理员。", "BasePositionFormPlugin_4", "tsc-tsirm-formplugin", new Object[0]);
                getView().showErrorNotification(message);
                args.setCancel(true);
            }
        }
    }

    //加载自定义流程控件
    private void loadCustomProcess() {
        // A null or empty process list shows the no-link panel and hides the control's panel;
        // nothing is sent to the control in that case.
        List<Map<String, Object>> data = PositionDataHelper.getRecruprocData(this.getModel().getDataEntity());
        if (data == null || data.size() == 0) {
            this.getView().setVisible(Boolean.TRUE, POSITION_NO_LINK);
            this.getView().setVisible(Boolean.FALSE, POSITION_HAVE_LINK);
            return;
        }
        this.getView().setVisible(Boolean.FALSE, POSITION_NO_LINK);
        this.getView().setVisible(Boolean.TRUE, POSITION_HAVE_LINK);
        CustomControl customcontrol = this.getControl("customcontrolap");
        // The payload has two keys: initData, which holds the stages as JSON, and random.
        Map customParam = new HashMap(3);
        Gson gson = new Gson();
        String evlJson;
        // This check always passes here because the empty case returned above, so "[]" is never
        // used.
        if (data != null && data.size() != 0) {
            evlJson = gson.toJson(data, List.class);
        } else {
            evlJson = "[]";
        }
        customParam.put("initData", evlJson);
        // A fresh random number makes every payload differ from the last one, even when initData
        // is unchanged.
        customParam.put("random", new SecureRandom().nextInt() + "");
        customcontrol.setData(customParam);

    }


    /**
     * 打开申请列表
     *
     * @param positionId 招聘职位ID
     * @param useOrgId 使用组织ID
     * @param recruitStageId 招聘阶段ID
     * @param flag 转变标记
     */
    private void openAppFileList(String positionId, long useOrgId, String recruitStageId, String flag) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("tsirm_appfilequerylist");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // Position and organisation filters are always set; the stage filter is null when the
        // caller passes no stage, as the candidate labels do.
        Map<String, Object> param = new HashMap<>(1);
        param.put(AppFileListConstants.DEFAULT_FILTER_POSITION_ID, positionId);
        param.put(AppFileListConstants.DEFAULT_FILTER_ORG_ID, String.valueOf(useOrgId));
        param.put(AppFileListConstants.DEFAULT_FILTER_RECRUSTG_ID, recruitStageId);
        // Any non-empty flag adds the invalid file status filter; the flag's value itself is not
        // read.
        if (!HRStringUtils.isEmpty(flag)) {
            param.put(AppFileListConstants.DEFAULT_FILTER_FILE_STATUS, AppFileConstants.APP_FILE_STATUS_INVALID);
        }
        // Passes positionSkip "1" to the list page along with the filter values.
        param.put("positionSkip", "1");
        showParameter.setCustomParams(param);
        this.getView().showForm(showParameter);
    }

    /**
     * 状态检查方法
     *
     * @param positionStatus     当前职位状态
     * @param billStatus         当前单据状态
     * @param positionStatusList 职位状态条件数组
     * @param billStatusList     单据状态条件数组
     * @return 符合条件返回true
     */
    private boolean statusCheck(String positionStatus, String billStatus, String[] positionStatusList, String[] billStatusList) {
        // A null condition array matches any status, and both statuses must match. For example,
        // position "A" with bill "G" passes the arrays {"A","C"} and {"A","G"}.
        boolean positionStatusCheck = positionStatusList == null || Arrays.asList(positionStatusList).contains(positionStatus);
        boolean billStatusCheck = billStatusList == null || Arrays.asList(billStatusList).contains(billStatus);
        return positionStatusCheck && (billStatusCheck);
    }

    /**
     * 页面信息初始化
     */
    public void positionTopInfoInit() {
        // 检查是否需要显示保存成功消息
        String showMessageFlag = (String) this.getView().getFormShowParameter().getCustomParam("messageFlag");
        // Each flag shows its own success notice once. The flag is then removed and the show
        // parameter cached, so a reload of this page does not show the notice again.
        if ("savewithoutvail".equals(showMessageFlag)) {
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "BasePositionFormPlugin_5", "tsc-tsirm-formplugin", new Object[0]));
            this.getView().getFormShowParameter().getCustomParams().remove("messageFlag");
            this.getView().cacheFormShowParameter();
        } else if ("submit".equals(showMessageFlag)) {
            this.getView().showSuccessNotification(ResManager.loadKDString("提交成功。", "BasePositionFormPlugin_6", "tsc-tsirm-formplugin", new Object[0]));
            this.getView().getFormShowParameter().getCustomParams().remove("messageFlag");
            this.getView().cacheFormShowParameter();
        } else if ("saveandcommit".equals(showMessageFlag)) {
            this.getView().showSuccessNotification(ResManager.loadKDString("提交并生效成功。", "BasePositionFormPlugin_7", "tsc-tsirm-formplugin", new Object[0]));
            this.getView().getFormShowParameter().getCustomParams().remove("messageFlag");
            this.getView().cacheFormShowParameter();
        }
        String positionStatus = this.getModelValStr("positionstatus");
        String billStatus = this.getModelValStr("billstatus");
        // 暂停按钮控制
        boolean visible = StringUtil.anyMatchStr(positionStatus,
                PositionStatusEnum.OPEN.getValue(),
                PositionStatusEnum.STOP.getValue());
        this.getView().setVisible(visible, "barsuspendpos", "baritemap");
        // 招聘中、已暂停、草稿状态下显示修改按钮
        boolean modifyVisible = StringUtil.anyMatchStr(positionStatus, PositionStatusEnum.OPEN.getValue(), PositionStatusEnum.STOP.getValue(), PositionStatusEnum.DRAFT.getValue());
        // 待生效且单据被驳回时，也显示修改按钮
        modifyVisible = modifyVisible || PositionStatusEnum.INVALID.getValue().equals(positionStatus) && PositionApprovalStateEnum.REJECTTOSUBMIT.getValue().equals(billStatus);
        this.getView().setVisible(modifyVisible, "bar_modify");
        // 设置招聘人数、年龄、学历、工作经验的显示文本
        isShowControl();

        // A value of "notInitCustomProcess" here, set by beforeDoOperation, skips one reload of
        // the process control; the key is then cleared so the next init loads it again.
        String modifyCacheStr = this.getView().getPageCache().get("bar_modify");
        if (StringUtil.noneMatchStr(modifyCacheStr, "notInitCustomProcess")) {
            loadCustomProcess();
        } else {
            this.getView().getPageCache().put("bar_modify", null);
        }
    }

    /**
     * 基础数据，列表页面初始化内容
     */
    private void initPanel() {
        // Puts the page into view mode and stores the serialized show parameter in the page cache,
        // before the labels are filled.
        setViewStatus(OperationStatus.VIEW);// 设置为 查看 状态
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 设置负责人
        PositionHelper.setBaseDataAttrToLbl(this.getView(), "manager");
        // 设置职位名称
        String name = dataEntity.getString("name");
        // Empty names and numbers leave the designed label text in place rather than blanking it.
        if (!HRStringUtils.isEmpty(name)) {
            Label posName = this.getControl("labelposname");
            posName.setText(name);
        }
        // 设置职位编码
        String number = dataEntity.getString("number");
        if (!HRStringUtils.isEmpty(number)) {
            Label posNum = this.getControl("labelposnum");
            posNum.setText(number);
        }
        // 设置状态控件
        setPositionStatusLabel();
        // 设置候选人数量
        this.setCandidateNum(dataEntity);
        // 设置转变候选人数量
        this.setCandidateChangedNum(dataEntity);
        // 设置发布成功广告数量
        this.setPubAdvNum();
        // 设置剩余时间
        setCompleteDate();
    }

    /**
     * 根据职位状态设置展示的状态标签
     */
    private void setPositionStatusLabel() {
        // Shows the single status label that matches the position status and hides the other five;
        // a status outside A–E and G changes none of them.
        String positionStatus = this.getModel().getDataEntity(true).getString("positionstatus");
        if ("A".equals(positionStatus)) {
            getView().setVisible(Boolean.TRUE, "label_status_a");
            getView().setVisible(Boolean.FALSE, "label_status_b", "label_status_c", "label_status_d", "label_status_e", "label_status_g");
        } else if ("B".equals(positionStatus)) {
            getView().setVisible(Boolean.TRUE, "label_status_b");
            getView().setVisible(Boolean.FALSE, "label_status_a", "label_status_c", "label_status_d", "label_status_e", "label_status_g");
        } else if ("C".equals(positionStatus)) {
            getView().setVisible(Boolean.TRUE, "label_status_c");
            getView().setVisible(Boolean.FALSE, "label_status_b", "label_status_a", "label_status_d", "label_status_e", "label_status_g");
        } else if ("D".equals(positionStatus)) {
            getView().setVisible(Boolean.TRUE, "label_status_d");
            getView().setVisible(Boolean.FALSE, "label_status_b", "label_status_c", "label_status_a", "label_status_e", "label_status_g");
        } else if ("E".equals(positionStatus)) {
            getView().setVisible(Boolean.TRUE, "label_status_e");
            getView().setVisible(Boolean.FALSE, "label_status_b", "label_status_c", "label_status_d", "label_status_a", "label_status_g");
        } else if ("G".equals(positionStatus)) {
            getView().setVisible(Boolean.TRUE, "label_status_g");
            getView().setVisible(Boolean.FALSE, "label_status_b", "label_status_c", "label_status_d", "label_status_e", "label_status_a");
        }
    }

    /**
     * 设置候选人数量
     *
     * @param dataEntity
     */
    private void setCandidateNum(DynamicObject dataEntity) {
        Map<String, Object> labelDataMap = new HashMap<>(3);
        Label labelCandidate = this.getControl(KEY_LABEL_CANDIDATE);
        Long candidateNum = PositionModelAdapter.getCountBySinglePositionId(dataEntity.getLong("id"));
        // The count fills the localized "{0}人" text, and the font colour metadata switches
        // depending on whether the count is above zero.
        labelCandidate.setText(ResManager.loadKDString("{0}人", "BasePositionFormPlugin_8", "tsc-tsirm-formplugin", new Object[]{candidateNum}));
        labelDataMap.put("fc", candidateNum > 0 ? "#5582f3" : "#999999");
        this.getView().updateControlMetadata(KEY_LABEL_CANDIDATE, labelDataMap);
    }

    /**
     * 设置转变候选人数量
     *
     * @param dataEntity
     */
    private void setCandidateChangedNum(DynamicObject dataEntity) {
        Map<String, Object> labelDataMap = new HashMap<>(3);
        Label labelCandidate = this.getControl("labelchanged");
        // Uses the changed-applications count, the same count that click() checks before it opens
        // the changed list.
        Long candidateChangedNum = PositionModelAdapter.getChangedCountBySinglePositionId(dataEntity.getLong("id"));
        labelCandidate.setText(ResManager.loadKDString("{0}人", "BasePositionFormPlugin_8", "tsc-tsirm-formplugin", new Object[]{candidateChangedNum}));
        labelDataMap.put("fc", candidateChangedNum > 0 ? "#5582f3" : "#999999");
        this.getView().updateControlMetadata("labelchanged", labelDataMap);
    }


    /**
     * 设置发布成功广告数量
     *
     */
    private void setPubAdvNum() {
        // On the tsirm_positionbill entity the published-advert count is not filled; every other
        // entity delegates to PositionDataHelper.
        if ("tsirm_positionbill".equals(getView().getEntityId())) {
            return;
        }
        PositionDataHelper.setPubAdvNum(getView());
    }


    /**
     * 设置招聘剩下的时间
     *
     */
    private void setCompleteDate() {
        Map<String, Object> labelDataMap = new HashMap<>(16);
        Label completeLabel = this.getControl(KEY_LABEL_COMPLETEDATE);
        String text;
        String positionStatus = String.valueOf(getModel().getValue("positionstatus"));
        // A "-" with the grey colour appears when there is no arrival time or the status is "D" or
        // "G".
        if (this.getModel().getValue("arrivaltime") != null && !"D".equals(positionStatus) && !"G".equals(positionStatus)) {
            Date completeDateNum = (Date) this.getModel().getValue("arrivaltime");
            LocalDate completeDate = completeDateNum.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate current = LocalDate.now();
            // Whole days from today to the arrival date, both taken in the system time zone; for
            // example an arrival date three days away gives 3.
            long dayDiffs = completeDate.toEpochDay() - current.toEpochDay();
            int range7 = Long.compare(dayDiffs, 7);
            int range0 = Long.compare(dayDiffs, 0);
            // 剩余不足7天时显示橙色，否则显示蓝色
            if (range0 == -1) {
                // 小于0 代表逾期
                text = String.format(Locale.ROOT, ResManager.loadKDString("逾期%s天", "BasePositionFormPlugin_9", "tsc-tsirm-formplugin-tsirm-formplugin", new Object[0]), Math.abs(dayDiffs));
                labelDataMap.put("fc", "#FF991C");
            } else if (range7 != -1) {
                // 剩余天数不小于7
                text = String.format(Locale.ROOT, ResManager.loadKDString("%s天", "BasePositionFormPlugin_10", "tsc-tsirm-formplugin-tsirm-formplugin", new Object[0]), Math.abs(dayDiffs));
                labelDataMap.put("fc", "#5582F3");
            } else {
                text = String.format(Locale.ROOT, ResManager.loadKDString("%s天", "BasePositionFormPlugin_10", "tsc-tsirm-formplugin-tsirm-formplugin", new Object[0]), Math.abs(dayDiffs));
                labelDataMap.put("fc", "#FF991C");

            }

        } else {
            text = "-";
            labelDataMap.put("fc", "#999999");
        }
        completeLabel.setText(text);
        this.getView().updateControlMetadata(KEY_LABEL_COMPLETEDATE, labelDataMap);
    }

    /**
     * 打开招聘职位申请单编辑页面，如果有
     *
     * @param evt 修改按钮的操作后事件
     */
    private void openPositionBill(AfterDoOperationEventArgs evt) {
        OperationResult operationResult = evt.getOperationResult();
        boolean success = operationResult.isSuccess();
        if (success) {
            // Reads the stored position rather than the model, so the checks use the statuses as
            // saved after the modify operation.
            DynamicObject positionDyn = PositionDataHelper.getPositionObjByPositionId(getModel().getDataEntity(true).getLong("id"));
            String positionStatus = positionDyn.getString("positionstatus");
            String billStatus = positionDyn.getString("billstatus");
            // Empty statuses end the method with no message; getString is assumed to return
            // non-null values here.
            if (positionStatus.isEmpty() || billStatus.isEmpty()) {
                return;
            }
            // modifyCheck shows its own error, so a failed check just returns.
            if (!modifyCheck(positionStatus, billStatus)) {
                return;
            }
            // Conditions 1–3 open the existing bill found by bill number, while condition 4
            // creates a new bill for the position. Condition 3 is checked first, so position "A"
            // or "C" with bill "A" or "G" opens the existing bill.
            boolean condition1 = statusCheck(positionStatus, billStatus, new String[]{"B"}, new String[]{"A"});
            boolean condition2 = statusCheck(positionStatus, billStatus, new String[]{"E"}, new String[]{"G"});
            boolean condition3 = statusCheck(positionStatus, billStatus, new String[]{"A", "C"}, new String[]{"A", "G"});
            boolean condition4 = statusCheck(positionStatus, billStatus, new String[]{"A", "C"}, new String[]{"C", "E", "F", "H"});
            if (condition1 || condition2 || condition3) {
                String billNo = positionDyn.getString("billno");
                DynamicObject[] positionBillDys = PositionBillDataHelper.getPositionBillByBillNo("tsirm_positionbill",
                        Collections.singletonList(billNo));
                // An empty result is reported as a missing query permission on the approval bill,
                // and the method stops.
                if (positionBillDys.length < 1) {
                    this.getView().showTipNotification(ResManager.loadKDString("没有“职位审批单据”的“查询”权限，请联系管理员。", "BasePositionFormPlugin_11", "tsc-tsirm-formplugin", new Object[0]));
                    return;
                }
                PositionBillService.getInstance().openPositionBillEditPage("tsirm_positionbill", positionBillDys[0], getView());
            } else if (condition4) {
                Map<String, Object> parms = Maps.newHashMapWithExpectedSize(16);
                parms.put("positionid", getModel().getValue("id"));
                // The new bill receives only the position id as its parameter.
                PositionBillService.getInstance().openNewPositionBillPage("tsirm_positionbill", parms, getView());
            }
        }
    }

    /**
     * 修改前的检查
     *
     * @param positionStatus 职位状态
     * @param billStatus     单据审批状态
     */
    private boolean modifyCheck(String positionStatus, String billStatus) {
        // Positions in status "D" or "G" are always refused. Positions "E", "A" or "C" are refused
        // while their bill status is "B" or "D". For example, position "A" with bill "D" shows the
        // in-process error.
        if (!"D".equals(positionStatus) && !"G".equals(positionStatus)) {
            boolean condition1 = "E".equals(positionStatus) || "A".equals(positionStatus) || "C".equals(positionStatus);
            boolean condition2 = "B".equals(billStatus) || "D".equals(billStatus);
            if (condition1 && condition2) {
                getView().showErrorNotification(ResManager.loadKDString("当前存在流程中的申请单，请处理完成后再进行操作。", "BasePositionFormPlugin_13", "tsc-tsirm-formplugin", new Object[0]));
                return false;
            }
            return true;
        } else {
            getView().showErrorNotification(ResManager.loadKDString("请选择状态为“草稿/待生效/招聘中/已暂停”的招聘职位进行操作。", "BasePositionFormPlugin_12", "tsc-tsirm-formplugin", new Object[0]));
            return false;
        }
    }

    private void setViewStatus(OperationStatus viewStatus) {
        this.getView().setStatus(viewStatus);
        // The page cache key is the class simple name, "FormShowParameter".
        this.getPageCache().put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(getView().getFormShowParameter()));
    }

    private void isShowControl() {
        this.isShowRecruitNum();
        this.isShowAge();
        this.isShowEducation();
        this.isShowWorkExp();
    }

    private void isShowRecruitNum() {
        // Assumes recruitnum and isrecnumlimit are non-null, since the value is cast and unboxed
        // directly.
        BigDecimal recruitnum = (BigDecimal) this.getModel().getValue("recruitnum");
        boolean isLimit = (Boolean) this.getModel().getValue("isrecnumlimit");
        this.getModel().setValue("recruitnum_text", PositionDataHelper.recruitnumTras(recruitnum.longValue(), isLimit));
    }

    private void isShowAge() {
        // The field keys agedown and ageUp are read exactly as written; ageTras turns the range
        // and limit flag into the display text.
        long ageDown = this.getModel().getDataEntity().getLong("agedown");
        long ageUp = this.getModel().getDataEntity().getLong("ageUp");
        boolean isLimit = (Boolean) this.getModel().getValue("isagelimit");
        // The age field group is always hidden, and its value is shown through age_text instead;
        // the work experience group below is handled the same way.
        this.getView().setVisible(false, "fieldgrouppanelap4");
        this.getModel().setValue("age_text", PositionDataHelper.ageTras(ageDown, ageUp, isLimit));
    }

    private void isShowEducation() {
        DynamicObject eduDyn = this.getModel().getDataEntity().getDynamicObject("education");
        boolean eduLimit = (Boolean) this.getModel().getValue("isedulimit");
        // The education object may be null; eduTras receives it together with the limit flag.
        this.getModel().setValue("edu_text", PositionDataHelper.eduTras(eduDyn, eduLimit));
    }

    private void isShowWorkExp() {
        long workExpDown = this.getModel().getDataEntity().getLong("workexpdown");
        long workExpUp = this.getModel().getDataEntity().getLong("workexpup");
        boolean isLimit = (Boolean) this.getModel().getValue("isworkexplimit");
        this.getView().setVisible(false, "fieldgrouppanelap5");
        this.getModel().setValue("workexp_text", PositionDataHelper.workexpTras(workExpDown, workExpUp, isLimit));
    }

    /**
     * 监听页签切换
     *
     * @param evt event
     */
    @Override
    public void tabSelected(TabSelectEvent evt) {
        String tabKey = evt.getTabKey();
        // Switching to the advert tab first refreshes any cached child list pages. If it refreshed
        // any, it returns without changing panel visibility.
        if (HRStringUtils.equals(tabKey, CHANNEL_ADVERT_TAB)) { // 广告页签
            if (this.refreshTabChild()) {
                return;
            }
            // 判断职位是否有广告
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            // A positionid custom parameter takes priority; otherwise the id of the bound entity
            // is used. A non-numeric parameter makes Long.valueOf throw.
            String positionId = (String) formShowParameter.getCustomParam("positionid");
            if (HRObjectUtils.isEmpty(positionId)) {
                DynamicObject dataEntity = getModel().getDataEntity();
                positionId = String.valueOf(dataEntity.getLong("id"));
            }
            // With no adverts, the no-data panel shows in place of the two advert panels;
            // otherwise the reverse.
            if (!PositionDataHelper.hasAdvFromPosition(Long.valueOf(positionId))) {
                this.getView().setVisible(Boolean.FALSE, "flexpanelap40", "flexpanelap401");
                this.getView().setVisible(Boolean.TRUE, "advnodataflex");
                return;
            }
            this.getView().setVisible(Boolean.TRUE, "flexpanelap40", "flexpanelap401");
            this.getView().setVisible(Boolean.FALSE, "advnodataflex");
        }
    }

    private boolean refreshTabChild() {
        String advCommonListPageIds = this.getView().getPageCache().get("advertCommonList");
        if (HRStringUtils.isNotEmpty(advCommonListPageIds)) {
            // The cache holds a JSON array of child page ids. It is cleared before refreshing, so
            // each stored set of pages is refreshed only once.
            List<String> pageIds = JSONObject.parseObject(advCommonListPageIds, List.class);
            this.getView().getPageCache().put("advertCommonList", null);
            for (String pageId : pageIds) {
                IFormView childrenView = this.getView().getView(pageId);
                // getView is assumed to find every cached page id. Each child runs refresh, and
                // sendFormAction then pushes the child's updates to the client.
                childrenView.invokeOperation("refresh");
                this.getView().sendFormAction(childrenView);
            }
            return true;
        }
        return false;
    }
}

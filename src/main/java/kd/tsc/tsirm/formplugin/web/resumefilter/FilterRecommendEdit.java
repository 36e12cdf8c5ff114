/*
 * Records a resume-filter recommendation for the application files chosen in this dialog, and can
 * send notices about it. New data opens a picker for the files. Data binding preloads a default
 * message template and its channels, then builds the message panel. Pressing btnok runs a lock
 * check and then a repeat-recommendation check. Either check can cancel the operation and open a
 * modal. That modal's close callback carries the flow on by invoking btnok with an "appFileIds"
 * option variable. The presence of that variable is what tells beforeDoOperation the checks have
 * already passed.
 */
package kd.tsc.tsirm.formplugin.web.resumefilter;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.application.service.ISendMsgFormService;
import kd.tsc.tsirm.business.domain.recommend.ResumeFilterHelper;
import kd.tsc.tsirm.business.domain.resumefilter.ResumefilterBusinessHelper;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewGnerateMailEntity;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewPageParamEntity;
import kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.AppingSceneEnum;
import kd.tsc.tsrbd.common.enums.CfgMsgScenes;
import kd.tsc.tsrbd.common.util.GenerateFormShowParamUtils;

import org.apache.commons.lang3.tuple.Pair;

 /**
 * 简历筛选推荐--增加简历筛选推荐
 */
public final class FilterRecommendEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Resume filter helper
     */
    private ResumeFilterHelper resumeFilterHelper = ResumeFilterHelper.getInstance();
    /**
     * Logger
     */
    private static final Log logger = LogFactory.getLog(FilterRecommendEdit.class);

    /**
     * Registers this plugin as both the before-F7 and after-F7 listener on the presentee,
     * msgtemplate and msgchannel fields. beforeF7Select and afterF7Select therefore receive events
     * from all three fields and must tell them apart by control key.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        MulBasedataEdit userEdit = (MulBasedataEdit) this.getView().getControl("presentee");
        userEdit.addBeforeF7SelectListener(this);
        userEdit.addAfterF7SelectListener(this);
        BasedataEdit msgTemplate = (BasedataEdit) getControl("msgtemplate");
        msgTemplate.addBeforeF7SelectListener(this);
        msgTemplate.addAfterF7SelectListener(this);
        BasedataEdit msgchannel = (BasedataEdit) getControl("msgchannel");
        msgchannel.addAfterF7SelectListener(this);
        msgchannel.addBeforeF7SelectListener(this);

    }

    /**
     * Runs for a new record. When the view holds no application file ids, nothing is shown.
     * Otherwise the helper builds the selected-file form, and its page id is kept in the page
     * cache under "tsirm_selectedappfile" before the form opens, so the child page can be found
     * later.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        // 弹窗,选择要推荐的简历
        List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(this.getView());
        if (appFileIds.isEmpty()) {
            return;
        }
        FormShowParameter selectedAppfileParam = ResumefilterBusinessHelper.getSelectedAppFileShowParameter(appFileIds);
        this.getView().getPageCache().put("tsirm_selectedappfile", selectedAppfileParam.getPageId());
        this.getView().showForm(selectedAppfileParam);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // Sets the remarks text field to a single space rather than leaving it empty.
        this.getModel().setValue("txtfilterremarks"," ");
        // Uses the same literal id and NOTICE_FILTERRECOMMEND scene key as the msgtemplate filter
        // in beforeF7Select. The preset default and the selectable templates therefore come from
        // the same query scope.
        DynamicObject defaultTempDy = IMsgTemplateApplicationService.getInstance().queryDefalutTempDy(
                Long.parseLong("1030"), AppingSceneEnum.NOTICE_FILTERRECOMMEND.getCombKey());
        // Only when a default template exists are the template and its channel collection copied
        // into the model and the message panel rebuilt. Otherwise both fields stay empty and no
        // panel is built here.
        if (defaultTempDy != null) {
            this.getModel().setValue("msgtemplate", defaultTempDy);
            this.getModel().setValue("msgchannel", defaultTempDy.getDynamicObjectCollection("msgchannel"));
            switchStatus();
        }
    }

    /**
     * Adjusts the F7 list before it opens. The user tree list becomes a multi-select lookup whose
     * result comes back through the "userListCloseCallBack" action in closedCallBack, not through
     * default field filling.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        if ("bos_usertreelistf7".equals(formShowParameter.getFormId())){
            formShowParameter.setMultiSelect(true);
            formShowParameter.setLookUp(true);
            CloseCallBack closeCallBack = new CloseCallBack(this, "userListCloseCallBack");
            formShowParameter.setCloseCallBack(closeCallBack);
        }

        BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = source.getKey();
        switch (key){
            case "msgtemplate":
                // Restricts the template list to the templates this scene allows. For example, if
                // queryTempDys returns templates with ids 11 and 12, the list receives the filter
                // id in (11, 12).
                DynamicObject[] tempDys = IMsgTemplateApplicationService.getInstance()
                        .queryTempDys(Long.parseLong("1030"), AppingSceneEnum.NOTICE_FILTERRECOMMEND.getCombKey());
                List<Long> idList = Arrays.stream(tempDys).map(dynamicObject ->
                        dynamicObject.getLong("id")).collect(Collectors.toList());
                QFilter msgTemplateFilter = new QFilter("id", "in", idList);
                formShowParameter.getListFilterParameter().getQFilters().add(msgTemplateFilter);
                logger.info("ChooseTempEdit.beforeF7Select.msgTemplateFilter- >{}",msgTemplateFilter);
                break;
            case "msgchannel":
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {

        super.closedCallBack(closedCallBackEvent);
        // Routes each child-form result by its action id. Every id matches a CloseCallBack created
        // in this class: "userListCloseCallBack" in beforeF7Select, "checkemail" in
        // generateCheckEmailForm, "repeatRecommend" in checkRepeatRecommend and "lockAppfileTip"
        // in beforeDoOperation. Any other id is ignored.
        switch (closedCallBackEvent.getActionId()) {
            case "userListCloseCallBack":
                handlePresenteeClosedCallBackEvent(closedCallBackEvent);
                break;
            case "checkemail":
                handleCheckEmailClosedCallBackEvt(closedCallBackEvent);
                break;
            case "repeatRecommend":
                handleRepeatRecommClosedCallBackEvt(closedCallBackEvent);
                break;
            case "lockAppfileTip":
                handleLockAppfileClosedCallBackEvt(closedCallBackEvent);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        super.beforeDoOperation(evt);
        FormOperate source = (FormOperate) evt.getSource();
        // Only the btnok operation is checked; every other operation passes straight through.
        if (!"btnok".equals(source.getOperateKey())) {
             return;
        }
        // 已经校验过,可以直接发送
        if (source.getOption().containsVariable("appFileIds")) {
            // The variable is set at the end of this method and by the callbacks that invoke btnok,
            // so a run that already passed the checks is not stopped twice.
            return;
        }
        // 未校验,进行校验、弹窗确认
        // 1.验证简历对象
        Pair<Boolean, Object> oprParam;

        // The file ids are reread from the view. The Pair's right side is either a tip form or a
        // message. The form case is tested first, so when a form comes back the left flag is not
        // consulted at all.
        oprParam = ResumefilterBusinessHelper.checkAppfileLocked(ResumefilterBusinessHelper.getAppFileIds(this.getView()));
        Object rightParam = oprParam.getRight();
        if (rightParam instanceof FormShowParameter) {
            FormShowParameter parameter = (FormShowParameter) rightParam;
            // Closing this tip lands in handleLockAppfileClosedCallBackEvt, which continues with
            // the repeat check on the list the tip returns.
            parameter.setCloseCallBack(new CloseCallBack(this, "lockAppfileTip"));
            this.getView().showForm(parameter);
            evt.setCancel(true);
            return;
        }
        // When there is no form, a false flag means the files cannot be recommended. Its right
        // side is shown as a tip text and the operation is cancelled.
        if (!oprParam.getLeft()) {
            this.getView().showTipNotification(String.valueOf(oprParam.getRight()));
            evt.setCancel(true);
            return;
        }
        // 2.验证重复推荐
        List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(this.getView());
        // When any file is already recommended to a chosen presentee, the repeat modal opens and
        // the operation is cancelled. Its result reaches handleRepeatRecommClosedCallBackEvt.
        Pair<Boolean, FormShowParameter> pair = checkRepeatRecommend(appFileIds);
        if (pair.getLeft()) {
            this.getView().showForm(pair.getRight());
            evt.setCancel(true);
            return;
        }

        // Stored as a JSON array string, for example "[101,102]". afterDoOperation parses it back
        // with JSON.parseArray.
        source.getOption().setVariableValue("appFileIds", JSON.toJSONString(appFileIds));

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // Post-processing only follows btnok, and only when the operation result exists and
        // succeeded.
        if (!"btnok".equals(afterDoOperationEventArgs.getOperateKey())) {
            return;
        }

        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        FormOperate source = (FormOperate) afterDoOperationEventArgs.getSource();

        String appFileIdsJson = (String) source.getOption().getVariableValue("appFileIds");
        // A missing or empty ids variable ends the method without closing the page.
        if (appFileIdsJson == null || appFileIdsJson.isEmpty()) {
            return;
        }
        List<Long> appFileIds = JSON.parseArray(appFileIdsJson, Long.class);

        // "filterRecommendIds" is read as a JSON list of ids. When it is present, the matching
        // tsirm_recommend records are loaded.
        String filterRecommendIdsJson = (String) source.getOption().getVariableValue("filterRecommendIds");
        DynamicObject[] filterRecommend = null;
        if (filterRecommendIdsJson != null && !filterRecommendIdsJson.isEmpty()) {
            List<Long> filterRecommendIds = JSON.parseArray(filterRecommendIdsJson, Long.class);
            HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_recommend");
            filterRecommend = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", filterRecommendIds)});
        }
        // With at least one loaded recommendation, notices are sent and the page is closed by the
        // helper. Without any, the page returns null to its parent and closes itself.
        if (filterRecommend != null && filterRecommend.length > 0) {
            // 触发: 发送邮件或短信
            ResumefilterBusinessHelper.sendMsgAndClosePage(this.getView(), filterRecommend, appFileIds);
        } else {
            this.getView().returnDataToParent(null);
            this.getView().close();
        }

    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // 单据的数据变更由选择添加,整个业务流程是完整的,无需监控单据数据变更
        evt.setCheckDataChange(false);
    }

    /**
     * @description: 处理筛选人返回参数
     */
    public void handlePresenteeClosedCallBackEvent(ClosedCallBackEvent closedCallBackEvent) {
        // 获取回传参数
        ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // A null or empty selection leaves the current presentees untouched.
        if (listSelectedRows == null || listSelectedRows.isEmpty()) {
            return;
        }
        // More than 10 rows are rejected as a whole. Eleven selections show the tip and change
        // nothing, while exactly ten pass.
        if (listSelectedRows.size() > 10) {
            this.getView().showTipNotification(ResManager.loadKDString("最多只能选择10个筛选人。",
                    "FilterRecommendEdit_0", "tsc-tsirm-formplugin", new Object[0]));
            return;
        }
        List<Long> userIds = new ArrayList<>();
        for (ListSelectedRow listSelectedRow : listSelectedRows) {
            // Each row's primary key is cast to Long and unboxed into the id list.
            long userFid = (Long) listSelectedRow.getPrimaryKeyValue();
            userIds.add(userFid);
        }
        // 基于用户ID查询bos_user
        DynamicObject[] dynamicObjects = resumeFilterHelper.queryBosUserByQFilter(userIds);
        // 删除原有用户, 添加新查询用户
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();

        // The field is replaced by a fresh collection of the queried users rather than appended
        // to, so earlier presentees are dropped.
        for (int i = 0; i < dynamicObjects.length; i++) {
            dynamicObjectCollection.add(dynamicObjects[i]);
        }
        // 将组装的对象集合(userList)放入单据筛选人字段中
        this.getModel().setValue("presentee", dynamicObjectCollection);
    }

    /**
     * 处理重复推荐界面回传事件
     * 返回参数: 已确认推荐的简历主键集合
     * returnData.get("successPkIds"): 已推荐收集主键
     * returnData.get("repeatRecommendList"): 重复推荐主键
     */
    public void handleRepeatRecommClosedCallBackEvt(ClosedCallBackEvent closedCallBackEvent) {
        // A null result means the repeat form closed without a choice, so nothing is saved.
        if (closedCallBackEvent.getReturnData() == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // A non-empty "successPkIds" JSON string limits the save to those ids. When it is absent
        // or empty, every file id on the view is saved instead.
        String successPkIdStr = (String) returnData.get("successPkIds");
        List<Long> appFileIds;
        if (HRStringUtils.isNotEmpty(successPkIdStr)) {
            appFileIds = SerializationUtils.fromJsonStringToList(successPkIdStr, Long.class);

        } else {
             appFileIds = ResumefilterBusinessHelper.getAppFileIds(this.getView());
        }

        // Btnok runs with the ids in its option, the same "appFileIds" marker that
        // beforeDoOperation treats as already checked.
        OperateOption option = OperateOption.create();
        option.setVariableValue("appFileIds", JSON.toJSONString(appFileIds));
        this.getView().invokeOperation("btnok", option);
    }

    /**
     * 处理邮件校验结果回调事件
     * 仅当回调参数是"btnok"时,走推荐流程,否则不走推荐流程
     */
    public void handleCheckEmailClosedCallBackEvt(ClosedCallBackEvent closedCallBackEvent) {
        // 不是确认推荐, 直接return
        if (!"btnok".equals(closedCallBackEvent.getReturnData())) {
            return;
        }
        // 不存在重复推荐, 直接确认推荐
        List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(this.getView());
        // Every file id on the view is saved here, not a filtered subset.
        OperateOption option = OperateOption.create();
        option.setVariableValue("appFileIds", JSON.toJSONString(appFileIds));
        this.getView().invokeOperation("btnok", option);
    }

    public void handleLockAppfileClosedCallBackEvt(ClosedCallBackEvent closedCallBackEvent) {
        // The lock tip returns the list of files that may continue. A null result stops the flow
        // without saving.
        List<Long> appfileList = (List<Long>) closedCallBackEvent.getReturnData();
        if (null == appfileList) {
            return;
        }
        // Only the files left after the lock check are tested for repeats. When repeats are found,
        // the repeat form receives that narrowed list as its "successPkIds" custom parameter.
        Pair<Boolean, FormShowParameter> pair = checkRepeatRecommend(appfileList);
        if (pair.getLeft()) {
            FormShowParameter parameter = pair.getRight();
            parameter.setCustomParam("successPkIds", SerializationUtils.toJsonString(appfileList));
            this.getView().showForm(parameter);

        } else {
            // With no repeats, the narrowed list is saved directly.
            OperateOption option = OperateOption.create();
            option.setVariableValue("appFileIds", JSON.toJSONString(appfileList));
            this.getView().invokeOperation("btnok", option);
        }

    }

    /**
     * 生成校验筛选人邮箱的提示表单
     *
     * @return 提示表单
     */
    public FormShowParameter generateCheckEmailForm(String presenteeWithoutEmail) {
        // Builds a modal tsirm_notifynoemail form. It carries the given text, the presentee ids
        // and the file ids, and closes into the "checkemail" action.
        // handleCheckEmailClosedCallBackEvt proceeds only when that form returns "btnok".
        List<Long> presenteeIdList = ResumefilterBusinessHelper.getPresenteeIds(this.getView());
        List<Long> appFileIds = ResumefilterBusinessHelper.getAppFileIds(this.getView());

        Map<String, Object> customParamMap = new HashMap<>(16);
        customParamMap.put("presenteeWithoutEmailList", presenteeWithoutEmail);
        customParamMap.put("presenteeIdList", presenteeIdList);
        customParamMap.put("appfileids", appFileIds);
        CloseCallBack closeCallBack = new CloseCallBack(this, "checkemail");
        FormShowParameter checkEmailForm = GenerateFormShowParamUtils.generateFormShowParameter("tsirm_notifynoemail",
                true, customParamMap, ShowType.Modal, closeCallBack);
        return checkEmailForm;
    }

    /**
     * 生成重复推荐提示表单
     *
     * @return 提示表单
     */
    public Pair<Boolean, FormShowParameter> checkRepeatRecommend(List<Long> appFileIds) {
        // A null presentee list skips the check and reports no repeats with a null form. Callers
        // must read the right side only when the left is TRUE.
        List<Long> presenteeIdList = ResumefilterBusinessHelper.getPresenteeIds(this.getView());
        if (null == presenteeIdList) {
            return Pair.of(Boolean.FALSE, null);
        }
        // 判断AppfileId和 repeatRecommend
        List<Long> repeatRecommendList = resumeFilterHelper.generateRepeatRecommendList(presenteeIdList, appFileIds);

        // For example, with presentees [5] and files [101, 102], a helper result of [102] yields a
        // form whose "repeatRecommendList" parameter is "[102]", and the pair (TRUE, form).
        if (!repeatRecommendList.isEmpty()) {
            Map<String, Object> customParam = new HashMap<>(16);
            customParam.put("repeatRecommendList", SerializationUtils.toJsonString(repeatRecommendList));
            CloseCallBack closeCallBack = new CloseCallBack(this, "repeatRecommend");
            FormShowParameter checkRepeatRecomForm = GenerateFormShowParamUtils.generateFormShowParameter("tsirm_notifyrepeatrecom",
                    true, customParam, ShowType.Modal, closeCallBack);
            return Pair.of(Boolean.TRUE, checkRepeatRecomForm);
        }
        return Pair.of(Boolean.FALSE, null);

    }

      @Override
      public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
          // Keys are matched with contains, so a suffixed template key maps to the channel field
          // with the same suffix. For example, "msgtemplate" leaves the suffix empty and fills
          // "msgchannel".
          Control source = (Control) afterF7SelectEvent.getSource();
          String key = source.getKey();
          if (key.contains("msgtemplate")) {
              // Reads the template the F7 has already written to the model. A cleared template
              // changes neither channels nor panel.
              DynamicObject temp = this.getModel().getDataEntity().getDynamicObject(key);
              if (temp != null) {
                  String suffix = key.replace("msgtemplate","");
                  this.getModel().setValue("msgchannel" + suffix, temp.getDynamicObjectCollection("msgchannel"));
                  switchStatus();
              }
          }
          // Changing channels directly also rebuilds the panel, so the panel follows the current
          // channel set.
          if (key.contains("msgchannel")) {
              switchStatus();
          }
      }

     /**
      * 切换消息触发生成模块
      */
     private void switchStatus() {
          //根据面试安排/取消面试加载对应数据
      FormShowParameter formShowParameter = this.getView().getFormShowParameter();
      // An EDIT status picks the CANCEL_INTERVIEW scene id; any other status picks
      // ARRANGE_INTERVIEW.
      OperationStatus status = formShowParameter.getStatus();
      String cfgMsgScenesId = status == OperationStatus.EDIT ? CfgMsgScenes.CANCEL_INTERVIEW.getBaseDataId() : CfgMsgScenes.ARRANGE_INTERVIEW.getBaseDataId();
      List<Map<String, Object>> appfileInfoMapList = new ArrayList<>(16);
      //参选人ID集合
      List<Long> appFileIds = SerializationUtils.fromJsonStringToList(
              (String) this.getView().getFormShowParameter().getCustomParam("appfileids"), Long.class);
      // The file ids come from the "appfileids" custom parameter, a JSON list string on this
      // form's show parameter, and the matching tsirm_appfile records are loaded.
      DynamicObject[] appFileDys = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfile").loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", appFileIds)
      });
      InterviewPageParamEntity pageParamEntity = new InterviewPageParamEntity();
      // The shared static entity is copied into a fresh one. Later setters, such as setFlodFlag in
      // pageShow, then change only this copy, not the shared instance.
      this.copyInterviewerPageParamEntity(InterviewGnerateMailEntity.APPFILE_PAGEPARAMENTITY, pageParamEntity);
      // 构造发送消息的参数
      pageParamEntity.setNoticeFalge(true).setCfgMsgScenes(cfgMsgScenesId);

      // The channels and template are taken from the current model, so the panel reflects the
      // latest F7 choices.
      DynamicObjectCollection channels = this.getModel().getDataEntity().getDynamicObjectCollection("msgchannel");
      pageParamEntity.setChannels(channels);
      pageParamEntity.setDefalutTempDy(this.getModel().getDataEntity().getDynamicObject("msgtemplate"));
      // Each file costs one tsirm_percontact query keyed by its stdrsm id. Phone and email are
      // added only when a contact row exists, while appfileId is always present.
      for (DynamicObject appFileDy : appFileDys) {
          Map<String, Object> appfileInfoMap = Maps.newHashMapWithExpectedSize(16);
          HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_percontact");
          QFilter stdrsmQfilter = new QFilter("tsirmemployee", "=", appFileDy.getLong("stdrsm.id"));
          DynamicObject percontactDy = helper.loadOne("id, phone, peremail", new QFilter[] {stdrsmQfilter});
          if (percontactDy != null) {
              String phone = percontactDy.getString("phone");
              String email = percontactDy.getString("peremail");
              appfileInfoMap.put("phone", phone);
              appfileInfoMap.put("email", email);
          }
          appfileInfoMap.put("appfileId", appFileDy.getLong("id"));
          appfileInfoMapList.add(appfileInfoMap);
      }

      pageParamEntity.setAppfileInfoMapList(appfileInfoMapList);
      // 确定页面参数
      this.pageShow(pageParamEntity);
     }


    /**
     * Copies ten display and layout fields. Channels, template, scene, notice flag and receivers
     * are not copied; switchStatus sets them separately.
     */
    private void copyInterviewerPageParamEntity(InterviewPageParamEntity source, InterviewPageParamEntity target) {
        target.setCurrentEmail(source.getCurrentEmail());
        target.setMsgPageId(source.getMsgPageId());
        target.setTargetKey(source.getTargetKey());
        target.setCurrentSms(source.getCurrentSms());
        target.setCurrentEmailTitle(source.getCurrentEmailTitle());
        target.setFlexCollapse(source.getFlexCollapse());
        target.setFlexUnflod(source.getFlexUnflod());
        target.setFlodFlag(source.getFlodFlag());
        target.setMsgReceiverTypeId(source.getMsgReceiverTypeId());
        target.setNoticeName(source.getNoticeName());
    }

     /**
      * 页面显示处理
      */
     private void pageShow(InterviewPageParamEntity pageParamEntity) {
         //出现模板，隐藏标题，解决重复点击加载的问题
         pageParamEntity.setFlodFlag(Boolean.TRUE);
         // 切换折叠面板
         this.switchUpOrAn(pageParamEntity.getFlexUnflod());
         //安排/取消面试信息、人员信息在列表中隐藏
         this.getView().setVisible(Boolean.FALSE, new String[]{pageParamEntity.getFlexUnflod()});
         // Hides the unfolded panel and shows the collapsed one after switchUpOrAn has set the
         // span and message-area visibility.
         this.getView().setVisible(Boolean.TRUE, new String[]{pageParamEntity.getFlexCollapse()});
         //待推荐信息
         Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
         // 动态切换显示对应模块内容
         this.getView().setVisible(Boolean.TRUE, new String[]{pageParamEntity.getTargetKey()});
         map.put("receiver_list", pageParamEntity.getAppfileInfoMapList());
         // The container key is the target key with the digit 1 appended, so a target key "abc"
         // becomes "abc1". The receiver list built in switchStatus travels in the map as
         // "receiver_list".
         this.showCfgMsgIncontainer(pageParamEntity.getTargetKey() + 1, map, pageParamEntity);
     }


    /**
     * if the view collapse,should hide ai chat page.
     *
     * @param key collapse key
     */
    private void switchUpOrAn(String key) {

        //固定长度 4
        int fNum = 4;
        // Takes the first four characters as a prefix, so a key shorter than four characters
        // throws StringIndexOutOfBoundsException. For example, "abcdspanup" gives the prefix
        // "abcd". It hides "abcdflexupspan" and "flexmsgabcd" and shows "abcdflexanspan"; keys
        // without "vectorapup" or "spanup" get the reverse.
        String variateType = key.substring(0, fNum);
        String flexUpSpan = variateType + "flexupspan";
        String flexAnSpan = variateType + "flexanspan";
        String targetKey = "flexmsg" + variateType;
        if (key.contains("vectorapup") || key.contains("spanup")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{flexUpSpan, targetKey});
            this.getView().setVisible(Boolean.TRUE, new String[]{flexAnSpan});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{flexAnSpan});
            this.getView().setVisible(Boolean.TRUE, new String[]{flexUpSpan, targetKey});
        }
    }



    /**
     * 将动态获取到的待发消息面板加载进容器
     * @param targetKey target key
     * @param map       map
     */
    private void showCfgMsgIncontainer(String targetKey, Map<String, Object> map, InterviewPageParamEntity pageParamEntity) {
        // Adds fixed flags, the container key, the selected template and the scene key to the map
        // pageShow filled. setMsgChannelsPanel then loads the panel for the given channels.
        map.put("interviewerai", true);
        map.put("targetKey", targetKey);
        map.put("msgtemplate", pageParamEntity.getDefalutTempDy());

        map.put("scene", AppingSceneEnum.NOTICE_FILTERRECOMMEND.getCombKey());
        // 加载待发消息的关键方法
        ISendMsgFormService.getInstance().setMsgChannelsPanel(this.getView(), pageParamEntity.getChannels(), map);
    }

    /**
     * Returns true as soon as one channel row's fbasedataid has a category equal to
     * channelCategory, and false for null or empty channels. channelCategory must be non-null
     * whenever a row carries base data.
     */
    private boolean containsMsgChannel(DynamicObjectCollection channels, String channelCategory) {
        if (channels == null || channels.isEmpty()) {
            return false;
        }
        for (DynamicObject channel : channels) {
            DynamicObject basedata = channel.getDynamicObject("fbasedataid");
            if (basedata != null && channelCategory.equals(basedata.getString("category"))) {
                return true;
            }
        }
        return false;
    }

}

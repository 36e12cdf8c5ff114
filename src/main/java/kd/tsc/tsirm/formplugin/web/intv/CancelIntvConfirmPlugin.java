/*
 * Drives a dialog that confirms cancelling interviews. A checkbox decides whether candidates get a
 * message: when ticked, the template panel shows and a template becomes required. The template
 * picker is limited to templates returned by the message template service for the cancel-interview
 * notice scene. On the OK operation the plugin first checks that a template is chosen when
 * messaging is on. It then writes sendMsg, the template id and the interview ids passed in by the
 * opener into the operate option. After a successful confirm it hands cancelSuccess back to the
 * parent form and closes.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsrbd.business.application.service.IMsgTemplateApplicationService;
import kd.tsc.tsrbd.common.enums.AppingSceneEnum;

/**
 * 取消面试确认 表单插件
 */
public final class CancelIntvConfirmPlugin extends HRDynamicFormBasePlugin
    implements BeforeF7SelectListener {

  /**
   * Control and operation keys are compared literally below, so they must match the keys defined
   * on the form.
   */
  private static final String CHK_SENDMSG = "chk_sendmsg";
  private static final String MSGTEMPLATE = "msgtemplate";
  private static final String FLEX_MSGTEMPLATE = "flex_msgtemplate";
  private static final String BTN_OK = "btnok";
  private static final String BTN_CANCEL = "btncancel";
  private static final String OP_CANCELINTV_CONFIRM = "cancelintv_confirm";

  @Override
  public void afterCreateNewData(EventObject evt) {
    super.afterCreateNewData(evt);
    // 默认隐藏消息模板设置内容
    getView().setVisible(Boolean.FALSE, new String[]{FLEX_MSGTEMPLATE});
  }

  /**
   * 注册 F7 监听器，限定消息模板字段的可选范围
   */
  @Override
  public void registerListener(EventObject evt) {
    super.registerListener(evt);
    BasedataEdit msgTemplateEdit = getView().getControl(MSGTEMPLATE);
    if (msgTemplateEdit != null) {
      // Registering here lets beforeF7Select filter the template list; without it the picker would
      // offer every template.
      msgTemplateEdit.addBeforeF7SelectListener(this);
    }
  }

  /**
   * 字段值变更时，仅处理「通知候选人」勾选变更：控制消息模板显示与必录。
   */
  @Override
  public void propertyChanged(PropertyChangedArgs evt) {
    super.propertyChanged(evt);
    String fieldName = evt.getProperty().getName();

    if (CHK_SENDMSG.equals(fieldName)) {
      // The new checkbox value drives both the panel's visibility and whether a template is
      // required, so both always follow the box.
      Boolean sendMsg = (Boolean) evt.getChangeSet()[0].getNewValue();
      getView().setVisible(sendMsg, new String[]{FLEX_MSGTEMPLATE});

      if (sendMsg) {
        BasedataEdit msgTemplateEdit = getView().getControl(MSGTEMPLATE);
        if (msgTemplateEdit != null) {
          msgTemplateEdit.setMustInput(true);
        }
      } else {
        // Clearing the template when messaging is switched off means re-ticking the box starts
        // with no template selected.
        getModel().setValue(MSGTEMPLATE, null);
        BasedataEdit msgTemplateEdit = getView().getControl(MSGTEMPLATE);
        if (msgTemplateEdit != null) {
          msgTemplateEdit.setMustInput(false);
        }
      }
    }
  }

  /**
   * F7 选择前：限定消息模板只能选择取消面试通知场景下的模板
   */
  @Override
  public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
    BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
    String key = source.getKey();
    if (MSGTEMPLATE.equals(key)) {
      ListShowParameter formShowParameter =
          (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
      // The scene key decides which templates qualify; the ids of the returned templates feed an
      // "id in" filter on the picker list.
      DynamicObject[] tempDys =
          IMsgTemplateApplicationService.getInstance().queryTempDys(Long.parseLong("1030"),
              AppingSceneEnum.NOTICE_INTE_CANCEL.getCombKey());
      // If the service returns nothing, no filter is added and the picker keeps its unfiltered
      // list.
      if (tempDys != null && tempDys.length > 0) {
        List<Long> idList = Arrays.stream(tempDys)
            .map(dynamicObject -> dynamicObject.getLong("id"))
            .collect(Collectors.toList());
        QFilter msgTemplateFilter = new QFilter("id", "in", idList);
        formShowParameter.getListFilterParameter()
            .getQFilters()
            .add(msgTemplateFilter);
      }
    }
  }

  /**
   * 操作执行前：处理确定/取消按钮，校验并组装操作参数。
   */
  @Override
  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    super.beforeDoOperation(args);

    AbstractOperate operate = (AbstractOperate) args.getSource();
    String key = operate.getOperateKey();

    if (BTN_OK.equals(key)) {
      // 校验必选项
      Boolean sendMsg = (Boolean) getModel().getValue(CHK_SENDMSG);
      // This explicit check cancels the operation and returns, so nothing runs while messaging is
      // on and no template is chosen.
      if (Boolean.TRUE.equals(sendMsg)) {
        DynamicObject msgTemplate = (DynamicObject) getModel().getValue(MSGTEMPLATE);
        if (msgTemplate == null) {
          args.setCancel(true);
          getView().showTipNotification(ResManager.loadKDString("请选择消息模板",
              "CancelIntvConfirmPlugin_0",
              "tsc-tsirm-formplugin", new Object[0]));
          return;
        }
      }

      // 设置操作参数
      OperateOption option = operate.getOption();
      if (option == null) {
        option = OperateOption.create();
      }

      // Stored as the string "true" or "false"; a null checkbox value counts as false.
      option.setVariableValue("sendMsg", String.valueOf(Boolean.TRUE.equals(sendMsg)));

      if (Boolean.TRUE.equals(sendMsg)) {
        DynamicObject msgTemplate = (DynamicObject) getModel().getValue(MSGTEMPLATE);
        if (msgTemplate != null) {
          option.setVariableValue("candidateTemplateId", String.valueOf(msgTemplate.getLong("id")));
        }
      }

      // Interview ids arrive from the opener as a custom param and are forwarded unchanged; an
      // absent or empty value is not set at all.
      String argIntvIds =
          (String) getView().getFormShowParameter().getCustomParam("cancelIntv_argintvIds");
      if (argIntvIds != null && !argIntvIds.isEmpty()) {
        option.setVariableValue("cancelIntv_argintvIds", argIntvIds);
      }
    } else if (BTN_CANCEL.equals(key)) {
      // 取消按钮：关闭弹窗
      args.setCancel(true);
      // The operation is cancelled before closing, so btncancel only closes the dialog and runs no
      // operation.
      getView().close();
    }
  }

  /**
   * 操作执行后：返回结果给父页面。
   */
  @Override
  public void afterDoOperation(AfterDoOperationEventArgs args) {
    super.afterDoOperation(args);

    String opKey = args.getOperateKey();
    // Both the confirm operation key and btnok are accepted, so a result from either route reaches
    // the parent.
    if (!OP_CANCELINTV_CONFIRM.equals(opKey) && !BTN_OK.equals(opKey)) {
      return;
    }

    OperationResult result = args.getOperationResult();
    if (result == null) {
      return;
    }

    if (result.isSuccess()) {
      // 返回成功标志给父页面
      Map<String, Object> returnData = new HashMap<>(16);
      returnData.put("cancelSuccess", Boolean.TRUE);
      getView().returnDataToParent(returnData);

      // 关闭当前弹出层
      getView().close();
    } else {
      // The generic failure message appears only when the result carries no error or validation
      // entries of its own.
      if (result.getAllErrorOrValidateInfo() == null ||
          result.getAllErrorOrValidateInfo().isEmpty()) {
        getView().showErrorNotification(ResManager.loadKDString("取消面试失败",
            "CancelIntvConfirmPlugin_1",
            "tsc-tsirm-formplugin", new Object[0]));
      }
    }
  }
}

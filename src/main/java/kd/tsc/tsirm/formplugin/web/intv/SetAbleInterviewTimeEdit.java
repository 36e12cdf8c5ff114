/*
 * Form plugin for the available-interview-time page. SetAbleInterviewTimeFormHelper does the
 * shared work: setting the title, caching the open parameters, and converting data for the custom
 * events getIntvData and setIntvData. Confirm does not save here; it only pushes customEvtName
 * "submit" to the view. The arrange-interview button parses the appFileId parameter, opens the
 * arrange-interview form through AppFileOpHelper, then closes this page and a filter-feedback
 * parent if one exists. beforeBindData picks one of three button layouts from the page state, the
 * status and a permission check.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.io.IOException;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.intv.service.SetAbleInterviewTimeFormHelper;
import kd.tsc.tsirm.common.util.IntvPermUtil;
import kd.tsc.tsrbd.business.infrastructure.utils.PageUtils;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;

/**
 * 面试可约时间详情 FormPlugin
 */
public final class SetAbleInterviewTimeEdit extends HRDataBaseEdit {
  private static final Log log = LogFactory.getLog(SetAbleInterviewTimeEdit.class);
  private static final SetAbleInterviewTimeFormHelper HELPER = SetAbleInterviewTimeFormHelper.getInstance();

  @Override
  public void preOpenForm(PreOpenFormEventArgs evt) {
    super.preOpenForm(evt);
    HELPER.setTitle(evt);
  }

  @Override
  public void registerListener(EventObject evt) {
    super.registerListener(evt);
    addClickListeners("confirmap", "arrangeintvap", "closeap", "cancelap");
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    Object source = evt.getSource();
    String key = ((Control) source).getKey();
    if (HRStringUtils.equals(key, "confirmap")) {
      // The submit signal is sent to the client as custom data. The data itself comes back later
      // through the setIntvData custom event.
      HELPER.setCustomData("customEvtName", "submit", getView());
    } else if (HRStringUtils.equals(key, "arrangeintvap")) {
      // The arrange form is opened with this plugin as its owner before any view is closed.
      handArrangeInterview(getView());

      // 父页面为筛选反馈弹窗时一并关闭
      IFormView parentView = PageUtils.getParentView(getView());
      // Only a parent of form type tsirm_filterfeedbackpop is closed. sendFormAction runs after
      // the close so the parent's pending actions reach the client.
      if (parentView != null && "tsirm_filterfeedbackpop".equals(parentView.getFormShowParameter().getFormId())) {
        parentView.close();
        //刷新页面
        getView().sendFormAction(parentView);
      }
      getView().close();
    } else if (HRStringUtils.equals(key, "closeap") || HRStringUtils.equals(key, "cancelap")) {
      getView().close();
    }
  }

  private void handArrangeInterview(IFormView view) {
    Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
    Object obj = customParams.get("appFileId");
    // The parameter is read as JSON text of a Long list, for example "[101,102]" becomes [101,
    // 102]. A missing value turns into the string "null" through String.valueOf.
    String appFileIdJson = String.valueOf(obj);
    List<Long> appFileIds;
    try {
      appFileIds = (List<Long>) HRJSONUtils.cast(appFileIdJson, List.class, Long.class);
    } catch (IOException e) {
      log.error("set interview time parse appFile param error: ", e);
      // The parse failure is logged and rethrown as KDException with an empty error code, so no
      // arrange form is opened.
      throw new KDException(e, new ErrorCode("", e.getMessage()));
    }
    log.info("appFileId: {}", appFileIds);
    AppFileOpHelper.showFormArrangeInterview(appFileIds, this);
  }

  /**
   * 绑定数据之前
   *
   * @param evt
   */
  @Override
  public void beforeBindData(EventObject evt) {
    super.beforeBindData(evt);
    HELPER.saveOpenParamToCache(getView());
    // 确认是否显示按钮
    IFormView view = getView();
    FormShowParameter formShowParameter = view.getFormShowParameter();
    OperationStatus status = formShowParameter.getStatus();
    Object pageState = formShowParameter.getCustomParams().get("pageState");
    // Only Close is shown on the homepage entrance in VIEW status, or when the user lacks
    // arrangeintvap permission on tsirm_appfile in the current org. Any other VIEW status shows
    // only Arrange interview. Every other status shows Cancel and Confirm.
    if ((InterviewTimeWayEnum.ENTRANCE_HOMPAGE.getPageStatus().equals(String.valueOf(pageState))
            && status == OperationStatus.VIEW)
            || !IntvPermUtil.verifyHasPerm("tsirm_appfile",
            "arrangeintvap",
            RequestContext.get().getOrgId())) {
      view.setVisible(Boolean.TRUE, "closeap");
      view.setVisible(Boolean.FALSE, "confirmap");
      view.setVisible(Boolean.FALSE, "arrangeintvap");
    } else if (status == OperationStatus.VIEW) {
      view.setVisible(Boolean.FALSE, "cancelap");
      view.setVisible(Boolean.FALSE, "confirmap");
      view.setVisible(Boolean.TRUE, "arrangeintvap");
    } else {
      view.setVisible(Boolean.TRUE, "cancelap");
      view.setVisible(Boolean.TRUE, "confirmap");
      view.setVisible(Boolean.FALSE, "arrangeintvap");
    }
  }

  /**
   * 自定义事件（获取和设置表单数据）
   *
   * @param evt
   */
  @Override
  public void customEvent(CustomEventArgs evt) {
    super.customEvent(evt);
    String eventName = evt.getEventName();
    String eventArgs = evt.getEventArgs();
    // Event names other than these two are ignored.
    switch (eventName) {
      case "getIntvData":
        HELPER.renderJsonData(eventArgs, getView());
        break;
      case "setIntvData":
        HELPER.setJsonValueToObj(eventArgs, getModel().getDataEntity(true), getView());
        break;
      default:
        break;
    }
  }

}

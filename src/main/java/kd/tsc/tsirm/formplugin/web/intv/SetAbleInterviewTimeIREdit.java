/*
 * Form plugin for editing available interview times, with a close guard. The page-cache flag
 * isNoDataChange decides whether beforeClosed lets a close go through. Without "yes", the close is
 * cancelled and a "cancel"-prefixed event name is pushed to the client, which replies with
 * closePageAgo_isChange. A reply of false closes at once, and a reply of true asks the user first.
 * Data moves through the helper's getIntvData and setIntvData events.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intv.service.SetAbleInterviewTimeFormHelper;

import org.apache.commons.lang.RandomStringUtils;

/**
 * 面试可约时间设置 FormPlugin
 */
public final class SetAbleInterviewTimeIREdit extends HRDataBaseEdit {
  /**
   * Number of random digits appended to the cancel event name.
   */
  public static final int COUNT = 5;
  /**
   * Page-cache key whose value "yes" lets the next close go through. A value of "no", or no value
   * at all, makes beforeClosed stop the close and ask the client.
   */
  private static String PAGECACHE_ISNO_DATACHANGE = "isNoDataChange";
  private static String CONFIRM_CLOSE = "setIntvTimeCloseConfirm";
  private static final SetAbleInterviewTimeFormHelper HELPER = SetAbleInterviewTimeFormHelper.getInstance();

  @Override
  public void preOpenForm(PreOpenFormEventArgs e) {
    super.preOpenForm(e);
    HELPER.setTitle(e);
  }

  @Override
  public void registerListener(EventObject e) {
    super.registerListener(e);
    addClickListeners("confirmap", "cancelap", "closeap");
  }

  @Override
  public void click(EventObject evt) {
    super.click(evt);
    Object source = evt.getSource();
    String key = ((Control) source).getKey();
    if (HRStringUtils.equals(key, "confirmap")) {
      // The flag is set before submit, so a later close after confirming is not blocked.
      getPageCache().put(PAGECACHE_ISNO_DATACHANGE, "yes");
      HELPER.setCustomData("customEvtName", "submit", getView());
    } else if (HRStringUtils.equals(key, "cancelap")) {
      // Setting "no" means this close is cancelled in beforeClosed and becomes a check for
      // changes.
      getPageCache().put(PAGECACHE_ISNO_DATACHANGE, "no");
      getView().close();
    } else if (HRStringUtils.equals(key, "closeap")) {
      // The close button sets "yes" and skips the check for changes.
      getPageCache().put(PAGECACHE_ISNO_DATACHANGE, "yes");
      getView().close();
    }
  }

  /**
   * 绑定数据之前
   *
   * @param e
   */
  @Override
  public void beforeBindData(EventObject e) {
    super.beforeBindData(e);
    HELPER.saveOpenParamToCache(getView());
  }

  /**
   * 绑定数据之后（隐藏按钮）
   *
   * @param e
   */
  @Override
  public void afterBindData(EventObject e) {
    super.afterBindData(e);
    HELPER.hideBtn(getView());
  }

  @Override
  public void beforeClosed(BeforeClosedEvent e) {
    // Skipping field checks and clearing the model's changed flag turn off the platform's own save
    // prompt, so only the flag below decides what happens.
    e.setSkipNoField(true);
    //设置模型数据没有改变，点取消不提示
    getModel().setDataChanged(false);

    //肯定或否定，是否提示（默认提示是否保存）
    if (!(HRStringUtils.isNotEmpty(getPageCache().get(PAGECACHE_ISNO_DATACHANGE)) && getPageCache().get(PAGECACHE_ISNO_DATACHANGE).equals("yes"))) {
      e.setCancel(true);
      // The suffix changes the value on every call, for example "cancel04817" and then
      // "cancel93120".
      HELPER.setCustomData("customEvtName", "cancel" + RandomStringUtils.randomNumeric(COUNT), getView());
    }
  }

  /**
   * 自定义事件（获取和设置表单数据 && 关闭提示框）
   *
   * @param e
   */
  @Override
  public void customEvent(CustomEventArgs e) {
    super.customEvent(e);
    String eventName = e.getEventName();
    String eventArgs = e.getEventArgs();
    switch (eventName) {
      case "getIntvData":
        HELPER.renderJsonData(eventArgs, getView());
        break;
      case "setIntvData":
        HELPER.setJsonValueToObj(eventArgs, getModel().getDataEntity(true), getView());
        break;
      case "closePageAgo_isChange":
        //如果true,出现关闭确认框
        if (Boolean.parseBoolean(eventArgs)) {
          getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。",
                  "SetAbleInterviewTimeIREdit_0", "tsc-tsirm-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CONFIRM_CLOSE, this));
        } else {
          getPageCache().put(PAGECACHE_ISNO_DATACHANGE, "yes");
          getView().close();
        }
        break;
      default:
        break;
    }
  }

  /**
   * 表单数据关闭询问（是否关闭页面）
   *
   * @param messageBoxClosedEvent
   */
  @Override
  public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
    // The page closes only when the answer is Yes and the callback id is CONFIRM_CLOSE. Any other
    // result leaves the page open with the flag unchanged, so the next close is checked again.
    if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
      if (HRStringUtils.equals(CONFIRM_CLOSE, messageBoxClosedEvent.getCallBackId())) {
        getPageCache().put(PAGECACHE_ISNO_DATACHANGE, "yes");
        getView().close();
      }
    }
  }
}

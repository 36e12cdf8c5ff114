/*
 * Backs the interviewer reply page, which is reached either from a workflow task or from an email
 * link. On creation it builds the page parameters, checks the requester and loads this
 * interviewer's groups for the interview into the shared groups list. It then renders one child
 * form per group and sets the toolbar and status label from interview times and task states. Every
 * toolbar click first rechecks all groups against freshly queried evaluation data; if any group
 * has changed, a confirm box offers a reload, otherwise agree, refuse or transfer act on the
 * groups. A Yes in that box, or data returned by the transfer dialog, reruns the same
 * initialisation.
 */
package kd.tsc.tsirm.formplugin.web.intv;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tsirm.business.domain.intv.service.InteRverAnswerHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntvTaskHelper;
import kd.tsc.tsirm.business.domain.recommend.ResumerFilterBiz;
import kd.tsc.tsirm.common.constants.entity.GroupEntity;
import kd.tsc.tsirm.common.constants.entity.InteRverAnswerPageParam;
import kd.tsc.tsirm.common.util.FormShowUtils;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.common.util.TSCRequestContext;
import kd.tsc.tsrbd.common.utils.EncryptionDecryptUtil;

/**
 *
 * 面试官答复
 *
 */
public final class InteRverAnswerPlugin extends HRDynamicFormBasePlugin {
    /**
     * Filled by initTaskInfo and read by every toolbar action; while it is empty the state check
     * passes and agree or refuse selects no group.
     */
    public List<GroupEntity> groups = new ArrayList<>(0);

  @Override
  public void registerListener(EventObject evt){
    super.registerListener(evt);
    // Only the toolbar named toolbtn is listened to; its item keys pick the action in itemClick.
    addItemClickListeners(new String[]{"toolbtn"});
  }

  @Override
  public void itemClick(ItemClickEvent evt) {
    String itemKey = evt.getItemKey();
    // 校验各组任务状态是否已发生变化，已变化则屏蔽操作并提示刷新页面重试
    boolean taskStateUnchanged =checkTaskState() ;
    // The state check runs before any action, so a stale page cannot agree, refuse or transfer.
    if (taskStateUnchanged == false){
      showRefresBox();
      return;
    }
    // 同意面试
    if (itemKey.equals("btnagree")){
      inteRverAnswerAgree();
    }else if (itemKey.equals("btnrefuse")){
      // 拒绝面试
      inteRverAnswerRefuse();
    }else if(itemKey.equals("btntransfer")){
      // 调整面试官
      FormShowParameter formShowParameter = new FormShowParameter();
      formShowParameter.setFormId("tsirm_intvanstransfer");
      // The whole group list goes to the transfer form with transferType multiple; the close
      // callback id routes its result back to closedCallBack.
      formShowParameter.setCustomParam("group",groups);
      formShowParameter.setCustomParam("transferType","multiple");
      formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
      formShowParameter.setCloseCallBack(new CloseCallBack(this,"tsirm_interveranswer"));
      getView().showForm(formShowParameter);
    }
  }
  // 校验各组任务状态是否已发生变化
  private boolean checkTaskState(){
    // 是否有变化任务，true表示无变化
    boolean noGroupChanged = false;
    // 状态校验未通过的组
    List<GroupEntity> changedGroups = new ArrayList<>();
    // 获取界面参数
    InteRverAnswerPageParam pageParam=getPageParam();
    // 查询出所有面试评估数据
    DynamicObject[] intvevlInfosAll = InteRverAnswerHelper.getAllIntvevlInfos(pageParam.getArgIntvId());
    // 逐组校验答复状态
    for (int i = 0; i < groups.size(); i++) {
      // 根据groupId获取对应任务信息
      DynamicObject[] intvevlInfos = InteRverAnswerHelper.getIntvevlInfosByGroupId(intvevlInfosAll, groups.get(i).getGroupId());
      // Each group is compared only with its own evaluation rows, which are filtered out of a
      // single query for the whole interview.
      boolean answerStateUnchanged= InteRverAnswerHelper.checkAnswerState(groups.get(i),intvevlInfos);
      if (answerStateUnchanged == false){
        // 记录校验未通过的组
        changedGroups.add(groups.get(i));
      }
    }
    // 所有组校验通过则返回true，否则返回false，调用方会提示刷新重试
    if (changedGroups.isEmpty()){
      // Example: with three groups of which one changed, changedGroups has size 1, so the method
      // returns false.
      noGroupChanged = true;
    }
    return noGroupChanged;
  }
  // 提示刷新
  public void showRefresBox(){
    // confirmCallBack does not check this callback id, so a Yes from this box always reloads the
    // page.
    ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("bar_cancle", this);
    getView().showConfirm(ResManager.loadKDString("数据已发生变化，请刷新页面重试。",
        "InteRverAnswerPlugin_0",
        "tsc-tsirm-formplugin", new Object[0]),MessageBoxOptions.YesNo,confirmCallBackListener);
  }
  /*拒绝*/
  public void inteRverAnswerRefuse(){
    // 是否有更改的组
    boolean isHaveRefuseGroup = false;
    // 需要更改的组
    List<GroupEntity> rverAnswerRefuseGroups = new ArrayList<>();
    // 页面参数
    InteRverAnswerPageParam pageParam=getPageParam();
    // 查询出所有面试评估数据
    DynamicObject[] intvevlInfosAll = InteRverAnswerHelper.getAllIntvevlInfos(pageParam.getArgIntvId());
    // 遍历所有组，筛选出可以拒绝的组
    for (GroupEntity group:groups){
      // 根据groupId获取对应任务信息
      DynamicObject[] intvevlInfos=InteRverAnswerHelper.getIntvevlInfosByGroupId(intvevlInfosAll,group.getGroupId());
      // 判断拒绝的业务状态
      boolean checkRverAnswerRefuseState = InteRverAnswerHelper.checkRverAnswerRefuseState(group,intvevlInfos);
      // Groups that fail the refuse check are skipped silently; rverAnswerRefuse is called even
      // when no group qualified.
      if (checkRverAnswerRefuseState){
        // 保存需要拒绝的组
        rverAnswerRefuseGroups.add(group);
        // 任意一组能更新，更新完成后更新ui
        isHaveRefuseGroup = true;
      }
    }
    // 对筛选出的组执行拒绝
    InteRverAnswerHelper.rverAnswerRefuse(rverAnswerRefuseGroups);
    // 存在已更新的组时重新初始化组ui
    if (isHaveRefuseGroup){
      // 向面板中添加组（重新初始化组ui）
      setGroupFlexShowForm(groups);
    }
  }
  /*同意*/
  public void inteRverAnswerAgree(){
    // 是否有更改的组
    boolean isHaveAgreeGroup = false;
    // 需要更改的组
    List<GroupEntity> rverAnswerAgreeGroups = new ArrayList<>();
    // 页面参数
    InteRverAnswerPageParam pageParam=getPageParam();
    // 查询出所有面试评估数据
    DynamicObject[] intvevlInfosAll = InteRverAnswerHelper.getAllIntvevlInfos(pageParam.getArgIntvId());
    // 遍历所有组，筛选出可以同意的组
    for (int i = 0; i < groups.size(); i++) {
      // 根据groupId获取对应任务信息
      DynamicObject[] intvevlInfos=InteRverAnswerHelper.getIntvevlInfosByGroupId(intvevlInfosAll,groups.get(i).getGroupId());
      // 判断同意的业务状态
      boolean checkRverAnswerAgreeState = InteRverAnswerHelper.checkRverAnswerAgreeState(groups.get(i),intvevlInfos);
      // Same filtering as refuse but with the agree state check; only groups that pass are sent to
      // rverAnswerAgree.
      if (checkRverAnswerAgreeState){
        // 保存需要同意的组
        rverAnswerAgreeGroups.add(groups.get(i));
        // 任意一组能更新，更新完成后更新ui
        isHaveAgreeGroup = true;
      }
    }
    // 对筛选出的组执行同意
    InteRverAnswerHelper.rverAnswerAgree(rverAnswerAgreeGroups);
    // 存在已更新的组时重新初始化组ui
    if (isHaveAgreeGroup){
      // 向面板中添加组（重新初始化组ui）
      setGroupFlexShowForm(groups);
    }
  }

  /**
   * 消息框所绑定的回调方法。showConfirm弹出框点击确定回调事件
   */
  @Override
  public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
    super.confirmCallBack(messageBoxClosedEvent);
    // 点击“是”按钮刷新ui
    if (messageBoxClosedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
        // initTaskInfo re-reads the groups through the helper and rebuilds the UI, so the page
        // matches the current state again.
        initTaskInfo();
    }
  }

  // 子页面弹框修改面试官后回调函数
  @Override
  public void closedCallBack(ClosedCallBackEvent closedCallBackEvent){
    super.closedCallBack(closedCallBackEvent);
    // Only a non-null return from the transfer dialog triggers a reload; closing it without data
    // leaves the page unchanged.
    if (closedCallBackEvent.getReturnData() != null){
      initTaskInfo();
    }
  }
  @Override
  public void afterCreateNewData(EventObject evt){
    // The first load uses the same path as later reloads.
    initTaskInfo();
  }
  private void initTaskInfo(){
    long userId = TSCRequestContext.getUserId();
    // 获取页面参数
    InteRverAnswerPageParam pageParam=getPageParam();
    // 判断请求人是否有权限，无权限则阻止后续操作并显示无权限
    boolean checkRequestUserAuth = checkRequestUser(pageParam,userId);
    // A failed check shows the no-permission panel and stops before any group is loaded.
    if (checkRequestUserAuth == false){
      initNoAuth();
      return;
    }
    // 根据面试id和userId，获取所有分组
    groups = InteRverAnswerHelper.getIntvGroupsByIntvId(pageParam.getArgIntvId(),userId);
    // 向面板中添加组（重新初始化组ui）
    setGroupFlexShowForm(groups);
    // 初始化头按钮和面试状态标签
    initHeadButtonAndLableInfo(groups);
  }

  /**
   * Later steps can overwrite earlier ones: the "ended" label can be hidden or relabelled by the
   * task counts, and the all-cancelled check runs last. Example: three tasks, none with enable "1"
   * and two with interveranswer "D", give enabledNum 0 and transferredNum 2, which is not 3, so
   * the toolbar is hidden and the label reads "expired". If all three also have taskstatus "C",
   * the label is then replaced with "cancelled".
   */
  private void initHeadButtonAndLableInfo(List<GroupEntity> groups){
    // 是否存在面试时间未早于当前时间的组 false:不存在，显示面试已结束
    boolean hasUnfinishedGroup = false;
    getView().setVisible(Boolean.TRUE,new String[]{"toolbtn"});
    // 初始化时隐藏状态标签和无权限面板
    getView().setVisible(Boolean.FALSE,new String[]{"flexlableinfo","flexnoauth"});
    // 任意一组面试时间未早于当前时间，即视为面试未结束
    for (int i = 0; i < groups.size(); i++) {
      // A group whose date and start time are not before now keeps the interview open; one such
      // group is enough.
      boolean isBeforeNow= IntvDateUtil.intvTimeIsBeforeNow(groups.get(i).getIntvDateTypeDate(),groups.get(i).getIntvStartTimeTypeLong());
      if (isBeforeNow == false){ hasUnfinishedGroup = true; }
    }
    // 所有组面试时间都早于当前时间：面试已结束
    if (hasUnfinishedGroup == false){
      // 隐藏头按钮
      getView().setVisible(Boolean.FALSE,new String[]{"toolbtn"});
      // 查询出标签
      Label label = (Label) this.getControl("lbltextinfo");
      // 在标签中显示：面试已结束
      label.setText(ResManager.loadKDString("面试已结束",
          "InteRverAnswerPlugin_1",
          "tsc-tsirm-formplugin", new Object[0]));
      // 可见：标签
      getView().setVisible(Boolean.TRUE,new String[]{"flexlableinfo"});
    }
    // 获取面试任务数据：
    // 启用的任务数
    int enabledNum = 0;
    // 答复为D的任务数
    int transferredNum = 0;
    // 已取消数
    int cancelNum = 0;
    // The counts cover every task of the loaded groups; when there are none, the method returns
    // and whatever the time check set stays in place.
    DynamicObject[] tasks = InteRverAnswerHelper.getIntvTasks(groups);
    // 空则不处理
    if (HRArrayUtils.isEmpty(tasks)){return;}
    for (int i = 0; i < tasks.length; i++) {
      String enable = tasks[i].getString("enable");
      String interveranswer = tasks[i].getString("interveranswer");
      String taskstatus = tasks[i].getString("taskstatus");
      // 1.启用计数
      if ("1".equals(enable)){
        enabledNum++;
      }
      // 2.答复为D计数
      if (interveranswer.equals("D")){
        transferredNum++;
      }
      // 3.取消计数
      if(taskstatus.equals("C")){
        cancelNum++;
      }
    }
    // 无启用任务且答复全为D：隐藏头按钮和标签
    if (enabledNum == 0 && transferredNum == tasks.length ){
      // 隐藏：头按钮
      getView().setVisible(Boolean.FALSE,new String[]{"toolbtn"});
      // 隐藏：标签
      getView().setVisible(Boolean.FALSE,new String[]{"flexlableinfo"});
    }else if (enabledNum == 0 && transferredNum != tasks.length){
      // 已失效：隐藏头按钮
      getView().setVisible(Boolean.FALSE,new String[]{"toolbtn"});
      // 查询出标签
      Label label = (Label) this.getControl("lbltextinfo");
      // 在标签中显示：面试已失效
      label.setText(ResManager.loadKDString("面试已失效",
          "InteRverAnswerPlugin_2",
          "tsc-tsirm-formplugin", new Object[0]));
      // 可见：标签
      getView().setVisible(Boolean.TRUE,new String[]{"flexlableinfo"});
    }
    // 4.都取消则显示：面试已取消
    if (cancelNum == tasks.length){
      // 隐藏：头按钮
      getView().setVisible(Boolean.FALSE,new String[]{"toolbtn"});
      // 查询出标签
      Label label = (Label) this.getControl("lbltextinfo");
      // 在标签中显示：面试已取消
      label.setText(ResManager.loadKDString("面试已取消",
          "InteRverAnswerPlugin_3",
          "tsc-tsirm-formplugin", new Object[0]));
      // 可见：标签
      getView().setVisible(Boolean.TRUE,new String[]{"flexlableinfo"});
    }
  }

  /**
   * 判断请求人是否有权限：来源于工作流时有权限；否则比较当前用户id加密后的值与页面参数中的加密面试官id
   * @param pageParam
   * @param userId
   * @return
   */
  private boolean checkRequestUser(InteRverAnswerPageParam pageParam,long userId){
    // 权限不存在
    boolean authorized = false;
    // The user id is encrypted so it can be compared as a string with the encrypted interviewer id
    // carried by the link.
    String userIdSecretStr = EncryptionDecryptUtil.getEncryptStr(userId);
    // 来源自工作流
    if (pageParam.getParamFrom().equals("page_param_workflow_task")){
      // Pages opened from a workflow pass without any comparison; on that path getPageParam sets
      // no secret string.
      return true;
    }
    // 参数中的加密面试官id与当前用户一致
    if (pageParam.getInterviewerIdSecretStr().equals(userIdSecretStr)){
      return true;
    }
    // Reached only when the page is not from a workflow and the encrypted ids differ.
    return authorized;
  }

  /**
   * 显示无权限信息：按钮不显示；groupItem不显示；标签不显示；
   */
  private void initNoAuth(){
    // 隐藏：标签、分组、工具栏
    getView().setVisible(Boolean.FALSE,new String[]{"flexlableinfo","flexgroup","flextool"});
    // 可见：无权限面板
    getView().setVisible(Boolean.TRUE,new String[]{"flexnoauth"});
  }

  /**
   * 获取面试答复页面参数
   */
  private InteRverAnswerPageParam getPageParam(){
    // A taskId custom param marks a workflow entry; otherwise the ids come from the email link
    // parameters.
    InteRverAnswerPageParam pageParam = new InteRverAnswerPageParam();
    Map<String,Object> params = getView().getFormShowParameter().getCustomParams();
    /* 工作流的特殊处理*/
    Long  taskId = (Long) getView().getFormShowParameter().getCustomParam("taskId");
    if (taskId != null) {
      //来源于工作流
      DynamicObject hitask = QueryServiceHelper.queryOne("wf_hitaskinst", "businesskey", new QFilter("processinstanceid", "=", taskId).toArray());
      Long businessKey;
      // 未查询到历史任务
      if (Objects.isNull(hitask)) {
        // When no history row exists, the business key comes from ResumerFilterBiz instead.
        businessKey = ResumerFilterBiz.init().getNodeIdByBusinesskey(taskId);
      }else {
        // 历史任务的业务主键
        businessKey = hitask.getLong("businesskey");
      }
      pageParam.setParamFrom("page_param_workflow_task");
      QFilter qFilterTask = new QFilter("id", "=", businessKey);
      // The business key is used as an interview task id, and that task's argintv reference yields
      // the interview id. This path sets only the interview id and the source.
      DynamicObject intvTask = new IntvTaskHelper().getIntvTaskObj(qFilterTask);
      DynamicObject argIntv = intvTask.getDynamicObject("argintv");
      pageParam.setArgIntvId(argIntv.getLong("id"));
    }else{
      pageParam.setParamFrom("page_param_email");
      // 面试id
      pageParam.setArgIntvId(getPageParamArgIntvId(params));
      // 邮件中的加密面试官id
      pageParam.setInterviewerIdSecretStr(getPageParamInterviewerIdSecret(params));
      // 任务ids
      pageParam.setIntvTaskIds(getPageParamTaskIds(params));
    }
    return pageParam;
  }

  /**
   * 面试id，界面传递参数
   */
  private Long getPageParamArgIntvId(Map<String,Object> params){
    // A missing argintvid gives 0.
    Long argIntvId = 0L;
    if (params.get("argintvid") != null){
      argIntvId = Long.valueOf(params.get("argintvid").toString());
    }
    return argIntvId;
  }

  /**
   * 任务ids，界面传递参数（逗号分隔）
   */
  private List<Long> getPageParamTaskIds(Map<String,Object> params){
    List<Long> taskIds = new ArrayList<>();
    // Example: "11,12" gives [11, 12]; an empty piece such as in "11,,12", or any non-number,
    // makes Long.parseLong throw.
    if (params.get("taskids") != null && !"".equals(params.get("taskids"))){
      String[] taskIdStrs = params.get("taskids").toString().split(",");
      for (int i = 0; i < taskIdStrs.length; i++) {
        taskIds.add(Long.parseLong(taskIdStrs[i]));
      }
    }
    return taskIds;
  }

  /**
   * 邮件中请求人加密参数
   */
  private String getPageParamInterviewerIdSecret(Map<String,Object> params){
    // An absent param gives an empty string rather than null, so checkRequestUser can call equals
    // on it.
    String interviewerIdSecretStr = "";
    // 存在请求参数时取值
    if (params.get("interviewerIdSecretStr") != null){
      interviewerIdSecretStr  = params.get("interviewerIdSecretStr").toString();
    }
    return interviewerIdSecretStr;
  }

  /**
   * 遍历给定的组集合，向分组面板中动态添加子页面，每个子页面以面板key加序号作为标识
   * @param intvGroups
   */
  private void setGroupFlexShowForm(List<GroupEntity> intvGroups){
    Container flexPanel = this.getControl("flexgroup");
    for (int i = 0; i < intvGroups.size(); i++) {
      GroupEntity groupObj = intvGroups.get(i);
      // Each child key is the panel key plus the index, e.g. index 2 appends "2"; FormShowUtils
      // hands the group and its index to the child form.
      FormShowParameter showParameter = FormShowUtils.setFlexFormShowInteRverAnswer(flexPanel, flexPanel.getKey().concat(String.valueOf(i)), "tsirm_interveranswergroup", i,groupObj);
      this.getView().showForm(showParameter);
    }
  }
}

/*
 * Drives the toolbar operations on applicant files through the form plugin's events. A button
 * without its own operation invokes the operation's right key. Before it runs, each selected
 * file's status is checked against the statuses that operation allows, and a full pass lets the
 * after-event open the operation's modal form with a close callback keyed by the same right key.
 * When that form returns data, elimination and stage change write it onto every file it was opened
 * for, and then the page refreshes. A partial failure instead caches the passing ids and asks for
 * confirmation, which AppFileOpHelper answers by rerunning the operation on those ids.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.enums.AppFileFlowLockStatusEnum;
import kd.tsc.tsirm.common.enums.AppFileOperateEnum;
import kd.tsc.tsirm.common.enums.AppFileStatusEnum;

/**
 * 应聘档案的工具栏操作：校验所选候选人的状态，打开操作的页面，页面返回后把结果写回候选人并提示
 */
public final class AppFileOperateService {

    /**
     * 操作参数：本次执行的候选人 id（JSON 数组）
     */
    public static final String OPTION_APP_FILE_IDS = "appfileids";

    /**
     * 页面缓存：部分不能执行时，能执行的候选人 id
     */
    public static final String CACHE_VALID_IDS = "validappfileids_";

    /**
     * Resource project passed to every ResManager.loadKDString call in this class.
     */
    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * Prefix for the close-callback id of the failure result form, which keeps that id distinct
     * from the bare right key used as the callback id of operation forms.
     */
    private static final String RESULT_PREFIX = "result_";

    /**
     * One shared instance; its only instance state is the appfile helper below.
     */
    private static final AppFileOperateService INSTANCE = new AppFileOperateService();

    /**
     * Loads and saves tsirm_appfile rows for every path here that reads files by id.
     */
    private final HRBaseServiceHelper appFileHelper = new HRBaseServiceHelper("tsirm_appfile");

    private AppFileOperateService() {
    }

    public static AppFileOperateService getInstance() {
        return INSTANCE;
    }

    /**
     * 没有绑定操作的工具栏按钮执行它的权限校验操作
     */
    public void handleItemClick(AbstractFormPlugin plugin, ItemClickEvent evt) {
        AppFileOperateEnum op = AppFileOperateEnum.getByItemKey(evt.getItemKey());
        // A click that already carries an operation key is left to that operation, so only unbound
        // buttons are routed to the right key; the invoked operation then passes through
        // handleOperateBefore.
        if (op != null && HRStringUtils.isEmpty(evt.getOperationKey())) {
            plugin.getView().invokeOperation(op.getOpRightKey());
        }
    }

    /**
     * 操作前校验候选人：状态不允许的不执行（全部不允许时列出原因，部分不允许时确认是否处理其余）；
     * 恢复只对已淘汰的候选人；解锁只对本人锁定的候选人
     */
    public void handleOperateBefore(AbstractFormPlugin plugin, BeforeDoOperationEventArgs evt) {
        FormOperate operate = (FormOperate) evt.getSource();
        String operateKey = operate.getOperateKey();
        // Dispatches on the operate key: a key known to AppFileOperateEnum goes to the status
        // check, recoveryvalidate and unlock get their own checks, and other keys pass untouched.
        AppFileOperateEnum op = AppFileOperateEnum.getByOpRightKey(operateKey);
        if (op != null) {
            checkFileStatus(plugin, evt, operate, op);
        } else if ("recoveryvalidate".equals(operateKey)) {
            // Any selected file whose filestatus is not OUT blocks the whole recovery, and only
            // the first such file is named in the tip; for example, with three files of which two
            // are not out, the tip names the first of those two.
            List<DynamicObject> notOut = files(plugin, operate).stream()
                    .filter(file -> !AppFileStatusEnum.OUT.getValue().equals(file.getString("filestatus")))
                    .collect(Collectors.toList());
            if (!notOut.isEmpty()) {
                cancel(plugin, evt, statusError(notOut.get(0), ResManager.loadKDString("恢复", "AppFileOperateService_0", PROJECT)));
            }
        } else if ("unlock".equals(operateKey)) {
            // One lock lookup per file; a file whose employee has no lock, or has a lock held by
            // another user, is not BLUE_LOCK and cancels the unlock.
            boolean allMine = files(plugin, operate).stream().allMatch(file -> IAppFileFlowLockDomainService
                    .getInstance().getFlowLockStatusByAppFile(file) == AppFileFlowLockStatusEnum.BLUE_LOCK);
            if (!allMine) {
                cancel(plugin, evt, ResManager.loadKDString("只能解锁本人锁定的候选人。", "AppFileOperateService_1", PROJECT));
            }
        }
    }

    /**
     * 操作成功后：权限校验操作打开操作页面；解锁（非校验）删除流程锁；恢复把候选人恢复为在招
     */
    public void handleOperateAfter(AbstractFormPlugin plugin, AfterDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        // A missing or failed result stops here, so no form opens and nothing is written.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = operate.getOperateKey();
        AppFileOperateEnum op = AppFileOperateEnum.getByOpRightKey(operateKey);
        if (op != null) {
            // Reached only after checkFileStatus let the operation through, so every id here
            // passed the status check; on a confirmed rerun they are the cached ids.
            showOperateForm(plugin, op, ids(plugin, operate));
        } else if ("unlock".equals(operateKey)
                && "false".equals(operate.getOption().getVariableValue("onlyvalidate", "false"))) {
            // The onlyvalidate option defaults to false, so locks are removed unless the caller
            // asked only for validation; the delete matches by employee and so clears every lock
            // row of those employees.
            List<Long> employeeIds = files(plugin, operate).stream().map(file -> file.getLong("employee.id"))
                    .collect(Collectors.toList());
            new HRBaseServiceHelper("tsirm_appfileflowlock").deleteByFilter(new QFilter("employee", "in", employeeIds).toArray());
            plugin.getView().showSuccessNotification(ResManager.loadKDString("解锁成功。", "AppFileOperateService_2", PROJECT));
        } else if ("recover".equals(operateKey)) {
            // Sets each file back to IN_PROCESS; update also stamps modifytime and saves all the
            // files in one call.
            update(files(plugin, operate), file -> file.set("filestatus", AppFileStatusEnum.IN_PROCESS.getValue()));
            plugin.getView().showSuccessNotification(ResManager.loadKDString("恢复成功。", "AppFileOperateService_3", PROJECT));
        }
    }

    /**
     * 操作页面关闭后：淘汰与变更阶段把页面的数据写回其候选人，其余页面关闭后刷新
     */
    public void handleOperateCloseCallBack(AbstractFormPlugin plugin, ClosedCallBackEvent event) {
        AppFileOperateEnum op = AppFileOperateEnum.getByOpRightKey(event.getActionId());
        // Without return data nothing is written and the page is not refreshed.
        if (op == null || event.getReturnData() == null) {
            return;
        }
        IFormView dialog = (IFormView) event.getSource();
        @SuppressWarnings("unchecked")
        List<Long> appFileIds = (List<Long>) dialog.getFormShowParameter().getCustomParam("appFileIdList");
        DynamicObject[] files = appFileHelper.load("", new QFilter("id", "in", appFileIds).toArray());
        if (op == AppFileOperateEnum.ELIMINATE) {
            // For elimination, the returned object supplies the eliminationreason that is copied
            // onto every file along with the OUT status.
            DynamicObject data = (DynamicObject) event.getReturnData();
            update(Arrays.asList(files), file -> {
                file.set("filestatus", AppFileStatusEnum.OUT.getValue());
                file.set("eliminationreason", data.get("eliminationreason"));
            });
        } else if (op == AppFileOperateEnum.CHANGESTAGE) {
            DynamicObject data = (DynamicObject) event.getReturnData();
            // The returned stage, status and reason are id strings; reference turns each into a
            // loaded base-data object, and an empty id becomes null, which clears that field on
            // the files.
            DynamicObject stage = reference("tsrbd_recrustg", data.getString("recruitmentstage"));
            DynamicObject status = reference("tsrbd_recrustat", data.getString("recruitmentstatus"));
            DynamicObject reason = reference("tsrbd_reason", data.getString("reason"));
            update(Arrays.asList(files), file -> {
                file.set("recrustg", stage);
                file.set("recrustatus", status);
                file.set("statusreason", reason);
            });
        }
        // Other operations still refresh below but show no notification.
        if (op == AppFileOperateEnum.ELIMINATE || op == AppFileOperateEnum.CHANGESTAGE) {
            plugin.getView().showSuccessNotification(String.format(Locale.ROOT,
                    ResManager.loadKDString("“%s”成功。", "AppFileOperateService_4", PROJECT), op.getName()));
        }
        plugin.getView().invokeOperation("refresh");
    }

    /**
     * Cancels the operation whenever any file fails. For example, five files with two disallowed
     * statuses give three valid ids and a confirm naming 2 and 3. If none pass, a modal result
     * form lists one error per failed file instead.
     */
    private void checkFileStatus(AbstractFormPlugin plugin, BeforeDoOperationEventArgs evt, FormOperate operate,
                                 AppFileOperateEnum op) {
        List<DynamicObject> files = files(plugin, operate);
        // An empty selection, or ids whose rows no longer load, gives no files.
        if (files.isEmpty()) {
            cancel(plugin, evt, ResManager.loadKDString("请选择要执行的数据。", "AppFileOperateService_5", PROJECT));
            return;
        }
        // A file fails when its filestatus is not among the statuses the operation allows.
        List<DynamicObject> invalid = files.stream()
                .filter(file -> !op.getFileStatuses().contains(file.getString("filestatus"))).collect(Collectors.toList());
        if (invalid.isEmpty()) {
            return;
        }
        // Cancelled in both remaining branches, so a partial pass never runs the operation on the
        // full selection.
        evt.setCancel(true);
        List<Long> validIds = files.stream().filter(file -> !invalid.contains(file)).map(file -> file.getLong("id"))
                .collect(Collectors.toList());
        List<String> errors = invalid.stream().map(file -> statusError(file, op.getName())).collect(Collectors.toList());
        // All files failed: the result form gets every error and an empty success list.
        if (validIds.isEmpty()) {
            FormShowParameter result = new FormShowParameter();
            result.setFormId("tsirm_appfileopresult");
            result.getOpenStyle().setShowType(ShowType.Modal);
            result.setCustomParam("title", String.format(Locale.ROOT, ResManager.loadKDString("“%s”执行失败",
                    "AppFileOperateService_6", PROJECT), op.getName()));
            result.setCustomParam("errorMsg", errors);
            result.setCustomParam("hasMore", Boolean.FALSE);
            result.setCustomParam("successPkIds", validIds);
            result.setCloseCallBack(new CloseCallBack(plugin, RESULT_PREFIX + op.getOpRightKey()));
            plugin.getView().showForm(result);
            return;
        }
        // The passing ids are cached as a JSON array under the operation's key before the confirm
        // opens, because the Yes handler in AppFileOpHelper reads them back from the page cache.
        plugin.getPageCache().put(CACHE_VALID_IDS + op.getOpRightKey(), JSON.toJSONString(validIds));
        String message = String.format(Locale.ROOT, ResManager.loadKDString("%s名候选人当前状态不能执行“%s”，是否继续处理其余%s名候选人？",
                "AppFileOperateService_7", PROJECT), invalid.size(), op.getName(), validIds.size());
        // The listener's callback id is the bare right key, which AppFileOpHelper maps back to the
        // operation.
        plugin.getView().showConfirm(message, MessageBoxOptions.YesNo,
                new ConfirmCallBackListener(op.getOpRightKey(), plugin));
    }

    private void showOperateForm(AbstractFormPlugin plugin, AppFileOperateEnum op, List<Long> appFileIds) {
        // Opens the operation's form as a new modal record with every id as appFileIdList and the
        // first as appFileId, so the list must not be empty; chanrgrange is passed on from the
        // current page.
        FormShowParameter parameter = new BillShowParameter();
        parameter.setFormId(op.getFormId());
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("appFileIdList", appFileIds);
        parameter.setCustomParam("appFileId", appFileIds.get(0));
        parameter.setCustomParam("chanrgrange", plugin.getView().getFormShowParameter().getCustomParam("chanrgrange"));
        // The callback id equals the right key so that handleOperateCloseCallBack can map the
        // closed form back to its operation.
        parameter.setCloseCallBack(new CloseCallBack(plugin, op.getOpRightKey()));
        plugin.getView().showForm(parameter);
    }

    /**
     * 本次执行的候选人：操作参数给出的，否则为列表的所选行或页面的档案
     */
    private List<Long> ids(AbstractFormPlugin plugin, FormOperate operate) {
        // An explicit id list in the operation option takes precedence, which is how a confirmed
        // rerun is limited to the passing ids.
        String given = operate.getOption().getVariableValue(OPTION_APP_FILE_IDS);
        if (HRStringUtils.isNotEmpty(given)) {
            return JSON.parseArray(given, Long.class);
        }
        IFormView view = plugin.getView();
        if (view instanceof IListView) {
            List<Long> ids = new ArrayList<>();
            for (ListSelectedRow row : ((IListView) view).getSelectedRows()) {
                // One id per selected row, taken from its primary key as a Long.
                ids.add((Long) row.getPrimaryKeyValue());
            }
            return ids;
        }
        // On a single-file form, the current record's id is the only one.
        return Collections.singletonList(view.getModel().getDataEntity().getLong("id"));
    }

    private List<DynamicObject> files(AbstractFormPlugin plugin, FormOperate operate) {
        // Every check and write in this class reloads the files through here, so each event sees
        // the stored state.
        return Arrays.asList(appFileHelper.load("", new QFilter("id", "in", ids(plugin, operate)).toArray()));
    }

    private DynamicObject reference(String entity, String id) {
        // A blank id gives null; a non-numeric one fails in Long.parseLong.
        return HRStringUtils.isEmpty(id) ? null : new HRBaseServiceHelper(entity).loadOne(Long.parseLong(id));
    }

    private void update(List<DynamicObject> files, java.util.function.Consumer<DynamicObject> change) {
        // andThen runs the caller's change first and then stamps modifytime on the same row; all
        // rows are saved in one batch afterwards.
        files.forEach(change.andThen(file -> file.set("modifytime", new Date())));
        appFileHelper.save(files.toArray(new DynamicObject[0]));
    }

    private static String statusError(DynamicObject file, String opName) {
        // Fills the tip's three placeholders with the file's name, its status text and the
        // operation name.
        return String.format(Locale.ROOT, AppFileResManagerHelper.getFileStatusErrorTip(), file.getString("name"),
                AppFileHelper.getFileStatusDesc(file), opName);
    }

    private static void cancel(AbstractFormPlugin plugin, BeforeDoOperationEventArgs evt, String message) {
        evt.setCancel(true);
        plugin.getView().showTipNotification(message);
    }
}

/*
 * Supports the resume-filter recommendation form. It finds the files to recommend, either from the
 * embedded selected-candidate page or from the form's own parameter, and builds the parameter that
 * opens that page. It reads the chosen filter handlers and splits the files by flow lock before
 * recommending. After saving, it notifies each handler once about all the candidates recommended
 * to them, then closes the form.
 */
package kd.tsc.tsirm.business.domain.resumefilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.application.service.ISendMsgFormService;
import kd.tsc.tsirm.business.domain.appfile.service.IAppFileFlowLockDomainService;
import kd.tsc.tsirm.business.domain.resumefilter.service.SelectedAppFileService;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewGnerateMailEntity;
import kd.tsc.tsirm.common.enums.AppFileFlowLockStatusEnum;
import kd.tsc.tsirm.common.utils.ContextUrlUtil;

/**
 * 简历筛选推荐：待推荐的候选人、筛选人、流程锁校验与发给筛选人的推荐通知
 */
public final class ResumefilterBusinessHelper {

    private static final String SELECTED_APP_FILE_PAGE = "tsirm_selectedappfile";

    private ResumefilterBusinessHelper() {
    }

    /**
     * 待推荐的档案：页面缓存中已选候选人页面的选择；该页面未打开时为打开参数 appfileids（JSON 数组）
     */
    public static List<Long> getAppFileIds(IFormView view) {
        // The cache entry under the selected-page form id holds the embedded page's id. Once that
        // page is open, its cache, not this form's, holds the live selection.
        String pageId = view.getPageCache().get(SELECTED_APP_FILE_PAGE);
        IFormView selectedView = pageId == null ? null : view.getView(pageId);
        if (selectedView != null) {
            return SelectedAppFileService.getInstance().getSelectedAppFileIds(selectedView);
        }
        String appFileIds = (String) view.getFormShowParameter().getCustomParam("appfileids");
        // A blank or missing parameter gives an empty, modifiable list.
        return HRStringUtils.isEmpty(appFileIds) ? new ArrayList<>() : SerializationUtils.fromJsonStringToList(appFileIds, Long.class);
    }

    /**
     * 嵌在容器 flexpanelapselect 中、列出这些档案的已选候选人页面
     */
    public static FormShowParameter getSelectedAppFileShowParameter(List<Long> appFileIds) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(SELECTED_APP_FILE_PAGE);
        parameter.setShowTitle(false);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("flexpanelapselect");
        // SelectedAppFileService.initAppFileInfo reads this parameter only the first time, before
        // its own cache is set.
        parameter.setCustomParam("appFileIds", SerializationUtils.toJsonString(appFileIds));
        return parameter;
    }

    /**
     * 筛选人（presentee）的用户 id
     */
    public static List<Long> getPresenteeIds(IFormView view) {
        // Each presentee row holds the user in fbasedataid, and the ids keep row order.
        return view.getModel().getDataEntity().getDynamicObjectCollection("presentee").stream()
                .map(row -> row.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
    }

    /**
     * 流程锁校验，他人锁定（灰锁）的档案不能推荐：都未锁定为 (true, null)；全部锁定为 (false, 提示)；
     * 部分锁定为 (true, 结果页面)，页面列出锁定的候选人，“下一步”带回其余档案（successPkIds）
     */
    public static Pair<Boolean, Object> checkAppfileLocked(List<Long> appFileIds) {
        DynamicObject[] appFiles = new HRBaseServiceHelper("tsirm_appfile").loadDynamicObjectArray(
                new QFilter("id", "in", appFileIds).toArray());
        Map<Long, AppFileFlowLockStatusEnum> lockStatuses = IAppFileFlowLockDomainService.getInstance()
                .getFlowLockStatusByAppFiles(Arrays.asList(appFiles));
        List<String> lockedNames = new ArrayList<>();
        JSONArray unlockedIds = new JSONArray();
        for (DynamicObject appFile : appFiles) {
            // Only GRAY_LOCK blocks a file. Any other status, or a file missing from the map,
            // counts as unlocked.
            if (lockStatuses.get(appFile.getLong("id")) == AppFileFlowLockStatusEnum.GRAY_LOCK) {
                lockedNames.add(appFile.getString("stdrsm.name"));
            } else {
                unlockedIds.add(appFile.getLong("id"));
            }
        }
        if (lockedNames.isEmpty()) {
            return Pair.of(Boolean.TRUE, null);
        }
        // Locked candidate names are joined with 、 into one message.
        String message = String.format(Locale.ROOT, ResManager.loadKDString("“%s”已锁定，无法推荐。",
                "ResumefilterBusinessHelper_0", "tsc-tsirm-business"), String.join("、", lockedNames));
        if (unlockedIds.isEmpty()) {
            return Pair.of(Boolean.FALSE, message);
        }
        // Example: files A (locked), B and C give (true, this page), with a title naming A and
        // successPkIds [B, C].
        FormShowParameter tip = new FormShowParameter();
        tip.setFormId("tsirm_operationresult");
        tip.getOpenStyle().setShowType(ShowType.Modal);
        tip.setCustomParam("title", message);
        tip.setCustomParam("successPkIds", unlockedIds);
        return Pair.of(Boolean.TRUE, tip);
    }

    /**
     * 按消息面板的内容通知各推荐的筛选人（[变量] 换为其 name、email、phone、推荐给他的候选人 candidatename
     * 与推荐结果的链接 inre_rfnt_resl），然后关闭页面
     */
    public static void sendMsgAndClosePage(IFormView view, DynamicObject[] filterRecommends, List<Long> appFileIds) {
        // Keyed by handler id in first-seen order, so each handler gets one message however many
        // recommendations name them.
        Map<Long, Map<String, String>> receivers = new LinkedHashMap<>();
        for (DynamicObject recommend : filterRecommends) {
            DynamicObject user = recommend.getDynamicObject("filterhandlepeople");
            Map<String, String> receiver = receivers.computeIfAbsent(user.getLong("id"), id -> {
                Map<String, String> values = new HashMap<>(8);
                values.put("name", user.getString("name"));
                values.put("email", user.getString("email"));
                values.put("phone", user.getString("phone"));
                // The same recommendation-list link is built for every handler from the context
                // URL.
                values.put("inre_rfnt_resl", ContextUrlUtil.getContextUrl()
                        + "/index.html?billFormId=tsirm_recommendself&type=list&source=email");
                return values;
            });
            // The first name is stored as it is and later ones are appended with 、, so X then Y
            // gives X、Y.
            receiver.merge("candidatename", recommend.getString("appfile.stdrsm.name"), (names, name) -> names + "、" + name);
        }
        // Sends over the channels chosen in msgchannel, with one value map per handler. The last
        // argument is the target key with 1 appended as text.
        ISendMsgFormService.getInstance().sendMsgNew(view, view.getModel().getDataEntity().getDynamicObjectCollection("msgchannel"),
                new ArrayList<>(receivers.values()), InterviewGnerateMailEntity.APPFILE_PAGEPARAMENTITY.getTargetKey() + 1);
        // The form closes only after sendMsgNew returns.
        view.close();
    }
}

/*
 * Single shared helper that interview pages use to fill custom controls and header fields. It
 * builds envelopes (code 200, success, eventName "openView", timestamp, data) that controls
 * receive through setData, one for interview questions and one for resume highlights, concerns and
 * their labels. Regenerating questions reads the application file's stored question history, asks
 * InterviewAiService for new questions, shows both and saves the new ones on the file; a history
 * over ten entries first asks for confirmation. dealCustomEvent and showPosition read ids from the
 * page cache that setHeadValue and the host page put there.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.InterviewAiService;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class InterviewerService {

    private InterviewerService() {
    }

    private static final InterviewerService INTERVIEWER_SERVICE = new InterviewerService();

    public static InterviewerService getInstance() {
        return INTERVIEWER_SERVICE;
    }

    /**
     * 为打开的页面设置问题
     *
     * @param view     view
     * @param customKey key
     * @param question  question
     * @param type      type
     */
    public void setInterviewerQuestionForOpenView(IFormView view, String customKey, String question, String type) {
        // A missing control means nothing happens.
        CustomControl control = view.getControl(customKey);
        if (null == control) {
            return;
        }
        // In "view" mode the control is hidden only when there are no stored questions to show;
        // other types leave visibility as it is.
        if ("view".equals(type) && HRStringUtils.isEmpty(question)) {
            view.setVisible(false, customKey);
        }
        // Only the history slot is filled: the envelope gets "historyQuestion" parsed from JSON
        // and a null "newQuestion", or no result at all when the question text is empty.
        control.setData(buildEventData(question, null, type));
    }

    /**
     * 重新生成面试题
     *
     * @param customKey        customKey
     * @param appFileId        appFileId
     * @param interviewerTheme interviewerTheme
     */
    public void setInterviewQuestionForAgain(IFormPlugin iFormPlugin, IFormView view, String customKey,
                                             Long appFileId, String interviewerTheme) {
        // Both the file and the control must exist; otherwise it returns without calling the AI
        // service.
        DynamicObject appFile = AppFileHelper.queryOne(appFileId);
        if (null == appFile) {
            return;
        }
        CustomControl customControl = view.getControl(customKey);
        if (null == customControl) {
            return;
        }

        // Read only if the entity type has the field; the stored value is a JSON array of question
        // strings.
        String historyQuestion = appFile.containsProperty("interviewerquestion_tag") ?
                appFile.getString("interviewerquestion_tag") : null;
        if (HRStringUtils.isNotEmpty(historyQuestion)) {
            List<String> questionList = SerializationUtils.fromJsonString(historyQuestion, ArrayList.class);
            // Eleven or more stored questions stop here with an OK/Cancel prompt whose answer goes
            // to the given plugin under callback id "newQuestion"; ten or fewer, or none, generate
            // at once.
            if (questionList != null && questionList.size() > 10) {
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("newQuestion", iFormPlugin);
                view.showConfirm("继续生成更多问题将覆盖历史文本，确定继续生成？", MessageBoxOptions.OKCancel, confirmCallBackListener);
                return;
            }
        }

        String newQuestion = InterviewAiService.getInstance().getAiQuestion(appFile, interviewerTheme);
        // The control shows the history as it was before this generation, next to the new
        // questions, in "edit" mode; only then is the new set written to the file.
        customControl.setData(buildEventData(historyQuestion, newQuestion, "edit"));

        AppFileHelper.updateInterviewerQuestion(appFile, newQuestion);
    }

    /**
     * 查看简历关注和亮点
     *
     * @param view                 view
     * @param customKey            customKey
     * @param concern              concern
     * @param concernLabelCollection concernLabelCollection
     * @param light                light
     * @param lightLabelCollection   lightLabelCollection
     */
    public void showResumeConcernAndLight(IFormView view, String customKey, String concern,
                                          DynamicObjectCollection concernLabelCollection, String light, DynamicObjectCollection lightLabelCollection) {
        CustomControl customControl = view.getControl(customKey);
        if (null == customControl) {
            return;
        }
        customControl.setData(buildLightAndConcernData(view, concern, concernLabelCollection, light, lightLabelCollection));
    }

    /**
     * 处理自定义事件
     *
     * @param customKey  customKey
     * @param map        map
     */
    public void dealCustomEvent(IFormPlugin iFormPlugin, IFormView view, String customKey, Map<String, String> map) {

        // Needs a non-blank "type" in the event map and an "appFileId" in the page cache, which
        // must be numeric text for parseLong.
        String type = map.get("type");
        if (HRStringUtils.isBlank(type)) {
            return;
        }
        String appFileIdStr = view.getPageCache().get("appFileId");
        if (HRStringUtils.isBlank(appFileIdStr)) {
            return;
        }
        Long appFileId = Long.parseLong(appFileIdStr);
        String interviewTheme = view.getPageCache().get("interviewTheme");
        switch (type) {
            // Only "new" acts, and only for a non-zero id; the cached "interviewTheme" may be
            // null.
            case "new":
                if (appFileId != 0) {
                    setInterviewQuestionForAgain(iFormPlugin, view, customKey, appFileId, interviewTheme);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 展示职位信息
     *
     * @param evt          点击事件
     * @param fromViewStr  sourcePageId
     */
    public void showPosition(IFormView view, EventObject evt, String fromViewStr) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Only clicks on "applypositionflex" open anything, and only with a cached position id
        // that still resolves to a record.
        if (StringUtils.equals("applypositionflex", key)) {
            String positionIdStr = view.getPageCache().get("applyposition");
            if (HRStringUtils.isBlank(positionIdStr)) {
                return;
            }
            DynamicObject position = PositionHelper.queryOne(Long.parseLong(positionIdStr));
            if (null != position) {
                // A blank cached task id leaves taskId at 0.
                String taskIdStr = view.getPageCache().get("intvTaskId");
                long taskId = 0;
                if (!HRStringUtils.isBlank(taskIdStr)) {
                    taskId = Long.parseLong(taskIdStr);
                }
                // 打开职位页面
                AppFileHelper.showPositionViewForInterView(position.getLong("id"), view, fromViewStr, taskId);
            }
        }
    }

    /**
     * 设置对象信息
     *
     * @param appFile            appFile
     */
    public void setHeadValue(IFormView view, DynamicObject appFile) {
        view.getModel().setValue("fullname", appFile.getString("name"));
        // The position id goes into the page cache and its name into the field, so showPosition
        // can query the position later.
        DynamicObject position = appFile.getDynamicObject("position");
        if (Objects.nonNull(position)) {
            view.getPageCache().put("applyposition", position.getString("id"));
            view.getModel().setValue("applyposition", position.getString("name"));
        }

        //投递渠道和照片
        DynamicObject resume = appFile.getDynamicObject("appres");
        // The resume is loaded again through the "tsirm_rsm" helper to reach its delivery channel
        // name; a blank photo path uses the default picture.
        if (null != resume) {
            long resumeId = resume.getLong("id");
            HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_rsm");
            DynamicObject rsm = helper.loadSingle(resumeId);
            view.getModel().setValue("dlychannel", rsm.getString("delivery.recruchnlnm.name"));

            String photoUrl = resume.getString("photo");
            Image photo = view.getControl("photo");
            if (ObjectUtils.isNotEmpty(photoUrl)) {
                photo.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl));
            } else {
                photo.setUrl("/images/pc/emotion/default_person_82_82.png");
            }
        }
    }

    /**
     * 设置简历关注和亮点变量
     */
    private Map<String, Object> buildLightAndConcernData(IFormView view, String concern,
                                                       DynamicObjectCollection concernLabelCollection, String light, DynamicObjectCollection lightLabelCollection) {
        // Light and concern text are added only when not empty; each label list is added only for
        // a non-empty collection, and rows without fbasedataid are skipped, so a list may still be
        // empty.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        result.put("code", 200);
        result.put("success", true);
        result.put("eventName", "openView");
        result.put("times", System.currentTimeMillis());
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(2);
        Map<String, Object> resultMap = new HashMap<>(2);
        if (HRStringUtils.isNotEmpty(light)) {
            resultMap.put("light", light);
        }
        if (HRStringUtils.isNotEmpty(concern)) {
            resultMap.put("concern", concern);
        }

        List<String> lightLabelList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(lightLabelCollection)) {
            lightLabelCollection.forEach(lightLabel -> {
                DynamicObject label = lightLabel.getDynamicObject("fbasedataid");
                if (null == label) {
                    return;
                }
                lightLabelList.add(label.getString("name"));
            });
            resultMap.put("lightLabel", lightLabelList);
        }

        List<String> concernLabelList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(concernLabelCollection)) {
            concernLabelCollection.forEach(concernLabel -> {
                DynamicObject label = concernLabel.getDynamicObject("fbasedataid");
                if (null == label) {
                    return;
                }
                concernLabelList.add(label.getString("name"));
            });
            resultMap.put("concernLabel", concernLabelList);
        }
        //页面id
        String assessPageId = view.getPageCache().get("tsirm_assessmentinhir");
        String appresPageId = view.getPageCache().get("tsirm_srrsm_layout");
        String pageId = view.getPageId();
        // Always three entries in fixed order: assessment page, resume layout page, this page; ids
        // missing from the cache appear as null.
        resultMap.put("pageId", Lists.newArrayList(assessPageId, appresPageId, pageId));
        dataMap.put("result", resultMap);
        result.put("data", dataMap);
        return result;
    }

    /**
     * 设置自定义属性变量
     */
    private Map<String, Object> buildEventData(String historyQuestion, String newQuestion, String type) {
        // "result" exists only when either question text is non-empty; history is parsed from
        // JSON, and "newQuestion" is put even when null. "type" is always set.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(8);
        result.put("code", 200);
        result.put("success", true);
        result.put("eventName", "openView");
        result.put("times", System.currentTimeMillis());
        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(2);

        if (HRStringUtils.isNotEmpty(historyQuestion) || HRStringUtils.isNotEmpty(newQuestion)) {
            Map<String, Object> question = new HashMap<>(2);
            if (HRStringUtils.isNotEmpty(historyQuestion)) {
                List<String> questionList = SerializationUtils.fromJsonString(historyQuestion, ArrayList.class);
                question.put("historyQuestion", questionList);
            }
            question.put("newQuestion", newQuestion);
            dataMap.put("result", question);
        }
        dataMap.put("type", type);
        result.put("data", dataMap);

        return result;
    }


}

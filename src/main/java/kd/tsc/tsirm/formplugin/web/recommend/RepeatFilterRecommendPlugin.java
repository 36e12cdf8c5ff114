/*
 * Confirmation dialog listing candidates already recommended to the same interviewer, letting the
 * user deselect those not to recommend again. beforeBindData decodes the repeatRecommendList JSON
 * id list and loads matching resume-filter tasks into entryentity rows, afterBindData preselects
 * every row, and the OK click returns the ids left unselected plus the unchanged successPkIds
 * string to the parent before closing. Each row keeps its task id in resscrtaskid, which is how
 * grid selections are mapped back to ids.
 */
package kd.tsc.tsirm.formplugin.web.recommend;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.tsc.tsirm.business.domain.recommend.ResumeFilterHelper;
import kd.tsc.tsirm.common.constants.recommend.ResumeFilterConstants;

public final class RepeatFilterRecommendPlugin extends HRDynamicListBasePlugin {

    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The OK button needs this explicit listener for click below to receive its events.
        Button button = this.getControl("btnok");
        button.addClickListener(this);
    }

    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter repeatFilterForm = this.getView().getFormShowParameter();
        String repeatRecommendListStr = (String) repeatFilterForm.getCustomParam("repeatRecommendList");
        // Without a repeatRecommendList param the grid stays empty and no query is made.
        if (HRStringUtils.isEmpty(repeatRecommendListStr)) {
            return;
        }
        List<Long> repeatRecommendList = SerializationUtils.fromJsonStringToList(repeatRecommendListStr, Long.class);
        this.initEntryEntity(repeatRecommendList);
    }

    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        EntryGrid entryGrid = this.getControl("entryentity");
        DynamicObjectCollection entries = this.getModel().getEntryEntity("entryentity");
        // Builds indices 0..n-1 so every row starts selected, e.g. three rows give {0,1,2}; the
        // user then clears rows that should not be repeated.
        int[] indices = new int[entries.size()];
        for (int i = 0; i < entries.size(); ++i) {
            indices[i] = i;
        }
        entryGrid.selectRows(indices, 1);

    }

    /**
     * 初始化分录
     *
     * @param repeatRecommendList
     */
    private void initEntryEntity(List<Long> repeatRecommendList) {
        // Only the listed fields are loaded, including dtfilterrecommendtime reached through the
        // resscr path.
        DynamicObject[] resumeFilterTasks = ResumeFilterHelper.queryResumeFilterTasks(
                repeatRecommendList,
                new String[]{
                        "appfile",
                        "recruitmentposition",
                        "filterhandlepeople",
                        "filterfeedbackconclusion",
                        "resscr.dtfilterrecommendtime"
                });
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        //设置值
        model.beginInit();
        // Fields are declared in the same order as the values in each addRow below, and the two
        // must stay aligned.
        TableValueSetter setter = new TableValueSetter(new String[0]);
        setter.addField("txtcandidate", new Object[0]);
        setter.addField("txt_positionname", new Object[0]);
        setter.addField("txt_presenteename", new Object[0]);
        setter.addField("dtfilterrecommendtime", new Object[0]);
        setter.addField("filterfeedbackconclusion", new Object[0]);
        setter.addField("resscrtaskid", new Object[0]);
        for (DynamicObject resumeFilterTask : resumeFilterTasks) {
            String conclusion = resumeFilterTask.getString("filterfeedbackconclusion");
            // getString is called directly on appfile, recruitmentposition and filterhandlepeople,
            // so each task must have all three set.
            setter.addRow(new Object[]{
                    resumeFilterTask.getDynamicObject("appfile").getString("name"),
                    resumeFilterTask.getDynamicObject("recruitmentposition").getString("name"),
                    resumeFilterTask.getDynamicObject("filterhandlepeople").getString("name"),
                    HRInteDateTimeUtil.formatDate("tsirm_filterrecommendtpl", "dtfilterrecommendtime", resumeFilterTask.getDate("resscr.dtfilterrecommendtime")),
                    ResumeFilterConstants.ConclusionStatus.getEnum(conclusion).getStatusName().loadKDString(),
                    resumeFilterTask.getLong("id")
            });
        }
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    public void afterCreateNewData(EventObject evt) {
        // The prompt text is set when the form's data is created.
        Label label = this.getControl("lbl_repeatrecomnum");
        label.setText(ResManager.loadKDString("以下候选人已经推荐过给相同的面试官，确定重复推荐吗？",
                "RepeatFilterRecommendPlugin_0", "tsc-tsirm-formplugin", new Object[0]));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button button = (Button) evt.getSource();
        if ("btnok".equals(button.getKey())) {
            EntryGrid entryGrid = this.getControl("entryentity");
            // Selected grid indices are turned into their rows' resscrtaskid values, the ids the
            // user still wants to recommend.
            int[] selectRows = entryGrid.getSelectRows();
            List<Long> stillRecommendIdList = new ArrayList<>(selectRows.length);
            for (int i = 0; i < selectRows.length; ++i) {
                DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("entryentity", selectRows[i]);
                stillRecommendIdList.add(entryRowEntity.getLong("resscrtaskid"));
            }
            String repeatRecommendListStr = (String) this.getView().getFormShowParameter().getCustomParam("repeatRecommendList");
            String successPkIdsStr = (String) this.getView().getFormShowParameter().getCustomParam("successPkIds");
            List<Long> repeatRecommendList = SerializationUtils.fromJsonStringToList(repeatRecommendListStr, Long.class);
            //相减 得到的差集 才是真正不需要重复推荐的数量
            int notRepeatRecommendListSize = repeatRecommendList.size() - stillRecommendIdList.size();
            List<Long> notRepeatRecommendList = new ArrayList<>(notRepeatRecommendListSize);
            Map<String, Object> returnData = new HashMap<String, Object>(16);
            // Keeps ids from the original list that were deselected, e.g. [1,2,3] with [2]
            // selected yields [1,3]; contains compares Long values with equals.
            for (Long id : repeatRecommendList) {
                if (!stillRecommendIdList.contains(id)) {
                    notRepeatRecommendList.add(id);
                }
            }
            returnData.put("repeatRecommendList", notRepeatRecommendList);
            // successPkIds is returned as the original string without parsing.
            returnData.put("successPkIds", successPkIdsStr);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }

}

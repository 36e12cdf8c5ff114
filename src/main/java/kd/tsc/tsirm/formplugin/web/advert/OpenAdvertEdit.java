/*
 * Fills the read-only advert detail page that opens when a position is clicked in the advert list.
 * Before the form opens, it loads only the advert's full name and uses it as the window caption.
 * Before binding, it copies that name into the title field. After binding, it formats the labels
 * for head count, education, work experience, cities and recruiting organisations, and hides a
 * panel whose data is empty. setColorByAdvertStatus chooses every label's font colour from the
 * advertstatus field, and the model is then marked as unchanged.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tsirm.business.domain.intreco.service.IntrecoPageHelper;

/**
 * 点击招聘广告列表的职位进入招聘广告详情
 */
public final class OpenAdvertEdit extends HRDataBaseEdit {

    //标题在打开状态下的字体颜色
    private static final String TITLE_NAME_OPEN_COLOR = "#212121";
    // 招聘广告已关闭时的字体颜色
    private static final String COMMON_CLOSE_COLOR = "#999999";
    // 其他控件 - - 默认打开状态
    private static final String COMMON_OPEN_COLOR = "#666666";

    @Override
    public void preOpenForm(final PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The pk id of the show parameter is the advert id, and queryOne loads only its fullname
        // property.
        Long advertId = (Long) ((BaseShowParameter) args.getFormShowParameter()).getPkId();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_advertall");
        DynamicObject advert = serviceHelper.queryOne("fullname", advertId);
        args.getFormShowParameter().setCaption(advert.getString("fullname"));
    }

    @Override
    public void beforeBindData(final EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Runs before binding so title_name is bound with the advert name.
        this.renderHeadData();
    }

    @Override
    public void afterBindData(final EventObject eventObject) {
        super.afterBindData(eventObject);
        this.setRecruitNum();
        this.setEducation();
        this.setWorkExp();
        this.setWorkCity();
        this.setAdminorgsdpt();

        //设置广告是否置顶
        IntrecoPageHelper.isShowElement(this.getView(), "istop", new String[]{"title_istop"});
        //设置广告是否紧急
        IntrecoPageHelper.isShowElement(this.getView(), "isurgent", new String[]{"title_isurgent"});

        // Clears the changed flag raised by writing title_name in renderHeadData, so the displayed
        // advert is not treated as edited.
        this.getModel().setDataChanged(false);

        //给标题和更新时间设置颜色，招聘广告状态未关闭：打开，已关闭：关闭
        this.setColorByAdvertStatus("title_name", TITLE_NAME_OPEN_COLOR, COMMON_CLOSE_COLOR);
        // The title uses the darker open colour and the other texts use the lighter one, while
        // both use the same grey when the advert is closed.
        this.setColorByAdvertStatus("refreshtime", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);

    }


    /**
     * 设置招聘机构
     */
    private void setAdminorgsdpt() {
        // Each entry holds the organisation under fbasedataid, and entries with no organisation
        // are skipped.
        DynamicObjectCollection adminorgsdpt = (DynamicObjectCollection) this.getModel().getValue("adminorgsdpt");
        Set<String> orgSet = Sets.newHashSetWithExpectedSize(16);
        for (final DynamicObject org : adminorgsdpt) {
            DynamicObject dyn = org.getDynamicObject("fbasedataid");
            if (dyn == null) {
                continue;
            }
            String orgName = dyn.getString("name");
            // The set drops names that repeat.
            orgSet.add(orgName);
        }
        Label lbl_org = this.getView().getControl("lbl_org");
        // The label is still set after the panel is hidden; an empty set gives empty text.
        if (orgSet.size() == 0) {
            // 若没有招聘机构，则隐藏对应面板
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap999"});
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (final String org : orgSet) {
            stringBuilder.append(org).append(",");
        }
        // Strips the trailing comma, so "A,B," becomes "A,B".
        lbl_org.setText(HRStringUtils.substringBeforeLast(stringBuilder.toString(), ","));

        //按招聘广告是否已关闭设置字体颜色
        this.setColorByAdvertStatus("lbl_org", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
    }

    /**
     * 招聘广告状态影响前端字体色号设置，默认状态为打开状态
     */
    private void setColorByAdvertStatus(final String controlKey, final String openColor, final String closeColor) {
        // Only status D counts as closed. Null or any other status gets the open colour.
        String status = (String) this.getModel().getValue("advertstatus");
        if (HRStringUtils.equals(status, "D")) {
            HashMap<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(16);
            // The colour is sent in the control metadata under the key fc, which is applied to
            // controlKey.
            fieldMap.put("fc", closeColor);
            this.getView().updateControlMetadata(controlKey, fieldMap);
        } else {
            HashMap<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(16);
            fieldMap.put("fc", openColor);
            this.getView().updateControlMetadata(controlKey, fieldMap);
        }
    }

    /**
     * 渲染头及基本信息
     */
    private void renderHeadData() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Reads fullname from the data entity and writes it into the title_name field.
        String advName = dataEntity.getString("fullname");
        this.getModel().setValue("title_name", advName);

    }

    /**
     * 设置 学历要求
     */
    private void setEducation() {
        DynamicObject education = (DynamicObject) this.getModel().getValue("education");
        // If an education is set, its name is shown. Otherwise the panel is hidden only when
        // isedulimit is false, and with isedulimit true the label keeps its default text.
        if (education != null) {
            // 显示具体的学历要求
            Label lbl_education = this.getView().getControl("lbl_education");
            lbl_education.setText(education.getString("name"));
        } else {
            // 否则根据学历限制标识判断是否隐藏
            boolean isedulimit = this.getModel().getDataEntity().getBoolean("isedulimit");
            if (!isedulimit) {
                // 无学历要求时隐藏对应面板
                this.getView().setVisible(false, new String[]{"flexpanelap911"});
            }
        }

        //按招聘广告是否已关闭设置字体颜色
        this.setColorByAdvertStatus("lbl_education", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
        this.setColorByAdvertStatus("lbl_isedulimit", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
    }


    /**
     * 设置招聘人数
     */
    private void setRecruitNum() {
        Integer recruitnum = (Integer) this.getModel().getValue("recruitnum");
        Label lbl_recruitnum = this.getView().getControl("lbl_recruitnum");
        String msg = ResManager.loadKDString("招聘%s人", "OpenAdvertEdit_0", "tsc-tsirm-formplugin", new Object[0]);
        // The template is loaded per language and filled with the head count, so 5 gives "招聘5人".
        // Locale.ROOT keeps the number format independent of the user's locale.
        lbl_recruitnum.setText(String.format(Locale.ROOT, msg, recruitnum));
    }


    /**
     * 设置工作年限
     */
    private void setWorkExp() {
        Integer workexpdown = (Integer) this.getModel().getValue("workexpdown");
        Integer workexpup = (Integer) this.getModel().getValue("workexpup");
        Label lbl_workexp = this.getView().getControl("lbl_workexp");
        // Examples: bounds 3 and 5 give "3-5年"; a lower bound of 3 alone gives "3年以上"; an upper
        // bound of 5 alone gives "5年以下". When both are zero, the panel is hidden unless
        // isworkexplimit is set.
        if (!workexpdown.equals(0) && !workexpup.equals(0)) {
            String workMsg = ResManager.loadKDString("%s-%s年", "OpenAdvertEdit_1", "tsc-tsirm-formplugin", new Object[0]);
            lbl_workexp.setText(String.format(Locale.ROOT, workMsg, workexpdown, workexpup));
        } else if (!workexpdown.equals(0)) {
            String workMsg = ResManager.loadKDString("%s年以上", "OpenAdvertEdit_2", "tsc-tsirm-formplugin", new Object[0]);
            lbl_workexp.setText(String.format(Locale.ROOT, workMsg, workexpdown));
        } else if (!workexpup.equals(0)) {
            String workMsg = ResManager.loadKDString("%s年以下", "OpenAdvertEdit_3", "tsc-tsirm-formplugin", new Object[0]);
            lbl_workexp.setText(String.format(Locale.ROOT, workMsg, workexpup));
        } else {
            if (!this.getModel().getDataEntity().getBoolean("isworkexplimit")) {
                // 无工作年限要求时隐藏对应面板
                this.getView().setVisible(false, new String[]{"flexpanelap9111"});
            }
        }

        //按招聘广告是否已关闭设置字体颜色
        this.setColorByAdvertStatus("lbl_workexp", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
        this.setColorByAdvertStatus("lbl_isworkexplimit", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
    }

    /**
     * 设置 工作城市
     */
    private void setWorkCity() {
        // Follows the same pattern as setAdminorgsdpt but reads city.name from each workplace, so
        // several addresses in one city show that city once.
        DynamicObjectCollection workaddrs = (DynamicObjectCollection) this.getModel().getValue("workaddrs");
        Set<String> cities = Sets.newHashSetWithExpectedSize(16);
        for (final DynamicObject workaddr : workaddrs) {
            DynamicObject dyn = workaddr.getDynamicObject("fbasedataid");
            if (dyn == null) {
                continue;
            }
            String city = dyn.getString("city.name");
            cities.add(city);
        }
        Label lbl_workcity = this.getView().getControl("lbl_workcity");
        // The label text is still set after the panel is hidden, and an empty set gives empty
        // text.
        if (cities.size() == 0) {
            // 若没有工作地点，则隐藏对应面板
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanelap91"});
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (final String city : cities) {
            stringBuilder.append(city).append(",");
        }
        lbl_workcity.setText(HRStringUtils.substringBeforeLast(stringBuilder.toString(), ","));

        //按招聘广告是否已关闭设置字体颜色
        this.setColorByAdvertStatus("lbl_workcity", COMMON_OPEN_COLOR, COMMON_CLOSE_COLOR);
    }

}

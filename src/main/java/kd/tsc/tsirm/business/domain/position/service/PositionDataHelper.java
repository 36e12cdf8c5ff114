/*
 * Reads recruitment positions and turns their data into display text for the position form.
 * Position lookups go through one shared helper for the position entity. Stage candidate counts
 * and advert counts query the application file and advert entities. The text builders localize
 * their labels, and age and work experience share one range rule, so both render unlimited, a
 * "down-up" range, "and above" or "and below" in the same way.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBizService;
import kd.tsc.tsirm.common.constants.AppFileConstants;

/**
 * 招聘职位数据与显示文本
 */
public final class PositionDataHelper {

    private static final String PROJECT = "tsc-tsirm-business";

    /**
     * Shared static helper for the position entity, built once when the class loads and reused by
     * every lookup.
     */
    private static final HRBaseServiceHelper POSITION = new HRBaseServiceHelper("tsirm_position");

    /**
     * 选择时只列出启用数据的基础资料字段
     */
    private static final List<String> ENABLED_ONLY_FIELDS = Arrays.asList("education", "recruscene", "workaddrs",
            "jobgradescm", "joblevelscm");

    private PositionDataHelper() {
    }

    public static DynamicObject getPositionObjByPositionId(long positionId) {
        return POSITION.loadOne(positionId);
    }

    public static DynamicObject loadOneByPositionId(Long positionId) {
        return POSITION.loadOne(positionId);
    }

    public static DynamicObject[] queryPositionByQFilter(String selectFields, QFilter[] filters) {
        return POSITION.load(selectFields, filters);
    }

    /**
     * 职位的使用组织，即创建组织；职位不存在时为 0
     */
    public static long getPositionUseOrgIdByPositionId(Long positionId) {
        DynamicObject position = POSITION.loadOne(positionId);
        // A missing position yields 0, so a caller receives 0 rather than null.
        return position == null ? 0L : position.getLong("createorg.id");
    }

    public static boolean hasAdvFromPosition(Long positionId) {
        // Any advert linked to the position counts here, since only the position is filtered and
        // only ids are loaded for the count.
        return new HRBaseServiceHelper("tsirm_advert").load("id",
                new QFilter("position", "=", positionId).toArray()).length > 0;
    }

    /**
     * 招聘流程各阶段：阶段 id、名称及处于该阶段的在招候选人数，按流程顺序
     */
    public static List<Map<String, Object>> getRecruprocData(DynamicObject position) {
        DynamicObject recruproc = position.getDynamicObject("recruproc");
        List<Map<String, Object>> stages = new ArrayList<>();
        // A position with no recruitment process yields an empty list rather than null.
        if (recruproc == null) {
            return stages;
        }
        for (DynamicObject entry : recruproc.getDynamicObjectCollection("entryentity")) {
            DynamicObject stage = entry.getDynamicObject("rqmtstg");
            Map<String, Object> data = new HashMap<>(4);
            // Stage ids are stored as strings. The entries follow the order of the process's entry
            // rows.
            data.put("id", String.valueOf(stage.getPkValue()));
            data.put("name", stage.getString("name"));
            // One query runs per stage and counts this position's application files in that stage,
            // leaving out invalid files. For example, a process with three stages runs three count
            // queries.
            data.put("num", new HRBaseServiceHelper("tsirm_appfile").load("id", new QFilter[]{
                new QFilter("position", "=", position.getPkValue()), new QFilter("recrustg", "=", stage.getPkValue()),
                new QFilter("filestatus", "!=", AppFileConstants.APP_FILE_STATUS_INVALID)}).length);
            stages.add(data);
        }
        return stages;
    }

    /**
     * 职位已发布的广告数写到 labelispubadv，有广告时高亮
     */
    public static void setPubAdvNum(IFormView view) {
        long positionId = view.getModel().getDataEntity().getLong("id");
        List<DynamicObject> adverts = AdvertBizService.getInstance()
                .getPubAdvertByPositionId(java.util.Collections.singletonList(positionId), null)
                .getOrDefault(positionId, new ArrayList<>());
        Label label = view.getControl("labelispubadv");
        label.setText(ResManager.loadKDString("{0}个", "PositionDataHelper_0", PROJECT, String.valueOf(adverts.size())));
        Map<String, Object> labelData = new HashMap<>(2);
        // The font is grey when there are no published adverts and blue otherwise.
        labelData.put("fc", adverts.isEmpty() ? "#999999" : "#5582f3");
        view.updateControlMetadata("labelispubadv", labelData);
    }

    /**
     * 各基础资料字段选择时的过滤条件
     */
    public static HashMap<String, QFilter> generateQFilterMap(IDataModel model) {
        HashMap<String, QFilter> filters = new HashMap<>(ENABLED_ONLY_FIELDS.size());
        // Every listed field gets its own filter on enable = "1", keyed by the field name.
        ENABLED_ONLY_FIELDS.forEach(field -> filters.put(field, new QFilter("enable", "=", "1")));
        return filters;
    }

    /**
     * 招聘人数：不限人数时为“若干”
     */
    public static String recruitnumTras(long recruitNum, boolean isLimit) {
        // isLimit true yields "若干" instead of a number. For example, (5, false) gives "5人".
        return isLimit ? ResManager.loadKDString("若干", "PositionDataHelper_1", PROJECT)
                : ResManager.loadKDString("{0}人", "PositionDataHelper_2", PROJECT, String.valueOf(recruitNum));
    }

    public static String ageTras(long ageDown, long ageUp, boolean isLimit) {
        return rangeText(ageDown, ageUp, isLimit, ResManager.loadKDString("岁", "PositionDataHelper_3", PROJECT));
    }

    public static String workexpTras(long workExpDown, long workExpUp, boolean isLimit) {
        return rangeText(workExpDown, workExpUp, isLimit, ResManager.loadKDString("年", "PositionDataHelper_4", PROJECT));
    }

    /**
     * 学历要求：不限时为“不限”，否则为学历名称
     */
    public static String eduTras(DynamicObject education, boolean isLimit) {
        if (isLimit) {
            // When isLimit is true, the education record is not read at all.
            return unlimited();
        }
        return education == null ? "" : education.getString("name");
    }

    /**
     * 范围文本：不限、下限-上限、下限以上、上限以下；两端都为 0 时为“不限”
     */
    private static String rangeText(long down, long up, boolean isLimit, String unit) {
        // Bounds of zero or less count as absent. For example, (20, 0) gives "20岁以上", (0, 35)
        // gives "35岁以下", (20, 35) gives "20-35岁", and (0, 0) or isLimit true gives "不限".
        if (isLimit || down <= 0 && up <= 0) {
            return unlimited();
        }
        if (up <= 0) {
            return down + unit + ResManager.loadKDString("以上", "PositionDataHelper_5", PROJECT);
        }
        if (down <= 0) {
            return up + unit + ResManager.loadKDString("以下", "PositionDataHelper_6", PROJECT);
        }
        return down + "-" + up + unit;
    }

    private static String unlimited() {
        return ResManager.loadKDString("不限", "PositionDataHelper_7", PROJECT);
    }
}

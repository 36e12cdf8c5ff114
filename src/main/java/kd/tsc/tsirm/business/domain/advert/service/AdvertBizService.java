/*
 * Singleton that finds released adverts in tsirm_advert for a set of positions and groups them by
 * position id.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘广告业务服务
 */
public final class AdvertBizService {

    /**
     * 广告状态：已发布
     */
    public static final String ADVERT_STATUS_RELEASED = "S";

    private static final AdvertBizService INSTANCE = new AdvertBizService();

    private AdvertBizService() {
    }

    public static AdvertBizService getInstance() {
        return INSTANCE;
    }

    /**
     * 按职位分组的已发布广告；没有已发布广告的职位不在结果中
     *
     * @param selectFields 读取的广告字段，为空时读取 id 与职位
     */
    public Map<Long, List<DynamicObject>> getPubAdvertByPositionId(List<Long> positionIds, String selectFields) {
        // Without selectFields only id and position are read, enough for the grouping key;
        // caller-supplied fields must include position, since the grouping reads position.id.
        DynamicObject[] adverts = new HRBaseServiceHelper("tsirm_advert").load(
                selectFields == null ? "id,position" : selectFields,
                new QFilter[]{new QFilter("position", "in", positionIds),
                    new QFilter("advertstatus", "=", ADVERT_STATUS_RELEASED)});
        // groupingBy creates a key only for positions with at least one released advert; e.g.
        // positions [1, 2] with released adverts a and b on position 1 give {1=[a, b]}.
        return Arrays.stream(adverts).collect(Collectors.groupingBy(advert -> advert.getLong("position.id")));
    }
}

/*
 * Holds advert rules other services consult. A loaded advert accepts deliveries only when its
 * status equals the released code and its position passes checkPositionOpen, a check
 * EmpCVApplicationServiceImpl runs before saving an advert for a user. It also builds the advert
 * list filter from the current user's position permissions and narrows recruitment scene ids to
 * enabled ones.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsirm.common.enums.PositionStatusEnum;
import kd.tsc.tsirm.common.enums.advert.AdvertStatusEnum;

/**
 * 招聘广告业务规则
 */
public final class AdvertBusinessHelper {

    private AdvertBusinessHelper() {
    }

    /**
     * 只有招聘中的职位可以发布广告
     */
    public static boolean checkPositionOpen(DynamicObject position) {
        // position must not be null; its status string is compared with the OPEN value, so a null
        // status gives false.
        return PositionStatusEnum.OPEN.getValue().equals(position.getString("positionstatus"));
    }

    /**
     * 广告已发布且其职位招聘中时可以投递
     */
    public static boolean isAdvertCanDelivery(Long advertId) {
        DynamicObject advert = new HRBaseServiceHelper("tsirm_advert").loadOne(advertId);
        // Short-circuits: a missing advert, another status or a null position returns false before
        // the position status is read.
        return advert != null && AdvertStatusEnum.RELEASED.getCode().equals(advert.getString("advertstatus"))
                && advert.getDynamicObject("position") != null && checkPositionOpen(advert.getDynamicObject("position"));
    }

    /**
     * 广告列表只列出当前用户有权查看的职位的广告
     */
    public static QFilter getAdvListDefaultFilter() {
        PositionPermService permService = PositionPermService.getInstance(null);
        QFilter positionFilter = permService.getHavePermPositionQFilter();
        // A null permission filter means no restriction, so the always-true 1=1 filter is
        // returned; otherwise adverts are limited to the permitted position ids.
        return positionFilter == null ? QFilter.of("1=1")
                : new QFilter("position.id", "in", permService.listHavePermPosition(positionFilter));
    }

    /**
     * 招聘场景中保留启用的
     */
    public static List<Long> removeRecRuceneId(List<Long> recruSceneIds) {
        // Ids that do not exist or whose enable is not "1" are dropped; the result follows the
        // query rows, not the input order.
        return Arrays.stream(new HRBaseServiceHelper("tsrbd_recruscene").load("id",
                        new QFilter[]{new QFilter("id", "in", recruSceneIds), new QFilter("enable", "=", "1")}))
                .map(scene -> scene.getLong("id")).collect(Collectors.toList());
    }
}

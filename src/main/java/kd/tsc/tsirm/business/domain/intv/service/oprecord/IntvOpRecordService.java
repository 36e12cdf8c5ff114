/*
 * Writes operation log entries on an application file when a candidate replies to an interview
 * invitation. Each public method formats a localized sentence containing the interview title and
 * passes it to record. record builds one log row stamped with the current user and the current
 * time, then saves it at once. The singleton keeps one service helper for the log entity and
 * reuses it for every save.
 */
package kd.tsc.tsirm.business.domain.intv.service.oprecord;

import java.util.Date;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 应聘档案的操作记录（tsirm_appfileoprecord：appfile、operator、opdate、content），候选人答复面试时记下
 */
public final class IntvOpRecordService {

    private static final IntvOpRecordService INSTANCE = new IntvOpRecordService();

    private final HRBaseServiceHelper opRecord = new HRBaseServiceHelper("tsirm_appfileoprecord");

    private IntvOpRecordService() {
    }

    public static IntvOpRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * 候选人答复参加面试
     */
    public void replyAcceptOR(DynamicObject appFile, String intvTitle) {
        record(appFile, String.format(Locale.ROOT, ResManager.loadKDString("答复参加面试“%s”。", "IntvOpRecordService_0",
                "tsc-tsirm-business"), intvTitle));
    }

    /**
     * 候选人答复不参加面试，记下拒绝原因与具体原因
     */
    public void replyRefuseOR(DynamicObject appFile, DynamicObjectCollection reasons, String refusalCause,
                              String intvTitle, IFormView view) {
        // Selected reasons are joined with "、", and entries without base data are skipped. For
        // example, reasons A and B with the cause C give "A、B、C".
        String reasonText = reasons.stream().filter(reason -> reason.getDynamicObject("fbasedataid") != null)
                .map(reason -> reason.getString("fbasedataid.name")).collect(Collectors.joining("、"));
        if (HRStringUtils.isNotEmpty(refusalCause)) {
            // The free-text cause is appended after the selected reasons, or stands alone when no
            // reason was selected.
            reasonText = reasonText.isEmpty() ? refusalCause : reasonText + "、" + refusalCause;
        }
        record(appFile, String.format(Locale.ROOT, ResManager.loadKDString("答复不参加面试“%s”，原因：%s。",
                "IntvOpRecordService_1", "tsc-tsirm-business"), intvTitle, reasonText));
    }

    /**
     * Each call creates and saves exactly one new log record.
     */
    private void record(DynamicObject appFile, String content) {
        DynamicObject record = opRecord.generateEmptyDynamicObject();
        record.set("appfile", appFile);
        record.set("operator", RequestContext.get().getCurrUserId());
        record.set("opdate", new Date());
        record.set("content", content);
        opRecord.save(new DynamicObject[]{record});
    }
}

/*
 * Holds a per-record, per-operation lock in tsirm_pagelock so that one open page works on a record
 * at a time, and toggles controls from a boolean field.
 */
package kd.tsc.tsirm.business.domain.intreco.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 内部招聘页面
 */
public final class IntrecoPageHelper {

    private static final HRBaseServiceHelper PAGE_LOCK = new HRBaseServiceHelper("tsirm_pagelock");

    private IntrecoPageHelper() {
    }

    /**
     * 为页面的单据取得该操作的锁：另一个仍打开的页面持有时取不到；取到后由本页面持有
     */
    public static boolean isTakeViewLock(IFormView view, String operation) {
        Object pkId = view.getModel().getDataEntity().getPkValue();
        QFilter[] lockFilter = new QFilter[]{new QFilter("objectid", "=", String.valueOf(pkId)),
            new QFilter("operation", "=", operation)};
        // A row held by this page, or by a page the current session no longer has open, does not
        // block; for example, a lock left by a closed page is taken over.
        for (DynamicObject lock : PAGE_LOCK.load("pageid", lockFilter)) {
            String pageId = lock.getString("pageid");
            if (!pageId.equals(view.getPageId()) && SessionManager.getCurrent().getView(pageId) != null) {
                return false;
            }
        }
        // Old rows for this record and operation are removed first, then one row naming this page
        // is saved; calling again from the same page just rewrites it.
        PAGE_LOCK.deleteByFilter(lockFilter);
        DynamicObject lock = PAGE_LOCK.generateEmptyDynamicObject();
        lock.set("objectid", String.valueOf(pkId));
        lock.set("operation", operation);
        lock.set("pageid", view.getPageId());
        PAGE_LOCK.save(new DynamicObject[]{lock});
        return true;
    }

    /**
     * 按布尔字段的值显示或隐藏控件
     */
    public static void isShowElement(IFormView view, String field, String[] keys) {
        view.setVisible(view.getModel().getDataEntity().getBoolean(field), keys);
    }
}

/*
 * Sets up a list of application files other than the one given by the opener and opens positions
 * from it. The filter drops the record whose id arrives in the appfile custom parameter. Clicking
 * the position name opens that file's position in a new view tab.
 */
package kd.tsc.tsirm.formplugin.web.appfile;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public final class AppFileOtherListPlugin extends AbstractListPlugin {

    private static final String POSITION_NAME = "position_name";

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        final String appFileId = (String)this.getView().getFormShowParameter().getCustomParam("appfile");
        // With no appfile parameter the list is not narrowed. The id arrives as a string and is
        // parsed to Long.
        if(!HRStringUtils.isEmpty(appFileId)) {
            event.addCustomQFilter(new QFilter("id", "!=", Long.valueOf(appFileId)));
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        final String fieldName = args.getFieldName();
        if (HRStringUtils.equals(fieldName, POSITION_NAME)) {
            // The default hyperlink action is cancelled and replaced by opening the position form.
            args.setCancel(true);
            IListView listView = (IListView)this.getView();
            final long pkId = (long)listView.getFocusRowPkId();
            HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_appfile");
            // Loads only position.id of the focused row's application file.
            DynamicObject appFile = appFileHelper.loadOne("position.id", pkId);
            BaseShowParameter showParameter = new BaseShowParameter();
            final long positionId = appFile.getLong("position.id");
            showParameter.setPkId(positionId);
            showParameter.setFormId("tsirm_position");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setStatus(OperationStatus.VIEW);
            // The page id combines the list's page id, the form id and the position id, so each
            // position gets its own page.
            showParameter.setPageId(String.format("%s_%s_%s", listView.getPageId(), "tsirm_position", positionId));
            listView.showForm(showParameter);
        }
    }
}

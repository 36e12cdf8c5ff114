/*
 * Handles two things in the hire approval bill list: a click on the name link opens the bill's
 * linked applicant file in a new tab, and the discard and "dochg" operations are cancelled when
 * too many rows are selected.
 */
package kd.tsc.tsirm.formplugin.web.hire;

import java.util.List;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tsc.tsirm.business.domain.hire.service.HireApprovalDomainService;
import kd.tsc.tsirm.business.domain.hire.service.HireCommonKDStringHelper;

/**
 * 录用审批单列表插件
 */
public final class HireApprovalBillList extends HRDataBaseList {

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		String fieldName = args.getFieldName();
		// 点击姓名时打开对应档案
		if (HRStringUtils.equals(fieldName, "rsm_name")) {
			// The default link action is cancelled before the lookup, so if the bill cannot be
			// loaded, nothing opens.
			args.setCancel(true);
			BaseShowParameter showParameter = new BaseShowParameter();
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setFormId("tsirm_appfile");
			QFilter filter = new QFilter("id", "=", this.getFocusRowPkId());
			// The bill is reloaded by the focused row's primary key to read its "appfile.id",
			// which the click arguments do not carry.
			DynamicObject[] hireApprovalDys = HireApprovalDomainService.loadHireApproval("id,appfile",
					new QFilter[] { filter });
			if (HRArrayUtils.isEmpty(hireApprovalDys)) {
				return;
			}
			long appfileId = hireApprovalDys[0].getLong("appfile.id");
			showParameter.setPkId(appfileId);
			String pageId = this.getView().getPageId() + "tsirm_appfile" + appfileId;
			showParameter.setPageId(pageId);
			showParameter.setStatus(OperationStatus.VIEW);
			this.getView().showForm(showParameter);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		if (operateKey.equals("discard")) {// 废弃
			int limit = 200;
			List selectedRows = args.getListSelectedData();
			// With 201 rows selected, discard shows the limit tip and is cancelled, while 200 rows
			// go ahead; a null selection is never cancelled.
			if (selectedRows != null && selectedRows.size() > limit) {
				this.getView().showTipNotification(HireCommonKDStringHelper.getRowLimit(limit));
				args.setCancel(true);
			}
		} else if (operateKey.equals("dochg")) {
			// "dochg" allows up to 1000 rows, so 1001 selected rows cancel it with the same kind
			// of tip.
			int limit = 1000;
			List selectedRows = args.getListSelectedData();
			if (selectedRows != null && selectedRows.size() > limit) {
				this.getView().showTipNotification(HireCommonKDStringHelper.getRowLimit(limit));
				args.setCancel(true);
			}
		}
	}

}

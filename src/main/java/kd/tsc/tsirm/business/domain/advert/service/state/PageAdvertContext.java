/*
 * Pairs a page view with the state object that adjusts it; changePageByState applies that state to
 * the view.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.form.IFormView;

/**
 * 按页面状态调整招聘广告页面
 */
public class PageAdvertContext {

    /**
     * Both fields are set once in the constructor and never replaced.
     */
    private final ApprovalBillPageViewState state;

    private final IFormView view;

    public PageAdvertContext(ApprovalBillPageViewState state, IFormView view) {
        this.state = state;
        this.view = view;
    }

    public void changePageByState() {
        state.changePage(view);
    }
}

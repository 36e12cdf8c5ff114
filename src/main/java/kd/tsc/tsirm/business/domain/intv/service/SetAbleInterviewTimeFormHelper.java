/*
 * Drives the page where the current user sets the time slots they are free for interviews. A
 * parent page opens it with openSetInterviewTimePage. On load the page stores its open parameters
 * in the page cache and sets its title and buttons by view status. When the calendar control asks
 * for data, renderJsonData sends the cached parameters plus the user's saved slots. When the
 * control submits, setJsonValueToObj replaces the user's slots, saves them and closes the page.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;

/**
 * 可面试时间设置页面：当前用户的可面试时段（tsirm_intvcalendar：intver，entryentity 的 starttime、endtime），
 * 经日历控件以 [开始, 结束]（毫秒）的数组收发
 */
public final class SetAbleInterviewTimeFormHelper {

    /**
     * Stateless shared instance; all state lives in the view and in the stored calendar record.
     */
    private static final SetAbleInterviewTimeFormHelper INSTANCE = new SetAbleInterviewTimeFormHelper();

    /**
     * 日历自定义控件
     */
    private static final String CALENDAR_CONTROL = "intvcalendarap";

    private static final String CACHE_OPEN_PARAM = "openParam";

    /**
     * Calendar records are keyed by interviewer, and one record per user is kept by reusing its id
     * on save.
     */
    private static final HRBaseServiceHelper CALENDAR = new HRBaseServiceHelper("tsirm_intvcalendar");

    private SetAbleInterviewTimeFormHelper() {
    }

    public static SetAbleInterviewTimeFormHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 在该页面上以模态打开面试时间页面，带入口方式与关闭回调
     */
    public static void openSetInterviewTimePage(IFormView view, String formId, InterviewTimeWayEnum way,
                                                CloseCallBack closeCallBack) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Passes the chosen entry way as the custom parameter entrance, which later becomes part
        // of the cached open parameters.
        parameter.setCustomParam("entrance", way.getValue());
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }

    /**
     * 查看时为可面试时间详情，否则为设置
     */
    public void setTitle(PreOpenFormEventArgs event) {
        FormShowParameter parameter = event.getFormShowParameter();
        // Only VIEW status gets the details caption; any other status gets the settings caption.
        parameter.setCaption(parameter.getStatus() == OperationStatus.VIEW
                ? ResManager.loadKDString("面试可约时间详情", "SetAbleInterviewTimeFormHelper_0", "tsc-tsirm-business")
                : ResManager.loadKDString("面试可约时间设置", "SetAbleInterviewTimeFormHelper_1", "tsc-tsirm-business"));
    }

    /**
     * 向日历控件发送数据
     */
    public void setCustomData(String key, String value, IFormView view) {
        CustomControl control = view.getControl(CALENDAR_CONTROL);
        // The control receives a one-entry map, so each call sends a single key.
        control.setData(Collections.singletonMap(key, value));
    }

    /**
     * 打开参数存入页面缓存，随数据发给日历控件
     */
    public void saveOpenParamToCache(IFormView view) {
        // Must run before renderJsonData, which reads this cache entry back and parses it.
        view.getPageCache().put(CACHE_OPEN_PARAM, JSON.toJSONString(view.getFormShowParameter().getCustomParams()));
    }

    /**
     * 查看时只留关闭按钮，否则留确认与取消
     */
    public void hideBtn(IFormView view) {
        boolean viewStatus = view.getFormShowParameter().getStatus() == OperationStatus.VIEW;
        // The two button groups are set opposite to each other, so only one set is visible.
        view.setVisible(viewStatus, "closeap");
        view.setVisible(!viewStatus, "confirmap", "cancelap");
    }

    /**
     * 日历控件取数：当前用户已设置的可面试时段与打开参数
     */
    public void renderJsonData(String eventArgs, IFormView view) {
        // The calendar is looked up by the logged-in user, not by anything in the view.
        DynamicObject calendar = CALENDAR.loadOne("", new QFilter("intver", "=",
                RequestContext.get().getCurrUserId()).toArray());
        Map<String, Object> data = new HashMap<>(2);
        data.put("param", JSON.parse(view.getPageCache().get(CACHE_OPEN_PARAM)));
        // Each slot is sent as a two-element array of epoch milliseconds, for example [1000,
        // 4600000]; when there is no record, an empty list is sent.
        data.put("ableTimes", calendar == null ? Collections.emptyList()
                : calendar.getDynamicObjectCollection("entryentity").stream()
                .map(row -> new long[]{row.getDate("starttime").getTime(), row.getDate("endtime").getTime()})
                .collect(Collectors.toList()));
        setCustomData("intvData", JSON.toJSONString(data), view);
    }

    /**
     * 日历控件提交的时段写入页面数据并保存为当前用户的可面试时间（替换原有的），然后记为无未保存的更改，告知上级页面成功并关闭页面
     */
    public void setJsonValueToObj(String eventArgs, DynamicObject dataEntity, IFormView view) {
        long userId = RequestContext.get().getCurrUserId();
        // Reusing the stored id makes the save overwrite the user's existing record instead of
        // adding a second one.
        DynamicObject stored = CALENDAR.loadOne("id", new QFilter("intver", "=", userId).toArray());
        if (stored != null) {
            dataEntity.set("id", stored.getLong("id"));
        }
        dataEntity.set("intver", BosUserServiceHelper.getInstance().getUser(userId));
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection("entryentity");
        // Clearing first means the submitted slots replace the old ones rather than being appended
        // to them.
        rows.clear();
        // Expects a JSON array of [start, end] millisecond pairs, and each pair needs at least two
        // elements. Example: [[1000,2000],[3000,5000]] becomes two rows.
        List<long[]> times = JSON.parseArray(eventArgs, long[].class);
        for (long[] time : times) {
            DynamicObject row = rows.addNew();
            row.set("starttime", new Date(time[0]));
            row.set("endtime", new Date(time[1]));
        }
        CALENDAR.save(new DynamicObject[]{dataEntity});
        view.showSuccessNotification(ResManager.loadKDString("保存成功。", "SetAbleInterviewTimeFormHelper_2",
                "tsc-tsirm-business"));
        view.getPageCache().put("isNoDataChange", "yes");
        view.returnDataToParent("success");
        view.close();
    }
}

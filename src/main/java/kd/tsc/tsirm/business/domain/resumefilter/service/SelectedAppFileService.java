/*
 * Keeps the selected files in the page cache as a JSON list and rebuilds the entry grid from it,
 * so the cache, not the grid, holds the selection. Each read deserializes a fresh list. Changes
 * take effect only when written back with updateAppFileInfo.
 */
package kd.tsc.tsirm.business.domain.resumefilter.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

/**
 * 已选候选人：所选应聘档案的 id 记在页面缓存（JSON 数组），分录 entryentity 每行一份档案
 */
public final class SelectedAppFileService {

    private static final String CACHE_KEY = "selectedAppFileIds";

    private static final String ENTRY = "entryentity";

    private static final SelectedAppFileService INSTANCE = new SelectedAppFileService();

    private SelectedAppFileService() {
    }

    public static SelectedAppFileService getInstance() {
        return INSTANCE;
    }

    /**
     * 按页面缓存（初次为打开参数 appFileIds）列出所选档案；打开参数中的布尔值为同名控件是否显示
     */
    public void initAppFileInfo(IFormView view) {
        // The cache is seeded only once per page. Later calls rebuild from it, which keeps earlier
        // deletions.
        if (getSelectedAppFileIdListStr(view) == null) {
            String appFileIds = (String) view.getFormShowParameter().getCustomParam("appFileIds");
            updateAppFileInfo(view, appFileIds == null ? "[]" : appFileIds);
        }
        List<Long> appFileIds = getSelectedAppFileIds(view);
        IDataModel model = view.getModel();
        // Clearing first avoids duplicate rows. Row i then gets the i-th cached id.
        model.deleteEntryData(ENTRY);
        model.batchCreateNewEntryRow(ENTRY, appFileIds.size());
        for (int row = 0; row < appFileIds.size(); row++) {
            model.setValue("appfile", appFileIds.get(row), row);
        }
        view.getFormShowParameter().getCustomParams().forEach((key, value) -> {
            // Only Boolean parameters act as switches: a parameter named X set to false hides
            // control X.
            if (value instanceof Boolean) {
                view.setVisible((Boolean) value, key);
            }
        });
    }

    public List<Long> getSelectedAppFileIds(IFormView view) {
        String appFileIds = getSelectedAppFileIdListStr(view);
        // An unset cache gives an empty list, and the list is new on each call.
        return appFileIds == null ? new ArrayList<>() : SerializationUtils.fromJsonStringToList(appFileIds, Long.class);
    }

    public String getSelectedAppFileIdListStr(IFormView view) {
        return view.getPageCache().get(CACHE_KEY);
    }

    /**
     * 所选档案改为这些（JSON 数组）
     */
    public void updateAppFileInfo(IFormView view, String appFileIdStr) {
        view.getPageCache().put(CACHE_KEY, appFileIdStr);
    }

    /**
     * 去掉分录中勾选的档案
     */
    public void deleteAppFiles(IFormView view) {
        EntryGrid entryGrid = view.getControl(ENTRY);
        int[] rows = entryGrid.getSelectRows();
        // Rows are sorted and removed from the highest down, so a deletion doesn't shift rows
        // still to be removed. For example, [3, 1] is removed as 3, then 1.
        Arrays.sort(rows);
        List<Long> appFileIds = getSelectedAppFileIds(view);
        for (int i = rows.length - 1; i >= 0; i--) {
            // Long.valueOf makes this remove by value, not by index.
            appFileIds.remove(Long.valueOf(view.getModel().getEntryRowEntity(ENTRY, rows[i]).getLong("appfile.id")));
            view.getModel().deleteEntryRow(ENTRY, rows[i]);
        }
        // The selection is cleared because the selected rows are gone.
        entryGrid.selectRows(new int[0], 0);
        updateAppFileInfo(view, SerializationUtils.toJsonString(appFileIds));
    }
}

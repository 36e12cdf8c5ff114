// Stand-in for the host platform: an opened list. It queries its entity through the store with the
// plug-ins' filters, fires the package-data events for the shown rows and columns, and holds the
// rows, the formatted cells, the focus and the selection.
package kd.bos.mvc.list;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.column.ListOperationColumnDesc;
import java.util.stream.Collectors;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.host.DataStore;
import kd.bos.host.FormMeta;
import kd.bos.host.Operations;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {
    /** The shown rows, and their cells as the plug-ins formatted them, by column key. */
    public DynamicObjectCollection rows = new DynamicObjectCollection();
    public final List<Map<String, Object>> cells = new ArrayList<>();
    /** The filter panel's columns, with the defaults and choices the plug-ins left them. */
    public List<FilterColumn> commonFilterColumns = new ArrayList<>();
    public List<FilterColumn> schemeFilterColumns = new ArrayList<>();
    private List<AbstractColumnDesc> columns = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final BillList billList = new BillList();
    /** The rows a list shows on its one page. */
    private static final int PAGE_SIZE = 10000;
    private int focusRow = -1;
    /** The date periods of the filter panel by code: the day each starts on, from today. */
    private static final Map<String, UnaryOperator<LocalDate>> PERIODS = new HashMap<>();

    static {
        PERIODS.put("13", day -> day);
        PERIODS.put("10", day -> day.with(DayOfWeek.MONDAY));
        PERIODS.put("63", day -> day.withDayOfMonth(1));
        PERIODS.put("24", day -> day.minusMonths(3));
        PERIODS.put("68", day -> day.minusYears(1));
    }

    public String getBillFormId() {
        String billFormId = ((ListShowParameter) parameter).getBillFormId();
        return billFormId == null ? meta.getEntity() : billFormId;
    }

    /**
     * A list's form gets new data, its columns (or its bill's, where it names none) and its filter
     * panel; its rows come from the query: setFilter, the store, package data.
     */
    @Override
    public void loadData() {
        model.createNewData();
        fire(p -> p.afterCreateNewData(new java.util.EventObject(this)));
        columns = meta.getColumns().isEmpty() ? FormMeta.of(getBillFormId()).getColumns() : meta.getColumns();
        fireList(p -> p.beforeCreateListColumns(new BeforeCreateListColumnsArgs(this, new ArrayList<>(columns))));
        commonFilterColumns = meta.getFilterColumns("common");
        schemeFilterColumns = meta.getFilterColumns("scheme");
        FilterContainerInitArgs filterArgs = new FilterContainerInitArgs(this, commonFilterColumns, schemeFilterColumns);
        fireList(p -> p.filterContainerInit(filterArgs));
        refresh();
    }

    public void refresh() {
        ListFilterParameter filterParameter = ((ListShowParameter) parameter).getListFilterParameter();
        List<QFilter> filters = new ArrayList<>(filterParameter.getQFilters());
        if (filterParameter.getFilter() != null) {
            filters.add(filterParameter.getFilter());
        }
        filters.addAll(panelFilters());
        SetFilterEvent setFilter = new SetFilterEvent(this, filters, filterParameter.getOrderBy());
        fireList(p -> p.setFilter(setFilter));
        filters.addAll(setFilter.getCustomQFilters());
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(providerArgs));
        ListDataProvider provider = providerArgs.getListDataProvider() == null ? new ListDataProvider()
                : providerArgs.getListDataProvider();
        provider.setQuery(getBillFormId(), filters, setFilter.getOrderBy());
        rows = provider.getData(0, PAGE_SIZE);
        fireList(p -> p.beforePackageData(new BeforePackageDataEvent(this, rows)));
        cells.clear();
        for (DynamicObject row : rows) {
            Map<String, Object> rowCells = new HashMap<>();
            for (AbstractColumnDesc column : columns) {
                Object cell = column instanceof ListOperationColumnDesc ? meta.getOperationColumn(column.getKey())
                        .stream().map(OperationColItem::new).collect(Collectors.toList()) : row.get(column.getKey());
                PackageDataEvent event = new PackageDataEvent(column, row, cell);
                fireList(p -> p.packageData(event));
                rowCells.put(column.getKey(), event.getFormatValue());
            }
            cells.add(rowCells);
        }
        selectedRows.clear();
    }

    /**
     * The filter panel's values (the defaults the plug-ins left) as conditions: a reference column
     * ("position.name") takes ids, a date column ("...time", "...date") a period code, others values.
     */
    private List<QFilter> panelFilters() {
        List<QFilter> filters = new ArrayList<>();
        List<FilterColumn> panel = new ArrayList<>(commonFilterColumns);
        panel.addAll(schemeFilterColumns);
        for (FilterColumn column : panel) {
            List<Object> values = new ArrayList<>(column.getDefaultValues());
            values.removeIf(v -> v == null || "".equals(v));
            String field = column.getFieldName();
            if (values.isEmpty()) {
                continue;
            }
            UnaryOperator<LocalDate> period = field.matches(".*(time|date)") ? PERIODS.get(String.valueOf(values.get(0))) : null;
            if (period != null) {
                filters.add(new QFilter(field, ">=", Date.from(period.apply(LocalDate.now()).atStartOfDay(ZoneId.systemDefault()).toInstant())));
            } else {
                filters.add(new QFilter(field.matches("\\w+\\.(name|number)") ? field.split("\\.")[0] + ".id" : field, "in", values));
            }
        }
        return filters;
    }

    private void fireList(java.util.function.Consumer<IListPlugin> event) {
        fire(p -> {
            if (p instanceof IListPlugin) {
                event.accept((IListPlugin) p);
            }
        });
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRow < 0 ? null : new ListSelectedRow(rows.get(focusRow).getPkValue(), focusRow);
    }

    public Object getFocusRowPkId() {
        return focusRow < 0 ? null : rows.get(focusRow).getPkValue();
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    /** Refresh queries again; the data operations of a list work on its selected rows. */
    @Override
    protected void perform(String operateKey, OperationResult result, kd.bos.dataentity.OperateOption option) {
        String type = meta.getOperationType(operateKey);
        if ("refresh".equals(type)) {
            refresh();
        } else if (Operations.isDataOperation(type) || !FormMeta.of(getBillFormId()).getSetValues(type).isEmpty()) {
            result.getSuccessPkIds().addAll(Operations.execute(type, getBillFormId(),
                    selectedRows.getPrimaryKeyValues()).getSuccessPkIds());
        }
    }

    /** Updating the grid queries its rows again; the selected records stay selected. */
    @Override
    public void updateView(String key) {
        super.updateView(key);
        if ("billlistap".equals(key)) {
            List<Object> selected = new ArrayList<>(java.util.Arrays.asList(selectedRows.getPrimaryKeyValues()));
            refresh();
            for (int i = 0; i < rows.size(); i++) {
                if (selected.contains(rows.get(i).getPkValue())) {
                    selectedRows.add(new ListSelectedRow(rows.get(i).getPkValue(), i));
                }
            }
        }
    }

    /** The grid, "billlistap", is a BillList. */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        if ("billlistap".equals(key)) {
            billList.setKey(key);
            billList.setView(this);
            return (T) billList;
        }
        return super.getControl(key);
    }

    // The user's actions.

    /** The user selects these rows; the last one takes the focus. */
    public void select(int... rowIndexes) {
        selectedRows.clear();
        for (int index : rowIndexes) {
            selectedRows.add(new ListSelectedRow(rows.get(index).getPkValue(), index));
            focusRow = index;
        }
    }

    /** The user clicks a hyperlink cell; unless a plug-in cancels, the row's bill opens. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        focusRow = rowIndex;
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(getControl("billlistap"), fieldName, rowIndex));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            openBill(rowIndex);
        }
    }

    /** The user double clicks a row: the plug-ins hear it, then the row's bill opens. */
    public void rowDoubleClick(int rowIndex) {
        select(rowIndex);
        ListRowClickEvent event = new ListRowClickEvent(this, getCurrentSelectedRowInfo());
        fireList(p -> p.listRowDoubleClick(event));
        if (!event.isCancel()) {
            openBill(rowIndex);
        }
    }

    /** The row's bill opens unless a plug-in cancels it in beforeShowBill. */
    private void openBill(int rowIndex) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(getBillFormId());
        bill.setPkId(rows.get(rowIndex).getPkValue());
        bill.setStatus(OperationStatus.VIEW);
        bill.setCloseCallBack(new CloseCallBack((IFormPlugin) null, getBillFormId()));
        bill.setParentPageId(getPageId());
        bill.setRootPageId(parameter.getRootPageId());
        BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, bill);
        fireList(p -> p.beforeShowBill(event));
        if (!event.isCancel()) {
            showForm(bill);
        }
    }

    /**
     * The user opens the look-up of a filter panel column: the plug-ins narrow its choices
     * (filterColumnSetFilter) and its parameters (filterContainerBeforeF7Select); the look-up list
     * is shown with them.
     */
    public ListShowParameter filterColumnLookUp(String fieldName) {
        SetFilterEvent choices = new SetFilterEvent(this, new ArrayList<>(), null);
        choices.setFieldName(fieldName);
        fireList(p -> p.filterColumnSetFilter(choices));
        BeforeFilterF7SelectEvent lookUpArgs = new BeforeFilterF7SelectEvent(this, fieldName);
        fireList(p -> p.filterContainerBeforeF7Select(lookUpArgs));
        ListShowParameter lookUp = new ListShowParameter();
        lookUp.getListFilterParameter().setQFilters(choices.getQFilters());
        lookUp.setCustomParams(lookUpArgs.getCustomParams());
        lookUp.getOpenStyle().setShowType(ShowType.Modal);
        showForm(lookUp);
        return lookUp;
    }
}

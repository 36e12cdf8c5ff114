/*
 * Sets up a recruitment parameter form. It fills two multi-select dropdowns from base data and
 * defaults their values, and it keeps each advert count and time field in step with its paired
 * checkbox. When new data is created, setAdvertValue zeroes every number field whose checkbox
 * starts ticked. After binding, setHireDefaultValue loads the change-range options and then the
 * labor-relation options. When a checkbox changes, propertyChanged sets its number field to 0 if
 * ticked, or back to 5 or 30 if unticked.
 */
package kd.tsc.tsirm.formplugin.web.param;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 功能参数设置表单插件
 */
public final class ParamConfigPlugin extends HRDynamicFormBasePlugin {

    /**
     * Logger used only by the setHireDefaultValue path, to record empty fields being defaulted and
     * the end of the run.
     */
    private static Log LOG = LogFactory.getLog(ParamConfigPlugin.class);
    /**
     * Checkbox keys come in pairs with the numeric field key declared right after them; each
     * checkbox controls the value of that following field.
     */
    private static final String ADVCNT_CHK_FIELD = "advcntchkfield";
    private static final String TOP_ADVERT_CNT = "topadvertcnt";
    private static final String ADV_TIME_CHK_FIELD = "advtimechkfield";
    private static final String TOP_ADVERT_TIME = "topadverttime";
    private static final String URG_ADVCNT_CHK_FIELD = "urgadvcntchkfield";
    private static final String URGENT_ADVERT_CNT = "urgentadvertcnt";
    private static final String URG_ADVTIME_CHK_FIELD = "urgadvtimechkfield";
    private static final String URGENT_ADVERT_TIME = "urgentadverttime";


    @Override
    public void afterCreateNewData(EventObject evt) {
        setAdvertValue();
    }

    @Override
    public void afterBindData(EventObject evt) {
        // The parent binding runs first, so the data entity is populated before the dropdowns read
        // its stored values.
        super.afterBindData(evt);
        setHireDefaultValue();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // Only the first change-set entry is read, and the switch below casts it to Boolean, so it
        // expects the checkbox fields listed as constants.
        Object newValue = args.getChangeSet()[0].getNewValue();

        // Example: ticking advcntchkfield gives true, so topadvertcnt becomes 0; unticking it
        // gives false and restores 5. The time fields restore 30 instead. Any other property falls
        // through to default and is ignored.
        switch (name) {
            case ADVCNT_CHK_FIELD:
                if (!(Boolean)newValue) {
                    this.getModel().setValue(TOP_ADVERT_CNT,5);
                }else{
                    this.getModel().setValue(TOP_ADVERT_CNT,0);
                }

                break;
            case ADV_TIME_CHK_FIELD:
                if (!(Boolean)newValue) {
                    this.getModel().setValue(TOP_ADVERT_TIME,30);
                }else{
                    this.getModel().setValue(TOP_ADVERT_TIME,0);
                }
                break;
            case URG_ADVCNT_CHK_FIELD:
                if (!(Boolean)newValue) {
                    this.getModel().setValue(URGENT_ADVERT_CNT,5);
                }else{
                    this.getModel().setValue(URGENT_ADVERT_CNT,0);
                }
                break;
            case URG_ADVTIME_CHK_FIELD:
                if (!(Boolean)newValue) {
                    this.getModel().setValue(URGENT_ADVERT_TIME,30);
                }else{
                    this.getModel().setValue(URGENT_ADVERT_TIME,0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置默认值
     */
    private void setHireDefaultValue() {
        // The change-range dropdown is filled before the labor-relation dropdown; the two steps
        // share no state.
        setChangeRangeField();
        setLaborRelTypeClsField();

        LOG.info("ParamConfigPlugin.setHireDefaultValue END");
    }

    /**
     * 加载变动类别作为变动范围的下拉项，为空时设置默认值
     */
    private void setChangeRangeField() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hpfs_chgcategory");
        // The always-true condition loads every hpfs_chgcategory record, with no filtering.
        QFilter filter = QFilter.of("1=1");
        DynamicObject[] changeCategoryDys = serviceHelper.load("id,name", new QFilter[]{filter});

        MulComboEdit mulComboEdit = this.getControl("changerangefield");
        // Options keep the order in which the records were loaded. Each option stores the record
        // id as a string and shows its name as the caption.
        List<ComboItem> itemList = new ArrayList<>(changeCategoryDys.length);

        for (DynamicObject changeCategoryDy : changeCategoryDys) {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(changeCategoryDy.getString("id"));
            comboItem.setCaption(new LocaleString(changeCategoryDy.getString("name")));
            itemList.add(comboItem);
        }

        // The option list is replaced on every bind, so it always matches the records loaded this
        // time.
        mulComboEdit.setComboItems(itemList);

        // The default is applied only when the stored value is null or empty. The default is a
        // comma-separated id string in the same form the control stores.
        if (HRStringUtils.isEmpty(this.getModel().getDataEntity().getString("changerangefield"))) {
            LOG.info("ParamConfigPlugin.setHireDefaultValue changerangefield is empty...");
            this.getModel().setValue("changerangefield", "1050,1060");
            // Refreshes the control on the client so the default appears without a reload.
            this.getView().updateView("changerangefield");
        }
    }

    /**
     * 加载用工关系类型类别作为下拉项，为空时设置默认值
     */
    private void setLaborRelTypeClsField() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_laborreltypecls");
        QFilter filter = QFilter.of("1=1");
        DynamicObject[] laborRelTypeClsDys = serviceHelper.load("id,name", new QFilter[]{filter});

        MulComboEdit mulComboEdit = this.getControl("laborreltypecls");
        List<ComboItem> itemList = new ArrayList<>(laborRelTypeClsDys.length);

        for (DynamicObject laborRelTypeClsDy : laborRelTypeClsDys) {
            ComboItem comboItem = new ComboItem();
            comboItem.setValue(laborRelTypeClsDy.getString("id"));
            comboItem.setCaption(new LocaleString(laborRelTypeClsDy.getString("name")));
            itemList.add(comboItem);
        }

        mulComboEdit.setComboItems(itemList);

        // Same rule as the change range: the default is written only when nothing is stored yet.
        if (HRStringUtils.isEmpty(this.getModel().getDataEntity().getString("laborreltypecls"))) {
            LOG.info("ParamConfigPlugin.setHireDefaultValue laborreltypecls is empty...");
            this.getModel().setValue("laborreltypecls", "1010");
            this.getView().updateView("laborreltypecls");
        }
    }


    /**
     * 勾选对应复选框时将广告数量和时长置为0
     */
    private void setAdvertValue() {
        // Reads the checkboxes' initial values; unticked checkboxes leave their number fields at
        // whatever default the model gives them.
        DynamicObject dataEntity = this.getModel().getDataEntity();

        boolean isAdvChk = dataEntity.getBoolean(ADVCNT_CHK_FIELD);
        if(isAdvChk) {
            this.getModel().setValue(TOP_ADVERT_CNT,0);
        }

        boolean isAdvTimeChk = dataEntity.getBoolean(ADV_TIME_CHK_FIELD);
        if(isAdvTimeChk) {
            this.getModel().setValue(TOP_ADVERT_TIME,0);
        }

        boolean isUrgAdvChk = dataEntity.getBoolean(URG_ADVCNT_CHK_FIELD);
        if(isUrgAdvChk) {
            this.getModel().setValue(URGENT_ADVERT_CNT,0);
        }

        boolean isUrgAdvTimeChk = dataEntity.getBoolean(URG_ADVTIME_CHK_FIELD);
        if(isUrgAdvTimeChk) {
            this.getModel().setValue(URGENT_ADVERT_TIME,0);
        }
    }
}

// Replacement for the base-data application: marks properties whose changes are no user edits.
package kd.tsc.tsrbd.common.util;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;

public final class NotDataChangeUtils {
    private NotDataChangeUtils() {
    }

    public static void setPropertyNotDataChanged(IDataModel model, String... properties) {
        ((AbstractFormDataModel) model).setNotDataChangedProperties(properties);
    }
}

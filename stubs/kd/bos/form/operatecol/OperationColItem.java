// Stand-in for the host platform: one operation link in a list's operation column.
package kd.bos.form.operatecol;

import kd.bos.dataentity.entity.LocaleString;

public class OperationColItem {
    private final String operationKey;
    private LocaleString operationName;
    private boolean visible = true;
    private String foreColor;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
        this.operationName = new LocaleString(operationKey);
    }

    public String getOperationKey() {
        return operationKey;
    }

    public LocaleString getOperationName() {
        return operationName;
    }

    public void setOperationName(LocaleString operationName) {
        this.operationName = operationName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}

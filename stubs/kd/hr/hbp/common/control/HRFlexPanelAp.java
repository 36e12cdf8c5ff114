// Stand-in for the host platform: builds a flex panel's description.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp extends FlexPanelAp {
    public static class Builder {
        private final HRFlexPanelAp panel = new HRFlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
        }

        public Builder setDirection(String direction) {
            panel.style.put("direction", direction);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            panel.style.put("alignItems", alignItems);
            return this;
        }

        public Builder setJustifyContent(String justifyContent) {
            panel.style.put("justifyContent", justifyContent);
            return this;
        }

        public Builder setWrap(boolean wrap) {
            panel.style.put("wrap", wrap);
            return this;
        }

        public Builder setGrow(int grow) {
            panel.style.put("grow", grow);
            return this;
        }

        public Builder setShrink(int shrink) {
            panel.style.put("shrink", shrink);
            return this;
        }

        public HRFlexPanelAp build() {
            return panel;
        }
    }
}

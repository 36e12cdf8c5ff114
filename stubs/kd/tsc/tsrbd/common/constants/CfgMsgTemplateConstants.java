// Replacement for the base-data application: the forms of the message templates.
package kd.tsc.tsrbd.common.constants;

public interface CfgMsgTemplateConstants {
    /** The preview of a template's messages: it shows the tabs cached under "tabItems". */
    String MSG_TEMPLATE_ENTITY2 = "tsrbd_msgtplpreview";
}

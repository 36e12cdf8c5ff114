// Stand-in for the host platform: the base of the HR dynamic forms that list rows in an entry.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicListBasePlugin extends AbstractFormPlugin {
}

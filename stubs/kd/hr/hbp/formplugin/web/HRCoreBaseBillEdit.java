// Stand-in for the host platform: the base of the HR bill edit plug-ins.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillEdit extends HRDataBaseEdit {
}

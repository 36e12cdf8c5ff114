// Stand-in for the host platform: the base of the HR bill list plug-ins.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillList extends HRDataBaseList {
}

// Stand-in for the host platform: the base of the HR query lists.
package kd.hr.hbp.formplugin.web.query;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class QueryListPlugin extends HRDataBaseList {
}

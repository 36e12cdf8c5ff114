// Replacement for the base-data application: employee look-ups read from the store.
package kd.tsc.tsrbd.business.infrastructure.client.employee.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HrpiEmployeeInfoServiceImpl implements IHrpiEmployeeInfoService {
    public Long getEmpId(long userId) {
        DynamicObject[] employees = new HRBaseServiceHelper("hrpi_employee").load("id",
                new QFilter("user", "=", userId).toArray());
        return employees.length == 0 ? null : employees[0].getLong("id");
    }

    public DynamicObject getEmpentrel(long employeeId) {
        DynamicObject[] relations = new HRBaseServiceHelper("hrpi_empentrel")
                .load("id", new QFilter("employee", "=", employeeId).toArray());
        return relations.length == 0 ? null : relations[0];
    }
}

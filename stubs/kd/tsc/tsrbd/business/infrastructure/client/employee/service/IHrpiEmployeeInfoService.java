// Replacement for the base-data application: employee look-ups over the employee records in the store.
package kd.tsc.tsrbd.business.infrastructure.client.employee.service;

import kd.bos.dataentity.entity.DynamicObject;

public interface IHrpiEmployeeInfoService {
    static IHrpiEmployeeInfoService getInstance() {
        return new HrpiEmployeeInfoServiceImpl();
    }

    /** The employee (hrpi_employee) of the user, or null. */
    Long getEmpId(long userId);

    /** The employee's employment relation (hrpi_empentrel), or null. */
    DynamicObject getEmpentrel(long employeeId);
}

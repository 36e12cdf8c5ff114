// Replacement for the base-data application: person information of users, read from the store.
package kd.tsc.tsrbd.business.infrastructure.client.employee.service;

public final class PersonInfoHelper {
    private PersonInfoHelper() {
    }

    /** The employee of the user, or 0 when the user is no employee. */
    public static Long getEmpId(long userId) {
        Long empId = IHrpiEmployeeInfoService.getInstance().getEmpId(userId);
        return empId == null ? 0L : empId;
    }
}

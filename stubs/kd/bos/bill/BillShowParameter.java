// Stand-in for the host platform: opens a bill form on one stored record, or on new data.
package kd.bos.bill;

import kd.bos.base.BaseShowParameter;

public class BillShowParameter extends BaseShowParameter {
}

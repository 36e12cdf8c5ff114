// Stand-in for the host platform: the base of the operations started on a form.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractOperate {
    public abstract String getOperateKey();

    public abstract OperateOption getOption();
}

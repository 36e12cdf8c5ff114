/*
 * Mutable result of an urge attempt. The flag marks that a reminder was sent, and showMessages
 * holds the reasons when none was sent.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

import java.util.ArrayList;
import java.util.List;

/**
 * 催促评价的结果：是否已催促，未催促时的原因
 */
public class IntvUrgeResultEntity {

    public final List<String> showMessages = new ArrayList<>();

    private boolean utgeCheckRes;

    public boolean isUtgeCheckRes() {
        return utgeCheckRes;
    }

    public void setUtgeCheckRes(boolean utgeCheckRes) {
        this.utgeCheckRes = utgeCheckRes;
    }
}

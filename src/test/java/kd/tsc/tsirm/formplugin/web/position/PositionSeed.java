/*
 * Builds linked records in the shared DataStore: a position with its bill, then application files
 * and adverts that point at that position. Call position first, because appFiles copies the
 * position's createorg onto each file.
 */
package kd.tsc.tsirm.formplugin.web.position;

import static kd.bos.host.DataStore.record;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/** Seeds positions with their bill, application files and adverts. */
final class PositionSeed {
    private PositionSeed() {
    }


    /** A position in that status, created by the org, with its bill in that bill status. */
    static DynamicObject position(String name, String status, String billStatus, DynamicObject org) {
        // The bill is recorded first so that the position can hold it as vid. The bill gets its
        // back-reference positionbaseid only after the position exists, and the save below stores
        // that change.
        DynamicObject bill = record("tsirm_positionbill", "billno", name + "-bill", "billstatus", billStatus,
                "name", name);
        // number is the name upper-cased, so dev becomes DEV. billno repeats the bill's number,
        // name plus -bill, and recruitnum is always 3.
        DynamicObject position = record("tsirm_position", "name", name, "number", name.toUpperCase(),
                "positionstatus", status, "billstatus", billStatus, "billno", name + "-bill", "vid", bill,
                "createorg", org, "recruitnum", new BigDecimal(3));
        bill.set("positionbaseid", position);
        DataStore.save(bill);
        return position;
    }

    /**
     * Records one file per status given, in order, so an empty call makes none.
     */
    static void appFiles(DynamicObject position, String... fileStatuses) {
        for (String fileStatus : fileStatuses) {
            record("tsirm_appfile", "position", position, "filestatus", fileStatus, "createorg", position.get("createorg"));
        }
    }

    /**
     * Records one advert for the position with the given advert status.
     */
    static void advert(DynamicObject position, String advertStatus) {
        record("tsirm_advert", "position", position, "advertstatus", advertStatus);
    }
}

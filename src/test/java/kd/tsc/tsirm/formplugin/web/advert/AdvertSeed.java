package kd.tsc.tsirm.formplugin.web.advert;

import static kd.bos.host.DataStore.record;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

/** Seeds positions, channels and adverts with their publication bills. */
final class AdvertSeed {
    private AdvertSeed() {
    }


    /** An advert of the position on the channel, with its publication bill in that bill status. */
    static DynamicObject advert(String name, String advertStatus, DynamicObject position, DynamicObject channel,
                                String billStatus) {
        DynamicObject advert = record("tsirm_advert", "fullname", name, "advertstatus", advertStatus,
                "position", position, "channel", channel, "approvestatus", billStatus, "recruitnum", 2,
                "createorg", position.get("createorg"));
        DynamicObject bill = record("tsirm_advertbill", "billno", name + "-bill", "billstatus", billStatus,
                "position", position, "fullname", name, "createtime", new Date());
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("channel", channel);
        row.set("advert", advert);
        DataStore.save(bill);
        advert.set("approvalid", bill.getPkValue());
        return DataStore.save(advert);
    }
}

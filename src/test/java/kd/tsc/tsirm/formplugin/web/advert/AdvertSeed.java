package kd.tsc.tsirm.formplugin.web.advert;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.DataStore;

/** Seeds positions, channels and adverts with their publication bills. */
final class AdvertSeed {
    private AdvertSeed() {
    }

    static DynamicObject record(String entity, Object... fieldsAndValues) {
        DynamicObject record = new DynamicObject(new DynamicObjectType(entity));
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            record.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return DataStore.save(record);
    }

    /** An advert of the position on the channel, with its publication bill in that bill status. */
    static DynamicObject advert(String name, String advertStatus, DynamicObject position, DynamicObject channel,
                                String billStatus) {
        DynamicObject advert = record("tsirm_advert", "fullname", name, "advertstatus", advertStatus,
                "position", position, "channel", channel, "approvestatus", billStatus, "recruitnum", 2);
        DynamicObject bill = record("tsirm_advertbill", "billno", name + "-bill", "billstatus", billStatus,
                "position", position, "fullname", name);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("channel", channel);
        row.set("advert", advert);
        DataStore.save(bill);
        advert.set("approvalid", bill.getPkValue());
        return DataStore.save(advert);
    }
}

/*
 * Seeds DataStore with two positions and three adverts, then checks how its filters, queries and
 * loads answer. A1 points to Developer with channels web and mail, A2 points to Tester with mail,
 * and A3 has no position and no channel rows.
 */
package kd.bos.host;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/** The store's rules that every query of the jobs rests on. */
public class DataStoreTest {
    private DynamicObject dev;
    private DynamicObject qa;

    @Before
    public void seed() {
        // Clears the static store first so records from other tests do not leak in.
        DataStore.clear();
        dev = record("tsirm_position", "name", "Developer");
        DataStore.save(dev);
        qa = record("tsirm_position", "name", "Tester");
        DataStore.save(qa);
        advert("A1", dev, "web", "mail");
        advert("A2", qa, "mail");
        advert("A3", null);
    }

    @Test
    public void filtersFollowReferencesEntriesAndJoins() {
        assertEquals("[A1]", numbers(new QFilter("position.name", "=", "Developer")));
        // The pk value and the id field are interchangeable, and in takes a list.
        assertEquals("[A1, A2]", numbers(new QFilter("position.id", "in", Arrays.asList(dev.getPkValue(), qa.getLong("id")))));
        // A reference field compared directly with an id matches the referenced record.
        assertEquals("[A1]", numbers(new QFilter("position", "=", dev.getLong("id"))));
        assertEquals("[A1]", numbers(new QFilter("entryentity.channel", "=", "web")));
        // Field names match without regard to case, and and() requires both conditions.
        assertEquals("[A1]", numbers(new QFilter("Position.Name", "=", "Developer").and("EntryEntity.Channel", "=", "web")));
        // not in over entry rows drops a record if any row matches: A1 is out for web despite also
        // having mail, and A3 with no rows is in.
        assertEquals("[A2, A3]", numbers(new QFilter("entryentity.channel", "not in", new String[]{"web"})));
        // A3 is the only advert without a position.
        assertEquals("[A3]", numbers(new QFilter("position", "is null", null)));
        // _ in like matches one character, so A1, A2 and A3 all match before != removes A2.
        assertEquals("[A1, A3]", numbers(new QFilter("number", "like", "A_")
                .and(new QFilter("number", "!=", "A2"))));
        assertEquals("[A2, A3]", numbers(new QFilter("number", "=", "A2").or("number", "=", "A3")));
        // 1=1 matches every record.
        assertEquals("[A1, A2, A3]", numbers(QFilter.of("1=1")));
    }

    @Test
    public void queryGivesFieldsUnderTheAskedNamesAndARowPerEntryRow() {
        // The filter keeps A1 and A2, and number desc puts A2 first.
        DynamicObjectCollection rows = DataStore.query("tsirm_advert", "number, position.name as posname, entryentity.channel",
                new QFilter("position", "is not null", null).toArray(), "number desc");
        // A field without an alias keeps its dotted path as key; A1 gives one row per channel, in
        // insertion order.
        assertEquals("[A2/Tester/mail, A1/Developer/web, A1/Developer/mail]", rows.stream()
                .map(r -> r.get("number") + "/" + r.get("posname") + "/" + r.get("entryentity.channel"))
                .collect(Collectors.toList()).toString());
    }

    @Test
    public void loadedReferencesShowTheStoredRecordAndCopiesStaySeparate() {
        dev.set("name", "Senior developer");
        DataStore.save(dev);
        DynamicObject loaded = DataStore.load("tsirm_advert", new QFilter("number", "=", "A1").toArray(), null).get(0);
        // The loaded reference shows the position as last saved.
        assertEquals("Senior developer", loaded.getString("position.name"));
        loaded.set("number", "changed");
        // Changing the loaded copy does not reach the store, so A1 is still found.
        assertEquals("[A1]", numbers(new QFilter("number", "=", "A1")));
    }

    private static void advert(String number, DynamicObject position, String... channels) {
        DynamicObject advert = record("tsirm_advert", "number", number);
        advert.set("position", position);
        for (String channel : channels) {
            // addNew appends an entry row and returns it so its channel can be set.
            advert.getDynamicObjectCollection("entryentity").addNew().set("channel", channel);
        }
        DataStore.save(advert);
    }

    private static DynamicObject record(String entity, String field, Object value) {
        DynamicObject record = new DynamicObject(new DynamicObjectType(entity));
        record.set(field, value);
        return record;
    }

    private static String numbers(QFilter filter) {
        // Sorts by number so the string is stable, e.g. "[A1, A2]".
        return DataStore.load("tsirm_advert", filter.toArray(), "number").stream()
                .map(r -> r.getString("number")).collect(Collectors.toList()).toString();
    }
}

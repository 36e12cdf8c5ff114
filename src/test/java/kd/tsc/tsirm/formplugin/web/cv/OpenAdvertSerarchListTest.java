/*
 * Checks the open-advert list: filtering by search text from the firstOpenKey parameter or from
 * the search box, and widening an organisation filter. The seed builds a three-level organisation
 * tree and one workplace in Hangzhou. It also builds three adverts in status S, two on the channel
 * keyed INTRECO_CHANNEL_ID and one on another channel. Names are read from the list rows and
 * sorted, so the checks do not depend on row order.
 */
package kd.tsc.tsirm.formplugin.web.cv;

import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Search;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.constants.ChannelConstants;

public class OpenAdvertSerarchListTest {
    /**
     * The middle organisation. A filter on it must also match adverts attached to its child
     * Backend.
     */
    private DynamicObject rnd;

    @Before
    public void seed() {
        DataStore.clear();
        DynamicObject root = record("bos_adminorg", "name", "Group");
        rnd = record("bos_adminorg", "name", "R&D", "parentorg", root);
        DynamicObject backend = record("bos_adminorg", "name", "Backend", "parentorg", rnd);
        DynamicObject intreco = record("tsrbd_channel", "id", ChannelConstants.INTRECO_CHANNEL_ID);
        DynamicObject hangzhou = record("hbss_workplace", "city", record("bos_city", "name", "Hangzhou"));
        advert("Java developer", intreco, backend, hangzhou);
        advert("Tester", intreco, root, null);
        // Sales is on a different channel and appears in none of the lists below.
        advert("Sales", record("tsrbd_channel", "name", "Campus"), root, null);
    }

    @Test
    public void searchTextMatchesNamesOrCitiesAndEveryWordMustMatch() {
        ListView list = open("Java");
        assertEquals("[Java developer]", names(list));
        // Every word has to match a name or a city. No single advert matches both "Java" and
        // "Tester", so the list is empty.
        list.<Search>getControl("searchap").enter("Java Tester");
        assertEquals("[]", names(list));
        list.<Search>getControl("searchap").enter("Hangzhou");
        assertEquals("[Java developer]", names(list));
        // Replacing the first plug-in with a new instance before refresh stands for a later
        // request. The last search text, Hangzhou, must survive that swap.
        OpenAdvertSerarchList nextRequest = new OpenAdvertSerarchList();
        nextRequest.setView(list);
        list.getPlugins().set(0, nextRequest);
        list.refresh();
        assertEquals("[Java developer]", names(list));
        // An empty search drops the text filter and leaves both adverts on the INTRECO channel.
        list.<Search>getControl("searchap").enter("");
        assertEquals("[Java developer, Tester]", names(list));
    }

    @Test
    public void orgConditionWidensToSubOrgs() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_advertopen");
        // The filter names only R&D, yet Java developer is listed because its organisation,
        // Backend, sits under R&D. Tester, attached to the root, stays out.
        parameter.getListFilterParameter().getQFilters().add(new QFilter("adminorgsdpt.fbasedataid.id", "=", rnd.getPkValue()));
        assertEquals("[Java developer]", names(Host.open(parameter)));
    }

    private static ListView open(String firstOpenKey) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("tsirm_advertopen");
        parameter.setCustomParam("firstOpenKey", firstOpenKey);
        return Host.open(parameter);
    }

    private static void advert(String name, DynamicObject channel, DynamicObject org, DynamicObject workplace) {
        DynamicObject advert = record("tsirm_advert", "fullname", name, "advertstatus", "S", "channel", channel);
        // Each advert gets one organisation row. A workplace row is added only when a workplace is
        // given, so only Java developer has a city.
        advert.getDynamicObjectCollection("adminorgsdpt").addNew().set("fbasedataid", org);
        if (workplace != null) {
            advert.getDynamicObjectCollection("workaddrs").addNew().set("fbasedataid", workplace);
        }
        DataStore.save(advert);
    }

    private static String names(ListView list) {
        List<String> names = list.rows.stream().map(r -> r.getString("fullname")).sorted().collect(Collectors.toList());
        return names.toString();
    }
}

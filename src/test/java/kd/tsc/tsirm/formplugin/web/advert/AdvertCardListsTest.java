/*
 * Opens the employee-facing card lists through Host and checks their rows, cells, pickers and
 * collect actions against stored records. seed sets the current user and builds a three-level org
 * tree: Group, then R&D, then Backend. It also stores three adverts on the channel with id
 * ChannelConstants.INTRECO_CHANNEL_ID: Java developer in Backend with a Shanghai workplace, Tester
 * in Group, and Closed with status D. openJobs opens the job list with an optional org filter.
 * openFavourites reaches favourites by the same clicks from the home page, so that path is tested
 * as well.
 */
package kd.tsc.tsirm.formplugin.web.advert;

import static kd.tsc.tsirm.formplugin.web.advert.AdvertSeed.advert;
import static kd.bos.host.DataStore.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.host.DataStore;
import kd.bos.host.Host;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsrbd.common.constants.ChannelConstants;

/** The open job list, the favourites list and its empty state. */
public class AdvertCardListsTest {
    private DynamicObject root;
    private DynamicObject rnd;
    private DynamicObject backend;
    private DynamicObject javaAdvert;
    private DynamicObject qaAdvert;

    @Before
    public void seed() {
        DataStore.clear();
        // Collect relations are stored per current user, so a user id must be set before any list
        // opens.
        RequestContext.get().setCurrUserId(record("bos_user", "name", "Li Lei").getLong("id"));
        root = record("bos_adminorg", "name", "Group");
        rnd = record("bos_adminorg", "name", "R&D", "parentorg", root);
        backend = record("bos_adminorg", "name", "Backend", "parentorg", rnd);
        DynamicObject intreco = record("tsrbd_channel", "id", ChannelConstants.INTRECO_CHANNEL_ID, "name", "Intranet");
        DynamicObject position = record("tsirm_position", "name", "Developer", "positionstatus", "A");
        javaAdvert = advert("Java developer", "S", position, intreco, "C");
        // The org and workplace are added to the collections after AdvertSeed has saved the
        // advert, hence the second save.
        javaAdvert.getDynamicObjectCollection("adminorgsdpt").addNew().set("fbasedataid", backend);
        javaAdvert.getDynamicObjectCollection("workaddrs").addNew().set("fbasedataid",
                record("hbss_workplace", "name", "Tower", "city", record("bos_city", "name", "Shanghai")));
        DataStore.save(javaAdvert);
        qaAdvert = advert("Tester", "S", position, intreco, "C");
        qaAdvert.getDynamicObjectCollection("adminorgsdpt").addNew().set("fbasedataid", root);
        DataStore.save(qaAdvert);
        // Status D; only two of the three adverts are listed.
        advert("Closed", "D", position, intreco, "C");
    }

    @Test
    public void jobListShowsOpenIntranetAdvertsOfTheChosenOrgTree() {
        ListView all = openJobs(null);
        assertEquals(2, all.rows.size());
        // Filtering on R&D also matches Backend below it: R&D gives only Java, Backend gives Java,
        // and Group gives both.
        ListView rndJobs = openJobs(new QFilter("adminorgsdpt.fbasedataid.id", "=", rnd.getPkValue()));
        assertEquals(Collections.singletonList(javaAdvert.getPkValue()), Collections.singletonList(rndJobs.rows.get(0).getPkValue()));
        assertEquals(1, rndJobs.rows.size());
        assertEquals(1, openJobs(new QFilter("adminorgsdpt.fbasedataid.id", "=", backend.getPkValue())).rows.size());
        assertEquals(2, openJobs(new QFilter("adminorgsdpt.fbasedataid.id", "=", root.getPkValue())).rows.size());

        // A hyperlink opens tsirm_advertopen under app hssc, and a double click opens a page whose
        // id starts with the list's page id and an underscore.
        all.hyperLinkClick("cardlistcolumnap", 0);
        BaseShowParameter advertPage = (BaseShowParameter) all.shownForms.get(0);
        assertEquals("tsirm_advertopen", advertPage.getFormId());
        assertEquals("hssc", advertPage.getAppId());
        all.rowDoubleClick(0);
        assertTrue(all.shownForms.get(1).getPageId().startsWith(all.getPageId() + "_"));
    }

    @Test
    public void jobListPickersAreNarrowed() {
        ListView jobs = openJobs(null);
        ListShowParameter orgs = jobs.filterColumnLookUp("adminorgsdpt.fbasedataid.id");
        // The org picker is narrowed through the bizQFilterKey custom parameter, and the city
        // picker gets one id filter holding the one seeded city.
        assertEquals("parentorg.id = 0 1 more", orgs.getCustomParam("bizQFilterKey"));
        ListShowParameter cities = jobs.filterColumnLookUp("workaddrs.fbasedataid.city.name");
        Object cityIds = cities.getListFilterParameter().getQFilters().get(0).getValue();
        assertEquals(1, ((java.util.Collection<?>) cityIds).size());
    }

    @Test
    public void jobCardsCollectAndShowCities() {
        ListView jobs = openJobs(null);
        // Row order is not fixed, so the Java row is found by pk.
        int javaRow = jobs.rows.get(0).getPkValue().equals(javaAdvert.getPkValue()) ? 0 : 1;
        assertEquals("Shanghai", jobs.cells.get(javaRow).get("workaddrs.city.name"));
        // Cells carry computed flags: not yet collected, and iseduempty true since the seed sets
        // no education.
        assertEquals(false, jobs.cells.get(javaRow).get("iscollected"));
        assertEquals(true, jobs.cells.get(javaRow).get("iseduempty"));
        jobs.select(javaRow);
        // bar_collect stores a tsirm_useradvertrel row for the selected advert and shows
        // uncollect.
        jobs.click("bar_collect");
        assertEquals(Boolean.TRUE, jobs.visible.get("uncollect"));
        assertEquals(javaAdvert.getPkValue(),
                DataStore.load("tsirm_useradvertrel", null, null).get(0).getDynamicObject("advert").getPkValue());
    }

    @Test
    public void favouritesListTheUsersRelationsOrTheEmptyState() {
        ListView favourites = openFavourites();
        // With no relations the favourites list shows the empty-state form in the current form.
        FormShowParameter empty = favourites.shownForms.get(0);
        assertEquals("tsirm_favoriteadvertempty", empty.getFormId());
        assertEquals(ShowType.InCurrentForm, empty.getOpenStyle().getShowType());
        FormView emptyView = Host.open(empty);
        // The empty page's button opens the open job list.
        emptyView.click("buttonap");
        ListShowParameter jobs = (ListShowParameter) emptyView.shownForms.get(0);
        assertEquals("tsirm_openadvertlist", jobs.getFormId());
        assertEquals("tsirm_advertopen", jobs.getBillFormId());

        // One relation is stored for the current user and one for user -1; only the first must be
        // listed, and no empty state is shown.
        record("tsirm_useradvertrel", "user", RequestContext.get().getCurrUserId(), "advert", javaAdvert, "type", "1");
        record("tsirm_useradvertrel", "user", -1L, "advert", qaAdvert, "type", "1");
        favourites = openFavourites();
        assertTrue(favourites.shownForms.isEmpty());
        assertEquals(1, favourites.rows.size());
        // Cell keys are prefixed with advert because the rows are relation records.
        assertEquals(true, favourites.cells.get(0).get("advert.iscollected"));
        assertEquals(true, favourites.cells.get(0).get("advert.isworkyearempty"));

        // Double clicking opens the advert itself, by its pk rather than the relation's.
        favourites.rowDoubleClick(0);
        BaseShowParameter advertPage = (BaseShowParameter) favourites.shownForms.get(0);
        assertEquals(javaAdvert.getPkValue(), advertPage.getPkId());
        favourites.select(0);
        // Uncollecting deletes the current user's relation, and every notice posted must be the
        // success text.
        favourites.click("bar_uncollect");
        assertTrue(DataStore.load("tsirm_useradvertrel", new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray(), null).isEmpty());
        assertEquals(new HashSet<>(Arrays.asList("success: 取消收藏")), new HashSet<>(favourites.notices));
    }

    /**
     * A null filter opens the unfiltered list; otherwise the filter is added to the list's
     * QFilters before opening.
     */
    private static ListView openJobs(QFilter orgFilter) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("tsirm_openadvertlist");
        parameter.setBillFormId("tsirm_advertopen");
        if (orgFilter != null) {
            parameter.getListFilterParameter().getQFilters().add(orgFilter);
        }
        return Host.open(parameter);
    }

    /** My favourites, as the home page's icon opens them: the personal centre's tab page. */
    private static ListView openFavourites() {
        FormShowParameter home = new FormShowParameter();
        home.setFormId("tsirm_homepage");
        FormView homeView = Host.open(home);
        homeView.click("favorite");
        // The home page's favorite click shows the personal centre, whose third shown form,
        // targeting tab_favoriteadvert, is the favourites list.
        FormView centre = Host.open(homeView.shownForms.get(0));
        FormShowParameter favourites = centre.shownForms.get(2);
        assertEquals("tab_favoriteadvert", favourites.getOpenStyle().getTargetKey());
        return Host.open(favourites);
    }
}

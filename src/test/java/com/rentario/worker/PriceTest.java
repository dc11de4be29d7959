/*
 * Tests the service, materials and all-inclusive price screens and their shared SearchActivity
 * against the test server. setUp logs in and saves a city code first, so each screen loads that
 * city's prices. screen starts a price screen and waits for its list to fill. opened, typed and
 * search drive SearchActivity and hand its result back to the price screen by hand. rows and
 * assertRow then check the rows the adapter builds.
 */
package com.rentario.worker;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentario.worker.activity.AllIncludeActivity;
import com.rentario.worker.activity.MaterialsPriceActivity;
import com.rentario.worker.activity.SearchActivity;
import com.rentario.worker.activity.ServicePriceActivity;
import com.rentario.worker.util.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriceTest {

    @Rule
    public final Run.Server server = new Run.Server();

    @Before
    public void setUp() throws Exception {
        Run.login("13800000001", "123456");
        // Saved after login and before any screen starts, because the screens read the city code
        // when they load.
        PreferenceStore.saveCityCode(RuntimeEnvironment.getApplication(), "010");
    }

    // Each price screen lists the server's prices of its type for the saved city.
    @Test
    public void priceScreensListPricesOfSavedCity() throws Exception {
        assertRow(rows(screen(ServicePriceActivity.class), R.id.materials_price_list_view, 5), 0, "水管维修", "1.0");
        assertRow(rows(screen(MaterialsPriceActivity.class), R.id.materials_price_list_view, 4), 3, "厨房水龙头", "九牧");
        assertRow(rows(screen(AllIncludeActivity.class), R.id.all_price_list_view, 3), 2, "全屋电路检修全包", "两室一厅以内");
    }

    // A search by name returns the matching prices of the screen's type to it; a tapped history row searches again.
    @Test
    public void searchReturnsMatchesAndKeepsHistory() throws Exception {
        ServicePriceActivity service = screen(ServicePriceActivity.class);
        // Searches stay on the screen's own type: "电路" on the service screen returns one row,
        // while "水" returns two rows on the materials and all-inclusive screens.
        search(service, typed(service, "电路"));
        assertRow(rows(service, R.id.materials_price_list_view, 1), 0, "电路检修", "1.5");
        MaterialsPriceActivity materials = screen(MaterialsPriceActivity.class);
        search(materials, typed(materials, "水"));
        assertRow(rows(materials, R.id.materials_price_list_view, 2), 1, "厨房水龙头", "九牧");
        AllIncludeActivity all = screen(AllIncludeActivity.class);
        search(all, typed(all, "水"));
        assertRow(rows(all, R.id.all_price_list_view, 2), 0, "卫生间防水全包", "含材料及人工，保修两年");

        service = screen(ServicePriceActivity.class);
        // The search history is shared across screens and keeps distinct names newest first. After
        // searching "电路", "水" and "水", it holds 2 entries with "水" at row 0, so tapping row 1
        // searches "电路" again.
        SearchActivity again = opened(service);
        ListView history = (ListView) again.findViewById(R.id.search_history_list);
        assertEquals(2, history.getCount());
        assertEquals("水", text(history, 0, R.id.search_history_tv));
        history.performItemClick(null, 1, 1);
        search(service, again);
        assertRow(rows(service, R.id.materials_price_list_view, 1), 0, "电路检修", "1.5");
    }

    // Search: an empty name is refused and a name without match says so; neither returns.
    @Test
    public void searchRefusesEmptyNameAndReportsNoMatch() throws Exception {
        final SearchActivity search = typed(Run.start(MaterialsPriceActivity.class), "");
        assertEquals("请输入要搜索的名称", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_name_input)).setText("不存在的名称");
        search.findViewById(R.id.search_btn).performClick();
        Run.until(new Callable<Boolean>() {
            public Boolean call() {
                return "没有搜索到相关价目".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A search with no match must show its toast and leave SearchActivity open.
        assertFalse(search.isFinishing());
    }

    private static <T extends Activity> T screen(Class<T> type) throws Exception {
        final T screen = Run.start(type);
        // AllIncludeActivity uses its own list id, while the other two screens share
        // materials_price_list_view.
        final ListView list = (ListView) screen.findViewById(type == AllIncludeActivity.class
                ? R.id.all_price_list_view : R.id.materials_price_list_view);
        Run.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() > 0;
            }
        });
        return screen;
    }

    private static SearchActivity opened(Activity screen) {
        screen.findViewById(R.id.search_icon).performClick();
        return Run.start(SearchActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    private static SearchActivity typed(Activity screen, String name) {
        SearchActivity search = opened(screen);
        ((EditText) search.findViewById(R.id.search_name_input)).setText(name);
        search.findViewById(R.id.search_btn).performClick();
        return search;
    }

    private static void search(Activity screen, final SearchActivity search) throws Exception {
        Run.until(new Callable<Boolean>() {
            public Boolean call() {
                return search.isFinishing();
            }
        });
        // The search screen must finish with result code 101. The shadow then delivers its result
        // intent to the price screen by hand, since no real activity stack exists in the test.
        assertEquals(101, shadowOf(search).getResultCode());
        shadowOf(screen).receiveResult(search.getIntent(), 101, shadowOf(search).getResultIntent());
    }

    /**
     * Waits for at least count rows and then requires exactly count, so extra rows still fail once
     * loading is done.
     */
    private static ListView rows(Activity screen, int listId, final int count) throws Exception {
        final ListView list = (ListView) screen.findViewById(listId);
        Run.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() >= count;
            }
        });
        assertEquals(count, list.getCount());
        return list;
    }

    private static void assertRow(ListView list, int row, String name, String reference) {
        assertEquals(name, text(list, row, R.id.price_name));
        assertEquals(reference, text(list, row, R.id.price_reference));
    }

    private static String text(ListView list, int row, int id) {
        // Builds the row through the adapter with no recycled view, so rows that are not on screen
        // can be read as well.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}

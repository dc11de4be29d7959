/*
 * Drives the finished-orders history screen against the test server. It logs in, starts the
 * activity and waits for the worker header, which loads asynchronously. It then checks each of the
 * three pager tabs and loads a second page by flinging past the last row. The helpers share one
 * pattern: find the list inside the tab's fragment, poll with Run.until until the adapter holds
 * the expected rows, then assert the exact count. The order of the tab clicks matters, because the
 * final today block relies on the earlier switch to the month tab.
 */
package com.rentario.worker;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentario.worker.activity.HistoryOrderQueryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Rule
    public final Run.Server server = new Run.Server();

    // The worker's name, income and rating, the three tabs of finished orders, paging by pulling past the end.
    @Test
    public void historyShowsWorkerAndPagesFinishedOrders() throws Exception {
        Run.login("13800000001", "123456");
        final HistoryOrderQueryActivity activity = Run.start(HistoryOrderQueryActivity.class);
        final TextView name = (TextView) activity.findViewById(R.id.history_order_worker_name);
        // The name view starts with only the title suffix. Waiting until it changes means the
        // worker data has arrived, so the header asserts below do not race the request.
        Run.until(new Callable<Boolean>() {
            public Boolean call() {
                return !name.getText().toString().equals("师傅");
            }
        });
        assertEquals("张建国 师傅", name.getText().toString());
        // The expected text uses the default-locale NumberFormat, so for 1200 it carries whatever
        // digit grouping that locale gives.
        assertEquals("合计金额：" + NumberFormat.getInstance().format(1200),
                ((TextView) activity.findViewById(R.id.history_order_worker_income)).getText().toString());
        // The loose 0.25 tolerance accepts any rating from 4.55 to 5.05.
        assertEquals(4.8f, ((RatingBar) activity.findViewById(R.id.history_order_worker_rate)).getRating(), 0.25f);

        // The first page is exactly 10 rows starting at O1010. One pull appends exactly one more
        // row, and its number, O1020, sits at index 10.
        ListView today = rows(activity, 0, 10);
        assertEquals("O1010", number(today, 0));
        pull(today);
        rowsReach(today, 11);
        assertEquals("O1020", number(today, 10));

        activity.findViewById(R.id.history_order_btn_week_layout).performClick();
        rows(activity, 1, 10);
        activity.findViewById(R.id.history_order_btn_month_layout).performClick();
        ListView month = rows(activity, 2, 10);
        pull(month);
        rowsReach(month, 11);

        // Today's view, dropped while the month tab showed, is built again from its first page.
        activity.findViewById(R.id.history_order_btn_today_layout).performClick();
        today = rows(activity, 0, 10);
        assertEquals("O1010", number(today, 0));
        pull(today);
        rowsReach(today, 11);
    }

    /**
     * Finds the tab's fragment by FragmentPagerAdapter's tag format "android:switcher:<pager
     * id>:<position>", so tab is the page position 0 to 2. A page that has not been created leaves
     * fragment null and fails here.
     */
    private static ListView rows(HistoryOrderQueryActivity activity, int tab, int count) throws Exception {
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.history_order_view_pager + ":" + tab);
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.history_order_list_view))
                .getRefreshableView();
        rowsReach(list, count);
        return list;
    }

    /**
     * Polls until the list reaches count, then asserts equality. An extra row from a double load
     * therefore fails the test instead of passing.
     */
    private static void rowsReach(final ListView list, final int count) throws Exception {
        Run.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() >= count;
            }
        });
        assertEquals(count, list.getCount());
    }

    /**
     * Builds the row view afresh through the adapter with no convertView, so it works for rows
     * that are not on screen.
     */
    private static String number(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.history_order_item_order_number)).getText().toString();
    }

    /**
     * Moves to the last row and runs the main looper for a second so the move settles. It then
     * flings with positive velocity, which scrolls toward the end and triggers loading at the
     * bottom.
     */
    private static void pull(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.fling(2000);
    }
}

/*
 * Walks through MainActivity after a login: the location service it starts, its buttons, the
 * current-order dialog and two broadcasts it listens for. opened pops the next started activity
 * and checks its class. Each click that starts a screen must therefore be followed by one opened
 * call, or later checks read the wrong intent. The current order is set on the application object
 * directly from the server's order record, not through the order flow.
 */
package com.rentario.worker;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.rentario.worker.activity.MainActivity;
import com.rentario.worker.activity.MoreActivity;
import com.rentario.worker.activity.OrderActivity;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.model.Order;
import com.rentario.worker.order.OrderEnums.OrderType;
import com.rentario.worker.service.UpdateLocationService;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.view.DialogCurrentOrder;
import com.rentario.worker.view.DialogCustom;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final Run.Server server = new Run.Server();

    // Main screen buttons, current order dialog, location service binding and fixes, new order offer.
    @Test
    public void mainScreen() throws Exception {
        Run.login("13800000001", "123456");
        MainActivity main = Run.start(MainActivity.class);

        // The first started service is the location binding. Its extras carry the user type and
        // the interval stored at login.
        Intent bind = shadowOf(main).getNextStartedService();
        assertEquals(UpdateLocationService.class.getName(), bind.getComponent().getClassName());
        assertEquals("WORKER", bind.getStringExtra("userType"));
        assertEquals(60, bind.getIntExtra("interval", 0));

        // The four buttons are listed in the same order as OrderType's constants, so button i must
        // open OrderActivity with OrderType.values()[i]. Reordering either one breaks the test.
        int[] buttons = {R.id.main_btn_rush_order, R.id.main_btn_order, R.id.main_btn_appoint, R.id.main_btn_cancel};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(OrderType.values()[i], opened(main, OrderActivity.class).getSerializableExtra("ORDER_TYPE"));
        }
        main.findViewById(R.id.main_btn_more).performClick();
        opened(main, MoreActivity.class);

        // With no current order set, the button only shows a toast.
        main.findViewById(R.id.main_btn_current_order).performClick();
        assertEquals("你当前无接受订单", ShadowToast.getTextOfLatestToast());
        // Setting the current order on the application makes the same button open the dialog for
        // that order.
        WorkerApplication.getInstance().setCurrentOrder(new Order(server.get().getOrder("O1007")));
        main.findViewById(R.id.main_btn_current_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogCurrentOrder);
        assertEquals("O1007", ((TextView) dialog.findViewById(R.id.dialog_order_id)).getText().toString());
        // The dialog's call button dials the order's contact number directly with ACTION_CALL.
        dialog.findViewById(R.id.dialog_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000007", call.getDataString());

        // Both broadcasts go out before the wait. The asserts after the wait expect the location
        // to have been saved to preferences by then.
        main.sendBroadcast(new Intent("BROADCAST_ACTION_CHANGE_LOCATION").putExtra("geoLat", 39.9).putExtra("geoLng", 116.4));
        main.sendBroadcast(new Intent("BROADCAST_ACTION_ORDER_MESSAGE_MAIN").putExtra("ORDER_TYPE", OrderType.CANCEL));
        Run.until(() -> ShadowDialog.getLatestDialog() instanceof DialogCustom);
        LatLng saved = PreferenceStore.getLocation(main);
        assertEquals(39.9, saved.latitude, 1e-4);
        assertEquals(116.4, saved.longitude, 1e-4);
        // Confirming the dialog opens OrderActivity with the type that arrived in the broadcast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(OrderType.CANCEL, opened(main, OrderActivity.class).getSerializableExtra("ORDER_TYPE"));

        // Unbinding must release exactly one connection, the location binding made when the screen
        // started.
        main.unbindLocationService();
        assertEquals(1, shadowOf(main.getApplication()).getUnboundServiceConnections().size());
    }

    private static Intent opened(MainActivity main, Class<?> type) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}

/*
 * Loads finished orders dated from the current week's Sunday through today, adds each returned
 * item to the inherited orders list and redraws it afterwards. A loadedCount of 0 marks a fresh
 * load that clears the list before adding. Other values append to what earlier calls loaded.
 */
package com.rentario.worker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentario.worker.model.Order;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.DateUtils;
import com.rentario.worker.util.JsonResponseHandler;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderWeekFragment extends HistoryOrderBaseFragment {

    @Override
    protected void loadOrders(final int loadedCount) {
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        // Sunday is set within the calendar's current week, and
        // which week that is follows the first weekday of the locale passed above.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String sundayDate = DateUtils.formatDate(calendar.getTimeInMillis(), DateUtils.DATE_PATTERN);
        String now = DateUtils.formatNow(DateUtils.DATE_PATTERN);
        ApiRequests.queryOrders(getActivity(), loadedCount, 10, sundayDate, now, "FINISHED",
                new JsonResponseHandler() {

                    @Override
                    public void handleJson(String rawJsonData, JSONObject json) {
                        JSONArray jsonArr;
                        try {
                            // A null or empty body returns without clearing or redrawing, so the
                            // earlier page stays on screen. A malformed body is only logged
                            // through printStackTrace.
                            if (!json.isNull("body") && json.getJSONArray("body").length() > 0) {
                                jsonArr = json.getJSONArray("body");
                                // Clearing sits inside the non-empty branch, so the old list is
                                // dropped only once replacement items have arrived.
                                if (loadedCount == 0) {
                                    orders.clear();
                                }
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject jsonObj = jsonArr.getJSONObject(i);
                                    Order order = new Order(jsonObj);
                                    orders.add(order);
                                }
                                refreshList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Starts the inherited LoadMoreTask on every view creation, after the base class has built
        // the view that it fills.
        new LoadMoreTask().execute(new Void[0]);
        return contentView;
    }

}

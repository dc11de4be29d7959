/*
 * Loads finished orders whose range starts and ends on today's date, appends each returned item to
 * the inherited orders list and redraws it; a loadedCount of 0 clears the list first, so a reload
 * replaces it.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderTodayFragment extends HistoryOrderBaseFragment {

    @Override
    protected void loadOrders(final int loadedCount) {
        String today = DateUtils.formatNow(DateUtils.DATE_PATTERN);
        // The same formatted string is used for both ends, so the range is a single day;
        // loadedCount and the fixed 10 are passed to the request unchanged.
        ApiRequests.queryOrders(getActivity(), loadedCount, 10, today, today, "FINISHED",
                new JsonResponseHandler() {

                    @Override
                    public void handleJson(String rawJsonData, JSONObject json) {
                        JSONArray jsonArr;
                        try {
                            // A null or empty body changes nothing. Items parsed before a
                            // JSONException stay in the list, but refreshList is skipped.
                            if (!json.isNull("body") && json.getJSONArray("body").length() > 0) {
                                jsonArr = json.getJSONArray("body");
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
        // Starts the inherited LoadMoreTask each time the view is built, after super has created
        // it.
        new LoadMoreTask().execute(new Void[0]);
        return contentView;
    }

}

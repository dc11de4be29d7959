/*
 * Shows the worker's name, total income and rating above a three-tab pager of past orders for
 * today, this week and this month. The fragment list and the three tab buttons share index order
 * 0, 1, 2, which maps each button to its page. Tapping a tab calls selectTab and swiping fires
 * onPageSelected; both recolor the buttons through highlightTab, so the active tab stays marked
 * either way. The worker details come from one request made in onCreate.
 */
package com.rentario.worker.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.base.BaseTitleFragmentActivity;
import com.rentario.worker.fragment.HistoryOrderMonthFragment;
import com.rentario.worker.fragment.HistoryOrderTodayFragment;
import com.rentario.worker.fragment.HistoryOrderWeekFragment;
import com.rentario.worker.model.Worker;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.ToastUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderQueryActivity extends BaseTitleFragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager pager;
    private FragmentPagerAdapter pagerAdapter;

    private RelativeLayout todayLayout;
    private RelativeLayout weekLayout;
    private RelativeLayout monthLayout;

    private Button todayButton;
    private Button weekButton;
    private Button monthButton;

    private TextView workerNameText;
    private TextView incomeText;
    private RatingBar ratingBar;

    /**
     * Filled once by initViews; the pager adapter reads it for both count and pages, so its order
     * sets the tab order.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Clears all three buttons to gray first, so only the button for `position` keeps the
     * highlight; an index outside 0 to 2 leaves all gray.
     */
    private void highlightTab(int position)
    {
        resetTabColors();

        int textColor = getResources().getColor(R.color.color_main_bottom_text);

        switch (position) {
            case 0:
                todayButton.setTextColor(textColor);
                break;

            case 1:
                weekButton.setTextColor(textColor);
                break;

            case 2:
                monthButton.setTextColor(textColor);
                break;

            default:
                break;
        }
    }

    private void showWorkerInfo(Worker worker)
    {
        workerNameText.setText(worker.getWorkerName() + " 师傅");
        // Formats with the default locale, e.g. 12345.5 shows as "12,345.5" in a locale that
        // groups digits by commas.
        String income = NumberFormat.getInstance().format(worker.getTotalIncome());
        incomeText.setText("合计金额：" + income);
        ratingBar.setRating(worker.getRank());
    }

    private void selectTab(int position)
    {

        highlightTab(position);
        // Passing false jumps to the page without the scroll animation.
        pager.setCurrentItem(position, false);
    }

    /**
     * Must run before the adapter is set up in onCreate, because getCount reads the fragment list
     * it fills.
     */
    private void initViews()
    {

        todayLayout = (RelativeLayout) findViewById(R.id.history_order_btn_today_layout);
        todayButton = (Button) findViewById(R.id.history_order_btn_today);
        todayLayout.setOnClickListener(this);

        weekLayout = (RelativeLayout) findViewById(R.id.history_order_btn_week_layout);
        weekButton = (Button) findViewById(R.id.history_order_btn_week);
        weekLayout.setOnClickListener(this);

        monthLayout = (RelativeLayout) findViewById(R.id.history_order_btn_month_layout);
        monthButton = (Button) findViewById(R.id.history_order_btn_month);
        monthLayout.setOnClickListener(this);

        workerNameText = (TextView) findViewById(R.id.history_order_worker_name);
        incomeText = (TextView) findViewById(R.id.history_order_worker_income);
        ratingBar = (RatingBar) findViewById(R.id.history_order_worker_rate);

        HistoryOrderTodayFragment todayFragment = new HistoryOrderTodayFragment();
        HistoryOrderWeekFragment weekFragment = new HistoryOrderWeekFragment();
        HistoryOrderMonthFragment monthFragment = new HistoryOrderMonthFragment();

        fragments.add(todayFragment);
        fragments.add(weekFragment);
        fragments.add(monthFragment);
    }

    private void resetTabColors()
    {
        int textColor = getResources().getColor(R.color.color_gray);
        todayButton.setTextColor(textColor);
        weekButton.setTextColor(textColor);
        monthButton.setTextColor(textColor);
    }

    private void loadWorkerInfo()
    {

        // Reads the user id from the application's user info, so a user must be logged in before
        // this screen opens.
        ApiRequests.getWorkerDetail(this, WorkerApplication.getInstance().getUserInfo().getUserId(),
                new JsonResponseHandler() {
                    @Override
                    public void handleJson(String rawJsonData, JSONObject response)
                    {

                        try {
                            // A missing body shows a toast and leaves the header with its layout
                            // text.
                            if (response.isNull("body")) {
                                ToastUtil.show(HistoryOrderQueryActivity.this, "无法获取师傅信息！");
                                return;
                            }
                            JSONObject data = response.getJSONObject("body");
                            Worker worker = new Worker(data);
                            showWorkerInfo(worker);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onLeftButtonClick()
    {
        super.onLeftButtonClick();
        this.finish();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.history_order_btn_today_layout:
                selectTab(0);
                break;

            case R.id.history_order_btn_week_layout:
                selectTab(1);
                break;

            case R.id.history_order_btn_month_layout:
                selectTab(2);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order_query);
        initTitleBar(R.drawable.btn_back, R.string.navigation_title_history_order, 0);

        pager = (ViewPager) findViewById(R.id.history_order_view_pager);
        initViews();

        // Hands out the same three fragment instances kept in `fragments`, in list order.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount()
            {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position)
            {
                return fragments.get(position);
            }
        };

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // The first page is today, and onPageSelected is not called for the starting page, so its
        // button is highlighted here.
        todayButton.setTextColor(getResources().getColor(R.color.color_main_bottom_text));

        loadWorkerInfo();
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the tab colors in step when the page is changed by swiping rather than by tapping
        // a tab.
        highlightTab(position);
    }

}

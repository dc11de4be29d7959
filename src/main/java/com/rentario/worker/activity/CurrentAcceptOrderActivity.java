/*
 * Shows the worker's accepted but unfinished orders as a list, with a detail panel for whichever
 * order is selected. onCreate builds the image options and the empty order list, binds the views
 * with an adapter over that list, then requests the orders; the response refills the shared
 * `orders` list and updateOrderList selects and shows the first entry. Tapping a row updates the
 * adapter's selection and calls showOrder, which fills `currentOrder` and the detail views and
 * rebuilds the photo pager. onClick takes the detail view's actions (navigation dialog, phone
 * call, sound playback) and opens a full-screen image pager for a tapped photo.
 */
package com.rentario.worker.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.adapter.MapAppAdapter;
import com.rentario.worker.adapter.OrderItemAdapter;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.model.Order;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.DateUtils;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.SoundPlayer;
import com.rentario.worker.util.ToastUtil;
import com.rentario.worker.util.WorkerLogger;
import com.rentario.worker.image.FadeInDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the title bar, detail views and photo pages, and as
 * the item listener for the order list.
 */
public class CurrentAcceptOrderActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {
    private ListView orderListView;

    private RelativeLayout orderDetailLayout;
    private TextView phoneText;
    private ListView mapListView;
    private TextView addressText;
    private RelativeLayout appointTimeLayout;
    private TextView appointTimeText;
    private TextView problemText;
    private RelativeLayout problemPagerLayout;
    private ViewPager problemViewPager;
    /**
     * Replaced with a new instance every time showOrder runs, so it always holds the photos of the
     * order currently shown.
     */
    private OrderDetailProblemViewPagerAdapter problemAdapter;
    private Button soundButton;

    private SoundPlayer soundPlayer;

    /**
     * One list instance is shared with orderAdapter; loadOrders clears and refills it in place
     * rather than replacing it.
     */
    private List<Order> orders;
    /**
     * Set by showOrder; the navigation dialog and the full-screen photo viewer both read it.
     */
    private Order currentOrder;

    /**
     * Rebuilt on every tap of the navigation text, so it reflects the map apps installed at that
     * moment.
     */
    private List<String> navigationApps;

    public WorkerLogger logger = WorkerLogger.getInstance();


    private OrderItemAdapter orderAdapter = null;

    /**
     * 展示订单
     *
     * @param order Order
     * @see Order
     */
    private void showOrder(Order order)
    {

        // Stored first so later taps (navigation, photo pages) act on the order now on screen.
        currentOrder = order;
        phoneText.setText(order.getPhoneNo());
        addressText.setText(order.getAddress());

        problemText.setText(order.getDescription());

        // A time of zero or less is treated as "no appointment" and hides the whole row instead of
        // showing a formatted time.
        if (order.getAppointmentTime() > 0) {
            appointTimeLayout.setVisibility(View.VISIBLE);
            appointTimeText.setText(DateUtils.formatDate(order.getAppointmentTime(), DateUtils.DATE_FORMAT));
        } else {
            appointTimeLayout.setVisibility(View.GONE);
        }

        // The sound button is shown and clickable only when the order's sound value is non-empty.
        if (order.getSound().length() > 0) {
            soundButton.setClickable(true);
            soundButton.setVisibility(View.VISIBLE);
        } else {
            soundButton.setClickable(false);
            soundButton.setVisibility(View.GONE);
        }

        // Listeners, page margin and the touch forwarding only need attaching once; later calls
        // only swap in a new adapter for the new photo list.
        if (problemAdapter == null) {
            problemAdapter = new OrderDetailProblemViewPagerAdapter(order.getPhotos());
            problemViewPager.setAdapter(problemAdapter);
            // Keeps every photo page instantiated, so with 4 photos all 4 ImageViews stay attached
            // while swiping.
            problemViewPager.setOffscreenPageLimit(order.getPhotos().size());
            problemViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
            problemViewPager.setOnPageChangeListener(new ProblemImagesOnPageChangeListener());

            // Touches on the surrounding layout are passed on to the pager, so the area around the
            // visible page can also scroll it.
            problemPagerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return problemViewPager.dispatchTouchEvent(event);
                }
            });

        } else {
            problemAdapter = new OrderDetailProblemViewPagerAdapter(order.getPhotos());
            problemViewPager.setAdapter(problemAdapter);
            problemViewPager.setOffscreenPageLimit(order.getPhotos().size());
        }
    }


    /**
     * Reads `orders` for the list adapter, so onCreate must create that list before calling this
     * method.
     */
    private void bindViews()
    {
        navigationText = (TextView) findViewById(R.id.order_detail_navigation);
        navigationText.setOnClickListener(this);

        orderListView = (ListView) findViewById(R.id.order_list_view);
        orderDetailLayout = (RelativeLayout) findViewById(R.id.order_detail_layout);
        // Stays hidden until updateOrderList finds at least one order.
        orderDetailLayout.setVisibility(View.GONE);

        phoneText = (TextView) findViewById(R.id.order_detail_phone);
        phoneText.setOnClickListener(this);

        addressText = (TextView) findViewById(R.id.order_detail_address_context);
        appointTimeLayout = (RelativeLayout) findViewById(R.id.order_detail_appoint_time_layout);
        appointTimeText = (TextView) findViewById(R.id.order_detail_appoint_time_context);

        problemText = (TextView) findViewById(R.id.order_detail_problem_context);
        problemViewPager = (ViewPager) findViewById(R.id.order_detail_problem_view_pager);
        problemPagerLayout = (RelativeLayout) findViewById(R.id.order_detail_problem_view_pager_layout);
        soundButton = (Button) findViewById(R.id.order_detail_problem_sound);
        soundButton.setOnClickListener(this);
        soundPlayer = new SoundPlayer();

        orderAdapter = new OrderItemAdapter(this, orders);
        orderListView.setAdapter(orderAdapter);
        orderListView.setOnItemClickListener(this);

    }

    private void loadOrders()
    {
        // Requests only orders with the "UNFINISH" status; the two zeros and two nulls are passed
        // through unchanged to ApiRequests.queryOrders.
        ApiRequests.queryOrders(CurrentAcceptOrderActivity.this, 0, 0, null, null,
                "UNFINISH", new JsonResponseHandler() {

                    @Override
                    public void handleJson(String rawJsonData, JSONObject response)
                    {

                        try {
                            // If the body is missing or empty, a toast is shown and the method
                            // returns early, so the list keeps whatever it showed before.
                            if (response.isNull("body") || response.getJSONArray("body").length() <= 0) {
                                ToastUtil.show(CurrentAcceptOrderActivity.this, "当前无已接订单");
                                return;
                            }
                            JSONArray data = response.getJSONArray("body");
                            // Clears and refills the list the adapter already holds, so the new
                            // rows replace the old ones.
                            orders.clear();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject orderJson = data.getJSONObject(i);
                                orders.add(new Order(orderJson));
                            }

                            updateOrderList();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }


    private void playProblemSound()
    {
        // Uses the adapter's selected index, which updateOrderList and onItemClick keep in step
        // with the order shown in the detail panel.
        Order order = orders.get(orderAdapter.getSelectedPosition());
        soundPlayer.play(order.getSound());
    }

    /**
     * Builds display labels for three known map package names, in fixed order, adding a label only
     * when that package is installed.
     */
    private void loadNavigationApps()
    {
        navigationApps = new ArrayList<String>();
        PackageManager pm = getPackageManager();
        // Passing 0 asks for basic package info only; only packageName is read below.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0); // 获取应用列表
        List<String> installedApps = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo pinfo = packageInfos.get(i);
                installedApps.add(pinfo.packageName);
            }
        }

        if (installedApps.contains("com.baidu.BaiduMap")) {
            navigationApps.add("百度地图");
        }
        if (installedApps.contains("com.autonavi.minimap")) {
            navigationApps.add("高德地图");
        }
        if (installedApps.contains("com.google.android.apps.maps")) {
            navigationApps.add("谷歌地图");
        }

    }


    @Override
    protected void onLeftButtonClick()
    {
        super.onLeftButtonClick();
        this.finish();
    }


    /**
     * Reselects index 0 on every reload, so the detail panel always shows the first order after
     * new data arrives.
     */
    public void updateOrderList()
    {
        orderAdapter.setItems(orders);
        if (orders.size() > 0) {
            orderDetailLayout.setVisibility(View.VISIBLE);
            orderAdapter.setSelectedPosition(0);
            showOrder(orders.get(0));
        } else {
            orderDetailLayout.setVisibility(View.GONE);
        }
        orderAdapter.notifyDataSetInvalidated();

    }

    /**
     * Set by the navigation click; dismissNavigationDialog relies on a dialog having been shown
     * first.
     */
    Dialog navigationDialog;

    /**
     * 关闭导航Dialog
     */
    public void dismissNavigationDialog()
    {
        navigationDialog.dismiss();
    }


    /**
     * The HONEYCOMB annotation covers the AlertDialog.Builder constructor that takes a theme, used
     * below.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onClick(View v)
    {
        // The base class handles its own views first; the switch below covers this screen's views.
        super.onClick(v);
        switch (v.getId()) {
            // Ends here without finishing; closing the screen is done in onLeftButtonClick.
            case R.id.navigation_btn_left:
                break;

            case R.id.order_detail_navigation:

                // Lists the map apps installed now and passes them, with the current order, to
                // MapAppAdapter for the dialog's list.
                loadNavigationApps();
                MapAppAdapter adapter = new MapAppAdapter(this, navigationApps, currentOrder);
                View view = View.inflate(this, R.layout.item_address_navigatien, null);
                mapListView = (ListView) view.findViewById(R.id.map_listView);
                mapListView.setAdapter(adapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Transparent);

                // With at least one map app, the dialog body is the app list; otherwise the branch
                // below gives a title, message and two store buttons.
                if (navigationApps.size() > 0) builder.setView(view);


                if (navigationApps.size() == 0) {
                    builder.setTitle("导航提示").setMessage("未发现导航软件，请选择下载").setPositiveButton("百度地图", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    }).setNegativeButton("高德地图", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }

                // The dialog is kept so dismissNavigationDialog can close it later.
                navigationDialog = builder.show();

                break;

            case R.id.order_detail_phone:
                // Dials the number as shown in the phone text view, so that text must be a plain
                // number.
                String number = ((TextView) v).getText().toString();
                logger.info("telephone:" + number);
                // ACTION_CALL places the call directly rather than opening the dialer, which on
                // Android needs the call-phone permission.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                startActivity(phoneIntent);
                break;

            case R.id.order_detail_problem_sound:
                playProblemSound();
                break;

            default:
                // Reached by taps on a photo page: each photo's view id is set to its page index,
                // so the id becomes the start position, e.g. the third photo has id 2 and the
                // viewer opens on it.
                Intent intent = new Intent(this, ImagePagerActivity.class);
                // The cast requires getPhotos to return an ArrayList, since the extra accepts only
                // that type.
                intent.putStringArrayListExtra("IMAGES", (ArrayList<String>) currentOrder.getPhotos());
                intent.putExtra("POSITION", v.getId());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_accept_order);
        initTitleBar(R.drawable.btn_back, R.string.navigation_title_current_accept_order, 0);

        // Built before bindViews and loadOrders, because the photo pager adapter reads these
        // options when it creates pages.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.order_detail_problem_img)
                .showImageOnFail(R.drawable.order_detail_problem_img)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Must exist before bindViews hands it to OrderItemAdapter.
        orders = new ArrayList<Order>();

        bindViews();

        loadOrders();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Updates the selection before showOrder so playProblemSound picks the same order that is
        // now displayed.
        orderAdapter.setSelectedPosition(position);
        orderAdapter.notifyDataSetInvalidated();
        showOrder(orders.get(position));

    }

    DisplayImageOptions displayOptions;

    /**
     * Only onPageScrolled does anything: it redraws the surrounding layout on each scroll step so
     * the pages beside the current one are redrawn too.
     */
    public class ProblemImagesOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (problemPagerLayout != null) {
                problemPagerLayout.invalidate();
            }
        }

        @Override
        public void onPageSelected(int arg0) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {


        }
    }

    /**
     * Creates one ImageView per photo URL and loads it through the shared image loader with
     * displayOptions.
     */
    class OrderDetailProblemViewPagerAdapter extends PagerAdapter {
        private List<String> imageUrls;
        private ImageLoadingListener loadingListener = new FadeInDisplayListener();

        public OrderDetailProblemViewPagerAdapter(List<String> photos) {
            super();
            this.imageUrls = photos;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view from the pager directly; the container parameter is the same
            // pager here.
            problemViewPager.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(CurrentAcceptOrderActivity.this);
            imageLoader.displayImage(imageUrls.get(position), imageView, displayOptions, loadingListener);
            imageView.setOnClickListener(CurrentAcceptOrderActivity.this);
            // The page index doubles as the view id, which onClick's default branch turns into the
            // start position of the full-screen viewer.
            imageView.setId(position);
            // Adds at index `position` inside the pager's children, which works here because all
            // pages stay instantiated.
            problemViewPager.addView(imageView, position);

            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private TextView navigationText;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

}

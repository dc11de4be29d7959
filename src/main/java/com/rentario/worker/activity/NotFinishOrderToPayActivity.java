/*
 * Shows the current order held by WorkerApplication, with its phone, address, description,
 * optional appointment time and problem photos in a ViewPager, and lets the worker confirm that
 * payment was collected. onCreate builds the image display options before initViews and loadOrder,
 * because the pager's pages use them when they are created. One onClick handles the accept button,
 * calling the phone number, and taps on photos. Each photo view gets its position as its view id,
 * and onClick passes that id to ImagePagerActivity as the starting index.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.image.FadeInDisplayListener;
import com.rentario.worker.model.Order;
import com.rentario.worker.order.OrderEnums;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.DateUtils;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The base class's onClick is overridden here and also receives clicks from the phone text, the
 * accept button and every photo view.
 */
public class NotFinishOrderToPayActivity extends BaseTitleActivity {

    private TextView phoneText;
    private TextView addressText;
    private TextView problemText;

    /**
     * loadOrder hides this whole layout when there is no current order.
     */
    private RelativeLayout detailLayout;// 订单详情布局
    private RelativeLayout appointTimeLayout;// 预约时间
    private TextView appointTimeText;// 预约时间

    private RelativeLayout problemPagerLayout;// 问题详情图片布局
    private ViewPager problemPager;// 问题详情图片滑动界面

    /**
     * Stays null until the first showOrder call, which creates it; later calls reuse it.
     */
    private OrderDetailProblemViewPagerAdapter problemAdapter;// 问题详情图片适配器

    private Button acceptButton;// 确认收款

    /**
     * Shared by every page that the adapter creates.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Built in onCreate before loadOrder runs, because pages created through showOrder pass it to
     * displayImage.
     */
    DisplayImageOptions displayOptions;

    /**
     * 展示订单详情
     *
     * @param order Order
     */
    private void showOrder(Order order) {
        phoneText.setText(order.getPhoneNo());
        addressText.setText(order.getAddress());
        problemText.setText(order.getDescription());

        // A time above 0 is formatted with DEFAULT_PATTERN and shown; 0 or a negative value hides
        // the row.
        if (order.getAppointmentTime() > 0) {
            appointTimeLayout.setVisibility(View.VISIBLE);
            appointTimeText.setText(DateUtils.formatDate(order.getAppointmentTime(), DateUtils.DEFAULT_PATTERN));
        } else {
            appointTimeLayout.setVisibility(View.GONE);
        }

        // The first call creates the adapter and sets up the pager and its listeners; later calls
        // only swap in the new URL list and notify the adapter.
        if (problemAdapter == null) {
            problemAdapter = new OrderDetailProblemViewPagerAdapter(order.getPhotos());
            problemPager.setAdapter(problemAdapter);
            // A page limit equal to the photo count keeps every page loaded; for example, with 3
            // photos each page keeps up to 3 neighbours on each side, which covers the rest.
            problemPager.setOffscreenPageLimit(order.getPhotos().size());
            problemPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));
            problemPager.setOnPageChangeListener(new ProblemImagesOnPageChangeListener());

            problemPagerLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on the surrounding layout are forwarded to the pager, so a swipe in
                    // the margin area also turns pages.
                    return problemPager.dispatchTouchEvent(event);
                }
            });
        } else {
            problemAdapter.setImageUrls(order.getPhotos());
            problemPager.setOffscreenPageLimit(order.getPhotos().size());
            problemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        detailLayout = (RelativeLayout) findViewById(R.id.order_detail_layout);

        phoneText = (TextView) findViewById(R.id.order_not_finish_pay_phone);
        phoneText.setOnClickListener(this);

        addressText = (TextView) findViewById(R.id.order_not_finish_pay_address_context);

        appointTimeLayout = (RelativeLayout) findViewById(R.id.order_detail_appoint_time_layout);
        appointTimeText = (TextView) findViewById(R.id.order_detail_appoint_time_context);

        problemText = (TextView) findViewById(R.id.order_not_finish_pay_problem_context);

        problemPager = (ViewPager) findViewById(R.id.order_not_finish_pay_problem_view_pager);
        problemPagerLayout = (RelativeLayout) findViewById(R.id.order_not_finish_pay_problem_view_pager_layout);
        acceptButton = (Button) findViewById(R.id.order_not_finish_pay_accept);
        acceptButton.setOnClickListener(this);
    }

    private void loadOrder() {
        // Without a current order, showOrder is never called, so no adapter is created.
        if (WorkerApplication.getInstance().getCurrentOrder() != null) {
            detailLayout.setVisibility(View.VISIBLE);
            showOrder(WorkerApplication.getInstance().getCurrentOrder());
        } else {
            detailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, including the title buttons.
        super.onClick(v);
        int resId = v.getId();
        if (resId == R.id.order_not_finish_pay_accept) {
            // Sends the GATHERING action for the current order's number; in the success handler a
            // toast is shown and the screen closes.
            ApiRequests.updateOrderStatus(this, WorkerApplication.getInstance().getCurrentOrder().getNo(), null,
                    OrderEnums.OrderAction.GATHERING, new JsonResponseHandler() {
                        @Override
                        public void handleJson(String rawJsonData, JSONObject response) {
                            ToastUtil.show(NotFinishOrderToPayActivity.this, "确认收款提交成功！");
                            finish();
                        }
                    });
        } else if (resId == R.id.order_not_finish_pay_phone) {
            // The number dialled is whatever the phone text shows, which showOrder set from the
            // order.
            String tel = ((TextView) v).getText().toString();
            logUtil.info("telephone:" + tel);
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
        } else if (resId == R.id.navigation_btn_left || resId == R.id.navigation_btn_right) {
        } else {
            // Any other click comes from a photo view, whose id equals its page index, so POSITION
            // opens the full-screen pager at the photo tapped; for example, the third photo passes
            // 2.
            Intent intent = new Intent(this, ImagePagerActivity.class);
            intent.putStringArrayListExtra("IMAGES",
                    (ArrayList<String>) WorkerApplication.getInstance().getCurrentOrder().getPhotos());
            intent.putExtra("POSITION", v.getId());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_finish_order_to_pay);
        // The same placeholder shows while an image loads and when it fails. Images are cached in
        // memory and on disk, decoded as RGB_565, scaled with EXACTLY, and faded in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.order_detail_problem_img)
                .showImageOnFail(R.drawable.order_detail_problem_img).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
        initTitleBar(R.drawable.btn_back, R.string.more_not_finish_order_pay, 0);
        initViews();
        loadOrder();

    }

    /**
     * 订单详情问题图片适配器
     */
    class OrderDetailProblemViewPagerAdapter extends PagerAdapter {
        /**
         * This is the order's photo list as it is given; setImageUrls replaces the reference, and
         * notifyDataSetChanged must follow.
         */
        private List<String> imageUrls;
        private ImageLoadingListener loadingListener = new FadeInDisplayListener();

        public OrderDetailProblemViewPagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        public void setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // The page count is the number of photo URLs.
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The container is problemPager, so the page view is removed from the pager directly.
            problemPager.removeView((ImageView) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(NotFinishOrderToPayActivity.this);
            // displayImage loads the image asynchronously into the new view, using the shared
            // options and the fade-in listener.
            imageLoader.displayImage(imageUrls.get(position), imageView, displayOptions, loadingListener);
            imageView.setOnClickListener(NotFinishOrderToPayActivity.this);
            // The id is set to the page index so that onClick can tell which photo was tapped.
            imageView.setId(position);

            // The view is inserted at its page index, and returning it makes it the page's key
            // object for isViewFromObject.
            problemPager.addView(imageView, position);
            return imageView;
        }
    }

    /**
     * 订单详情问题图片滑动界面事件
     */
    public class ProblemImagesOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The surrounding layout is redrawn on each scroll step, so the neighbouring pages
            // shown in the margins stay current.
            if (problemPagerLayout != null) {
                problemPagerLayout.invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}

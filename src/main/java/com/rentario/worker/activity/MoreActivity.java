/*
 * Shows the "more" menu as a list, and acts on a tapped row by its position. buildMenuItems and
 * onItemClick must keep the same order, because rows are matched by index 0 to 12 and not by text.
 * Two entries first check that WorkerApplication holds a current order and show a toast if it does
 * not. The right title button logs out: it resets the user info to an empty Region, unbinds the
 * location service on MainActivity if it is found, clears the push-bound flag, and then calls
 * clearActivities.
 */
package com.rentario.worker.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rentario.worker.R;
import com.rentario.worker.adapter.MoreItemAdapter;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.model.Region;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多
 */
public class MoreActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Created in setupList with the labels from buildMenuItems.
     */
    private MoreItemAdapter menuAdapter = null;

    private void initViews() {
        listView = (ListView) findViewById(R.id.more_list_view);
    }

    private void setupList() {
        // The adapter is given the label list built here, and this activity handles row taps.
        menuAdapter = new MoreItemAdapter(this, buildMenuItems());
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(this);
    }

    private List<String> buildMenuItems() {
        // The index of each label is the position that onItemClick switches on. Index 0 is a
        // hard-coded label that opens a dialog, and indexes 1 to 12 open screens. Adding or
        // reordering a label means updating the switch as well.
        List<String> menuList = new ArrayList<>();
        menuList.add("快修宝师傅守则");
        menuList.add(getResources().getString(R.string.more_current_accept_order));
        menuList.add(getResources().getString(R.string.more_dead_order_feed));
        menuList.add(getResources().getString(R.string.more_history_order_query));
        menuList.add(getResources().getString(R.string.more_service_price_query));
        menuList.add(getResources().getString(R.string.more_materials_price_query));
        menuList.add(getResources().getString(R.string.more_all_price_query));
        menuList.add(getResources().getString(R.string.more_sound_setting));
        menuList.add(getResources().getString(R.string.more_not_finish_order_pay));
        menuList.add(getResources().getString(R.string.more_change_password));
        menuList.add(getResources().getString(R.string.more_version_and_update));
        menuList.add(getResources().getString(R.string.more_contact_us));
        menuList.add(getResources().getString(R.string.faq_navigation_title));
        return menuList;
    }

    private void showCompanyDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(MoreActivity.this);
        // The inflated layout has no parent, so its layout parameters come from the dialog.
        RelativeLayout dialogView= (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_company_dialoog,null);
        builder.setView(dialogView);
        // The dialog is final so that the anonymous listener below can dismiss it.
        final AlertDialog dialog=builder.create();
        ImageButton imageButton= (ImageButton) dialogView.findViewById(R.id.imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        // Because the dialog is not cancelable, Back does not close it; only the image button
        // inside does.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void openCurrentAcceptOrder() {
        startActivity(new Intent(this, CurrentAcceptOrderActivity.class));
    }

    private void openDeadOrderFeed() {
        // The feed screen opens only when WorkerApplication holds a current order; otherwise a
        // toast is shown.
        if (WorkerApplication.getInstance().getCurrentOrder() != null) {
            startActivity(new Intent(this, DeadOrderFeedActivity.class));
        } else {
            ToastUtil.show(this, "你当前无接受订单");
        }
    }

    private void openHistoryOrderQuery() {
        startActivity(new Intent(this, HistoryOrderQueryActivity.class));
    }

    private void openServicePrice() {
        startActivity(new Intent(this, ServicePriceActivity.class));
    }

    private void openMaterialsPrice() {
        startActivity(new Intent(this, MaterialsPriceActivity.class));
    }

    private void openAllInclude() {
        startActivity(new Intent(this, AllIncludeActivity.class));
    }

    private void openSoundSetting() {
        startActivity(new Intent(this, SoundSettingActivity.class));
    }

    private void openNotFinishOrderToPay() {
        // This uses the same current-order check as openDeadOrderFeed before opening the payment
        // screen.
        if (WorkerApplication.getInstance().getCurrentOrder() != null) {
            startActivity(new Intent(this, NotFinishOrderToPayActivity.class));
        } else {
            ToastUtil.show(this, "你当前无接受订单");
        }
    }

    private void openChangePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void openVersionUpdate() {
        startActivity(new Intent(this, VersionUpdateActivity.class));
    }

    private void openContactUs() {
        startActivity(new Intent(this, ContactUsActivity.class));
    }

    private void openFaq() {
        startActivity(new Intent(this, FAQActivity.class));
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // An empty Region replaces the user info both in memory and in preferences, so the token
        // and other data from login are dropped.
        Region region = new Region();
        WorkerApplication.getInstance().setUserInfo(region);
        PreferenceStore.saveUserInfo(this, region);
        // findActivity looks up MainActivity by name; if it returns null, there is no service to
        // unbind.
        MainActivity main = (MainActivity) WorkerApplication.getInstance().findActivity("MainActivity");
        if (main != null) {
            main.unbindLocationService();
        }
        // The next login's bind uploads the channel again, for the worker then logged in.
        WorkerApplication.getInstance().setPushBound(false);
        // This runs last, after the session state above has been reset.
        WorkerApplication.getInstance().clearActivities();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // The left button is back and the right button is the logout label, which
        // onRightButtonClick handles.
        initTitleBarFull(R.drawable.btn_back, 0, R.string.navigation_title_more, "", 0,
                R.string.navigation_title_logout);

        initViews();
        setupList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The case numbers follow the label order in buildMenuItems; a position with no case does
        // nothing.
        switch (position) {
            case 0:
                showCompanyDialog();
                break;
            case 1:
                openCurrentAcceptOrder();
                break;
            case 2:
                openDeadOrderFeed();
                break;
            case 3:
                openHistoryOrderQuery();
                break;
            case 4:
                openServicePrice();
                break;
            case 5:
                openMaterialsPrice();
                break;
            case 6:
                openAllInclude();
                break;
            case 7:
                openSoundSetting();
                break;
            case 8:
                openNotFinishOrderToPay();
                break;
            case 9:
                openChangePassword();
                break;
            case 10:
                openVersionUpdate();
                break;
            case 11:
                openContactUs();
                break;
            case 12:
                openFaq();
                break;
        }
    }
}

/*
 * Lists service prices for the stored city and lets the user narrow them through SearchActivity.
 * The list is loaded once from ApiRequests on creation and appended into priceList, which the
 * adapter also holds. A search result with code 101 replaces the list wholesale. The search screen
 * is opened with type 3, so it returns ServicePackage objects that match this list.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentario.worker.R;
import com.rentario.worker.adapter.ServicePriceAdapter;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.model.ServicePackage;
import com.rentario.worker.order.OrderEnums;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多--服务价目（与物资价目共用布局）
 */
public class ServicePriceActivity extends BaseTitleActivity {
    /**
     * Must be created before initViews, because the adapter is constructed with this list.
     */
    private List<ServicePackage> priceList;
    private ServicePriceAdapter priceAdapter;
    private ImageView searchIcon;

    private void initViews() {
        searchIcon = (ImageView) findViewById(R.id.search_icon);//显示搜索的图标
        ListView listView = (ListView) findViewById(R.id.materials_price_list_view);
        priceAdapter = new ServicePriceAdapter(this, priceList);
        listView.setAdapter(priceAdapter);
    }

    private void loadServicePrice() {
        ApiRequests.queryPrices(this, PreferenceStore.getCityCode(this), OrderEnums.ProductType.ITEM, new JsonResponseHandler() {
            @Override
            public void handleJson(String rawJsonData, JSONObject response) {
                try {
                    // An absent or empty "body" gives only a toast. Otherwise the items are
                    // appended to the existing list and the adapter is told to redraw.
                    if (!response.isNull("body") && response.getJSONArray("body").length() > 0) {
                        JSONArray priceArray = response.getJSONArray("body");
                        for (int i = 0; i < priceArray.length(); i++) {
                            priceList.add(new ServicePackage(priceArray.getJSONObject(i)));
                        }
                        priceAdapter.setItems(priceList);
                        priceAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(ServicePriceActivity.this, "暂无服务价目表");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code. 101 is what SearchActivity sets
        // along with a list, so other codes, such as a back press, leave the list as it was.
        if (resultCode == 101) {
            // The unchecked cast holds because type 3 makes SearchActivity build ServicePackage
            // items; from here on priceList points at the returned list.
            priceList = (List<ServicePackage>) data.getSerializableExtra("mPriceList");
            priceAdapter.setItems(priceList);
            priceAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materials_price);
        initTitleBar(R.drawable.btn_back, R.string.more_service_price_query, 0);

        // Order matters: first the list, then the views and adapter, then the request whose
        // callback fills them.
        priceList = new ArrayList<>();
        initViews();
        loadServicePrice();

        //查询按钮
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServicePriceActivity.this, SearchActivity.class);
                // Type 3 selects service prices in SearchActivity, whose returned element type
                // matches priceList.
                intent.putExtra("type", 3);
                startActivityForResult(intent, 101);
            }
        });
    }

}

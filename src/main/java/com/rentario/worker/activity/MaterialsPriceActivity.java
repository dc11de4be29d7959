/*
 * Lists material prices for the city code saved in preferences. onCreate creates an empty list
 * before initViews so that the adapter starts with a list, then loadMaterialsPrice appends one
 * Product per object in the response body and refreshes the adapter. The search icon opens
 * SearchActivity for a result, and a result code of 101 replaces the list with the one returned in
 * the "mPriceList" extra.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentario.worker.R;
import com.rentario.worker.adapter.PriceAdapter;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.model.Product;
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
 * 更多--物资价目
 */
public class MaterialsPriceActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * This list is shared with priceAdapter; it is created in onCreate before initViews and
     * replaced in onActivityResult.
     */
    private List<Product> priceList;
    private ListView listView;
    private PriceAdapter priceAdapter;
    private ImageView searchIcon;

    private void initViews() {
        searchIcon = (ImageView) findViewById(R.id.search_icon);//显示搜索的图标
        listView = (ListView) findViewById(R.id.materials_price_list_view);
        // At this point priceList is the empty list that onCreate created just before.
        priceAdapter = new PriceAdapter(this, priceList);
        listView.setAdapter(priceAdapter);
    }

    private void loadMaterialsPrice() {
        ApiRequests.queryPrices(this, PreferenceStore.getCityCode(this), OrderEnums.ProductType.MATERIAL, new JsonResponseHandler() {
            @Override
            public void handleJson(String rawJsonData, JSONObject response) {
                try {
                    // A null body or an empty array shows the "no price list" toast instead.
                    // Otherwise each object becomes a Product appended to priceList.
                    if (!response.isNull("body") && response.getJSONArray("body").length() > 0) {
                        JSONArray priceArray = response.getJSONArray("body");
                        for (int i = 0; i < priceArray.length(); i++) {
                            JSONObject priceObject = priceArray.getJSONObject(i);
                            Product priceDetail = new Product(priceObject);
                            priceList.add(priceDetail);
                        }
                        // The adapter gets the list again and is notified, so the rows appear
                        // after the asynchronous response.
                        priceAdapter.setItems(priceList);
                        priceAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(MaterialsPriceActivity.this, "暂无物资价目表");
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
        // Only the result code is checked; any request code with result 101 swaps in the returned
        // list and refreshes the adapter.
        if (resultCode == 101) {
            priceList = (List<Product>) data.getSerializableExtra("mPriceList");
            priceAdapter.setItems(priceList);
            priceAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_materials_price);
        initTitleBar(R.drawable.btn_back, R.string.navigation_title_materials_price, 0);

        priceList = new ArrayList<>();
        initViews();
        loadMaterialsPrice();

        //查询按钮
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MaterialsPriceActivity.this, SearchActivity.class);
                intent.putExtra("type", 2);
                // Request code 101 and the "type" extra of 2 go to SearchActivity, and
                // onActivityResult acts when the result code is 101.
                startActivityForResult(intent, 101);
            }
        });
    }

}

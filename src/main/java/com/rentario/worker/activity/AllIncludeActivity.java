/*
 * Shows the all-inclusive price list for the stored city and lets the user open a search page that
 * can replace it. onCreate creates the shared priceList before initViews, because the adapter is
 * built on that same list. loadPriceList then fills the list from the server reply.
 * onActivityResult swaps in a list returned by the search page. Both paths finish with setItems
 * and notifyDataSetChanged.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.rentario.worker.R;
import com.rentario.worker.adapter.PriceDetailAdapter;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.model.ServiceItem;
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
 *  Lists the all-inclusive price items and opens the search page.
 */
public class AllIncludeActivity extends BaseTitleActivity {

    private ImageView searchIcon;
    private ListView priceListView;
    /**
     * Shared by the adapter, the load callback and onActivityResult. It must be non-null before
     * initViews runs.
     */
    private List<ServiceItem> priceList;
    private PriceDetailAdapter priceAdapter;

    private void initViews() {
        this.searchIcon = (ImageView) findViewById(R.id.search_icon);
        this.priceListView = (ListView) findViewById(R.id.all_price_list_view);
        this.priceAdapter = new PriceDetailAdapter(this,priceList);
        this.priceListView.setAdapter(priceAdapter);
    }


    private void loadPriceList(){
        // The query uses the city code saved in PreferenceStore and the ALLINCLUDE product type.
        // Each reply is appended to priceList, so items are never cleared first.
        ApiRequests.queryPrices(this, PreferenceStore.getCityCode(this), OrderEnums.ProductType.ALLINCLUDE,new JsonResponseHandler() {
            @Override
            public void handleJson(String response,JSONObject responseObject){
                try {
                    // A missing, null or empty "body" array shows the no-price toast and leaves
                    // the list unchanged.
                    if(!responseObject.isNull("body") && responseObject.getJSONArray("body").length()>0) {
                        JSONArray priceArray=responseObject.getJSONArray("body");
                        // Each array element becomes one ServiceItem. If an element fails to
                        // parse, the JSONException is only printed and the adapter is not
                        // refreshed, even for items already added.
                        for(int i=0;i<priceArray.length();i++) {
                            JSONObject jsonObject = priceArray.getJSONObject(i);
                            ServiceItem serviceItem = new ServiceItem(jsonObject);
                            priceList.add(serviceItem);
                        }
                        priceAdapter.setItems(priceList);
                        priceAdapter.notifyDataSetChanged();
                    }
                    else{
                        ToastUtil.show(AllIncludeActivity.this,"暂无市场价目表");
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
        // Only result code 101 is acted on, and the request code is not checked. The returned
        // "mPriceList" list replaces the field outright.
        if(resultCode == 101){
            priceList = (List<ServiceItem>) data.getSerializableExtra("mPriceList");
            priceAdapter.setItems(priceList);
            priceAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_include);

        initTitleBar(R.drawable.btn_back, R.string.navigation_title_all_price, 0);

        this.priceList = new ArrayList<>();
        initViews();
        loadPriceList();

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllIncludeActivity.this, SearchActivity.class);
                // Opens SearchActivity with extra "type" set to 1. The request code 101 matches
                // the result code checked in onActivityResult.
                intent.putExtra("type",1);
                startActivityForResult(intent,101);
            }
        });
    }
}

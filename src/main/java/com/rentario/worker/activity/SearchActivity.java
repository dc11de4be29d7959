/*
 * Searches prices by name within one product category, chosen by the caller's "type" extra, and
 * keeps a search history in SQLite. Each typed search is recorded first, and the history list is
 * reloaded newest first. The query then goes to ApiRequests with the stored city code. A non-empty
 * result is turned into model objects and returned with result code 101, and the screen closes; an
 * empty result only shows a toast. Tapping a history entry runs the same search again without
 * touching the history.
 */
package com.rentario.worker.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.rentario.worker.R;
import com.rentario.worker.adapter.SearchHistoryAdapter;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.database.HistoryDbHelper;
import com.rentario.worker.event.DisplayItem;
import com.rentario.worker.model.Product;
import com.rentario.worker.model.ServiceItem;
import com.rentario.worker.model.ServicePackage;
import com.rentario.worker.order.OrderEnums;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.StringUtils;
import com.rentario.worker.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 价目搜索。extra "type"：1 全包价目，2 物资价目，3 服务价目；结果以"mPriceList"和结果码101返回。
 */
public class SearchActivity extends BaseTitleActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText nameInput;
    private SearchHistoryAdapter historyAdapter;
    private List<DisplayItem> historyList;
    private HistoryDbHelper dbHelper;
    /**
     * Read once from the intent in onCreate. Both productType and the result parsing switch on it,
     * which keeps the category sent and the model class built paired.
     */
    private int type;

    /**
     * The query on _id descending puts the most recently inserted name first; the database is
     * opened and closed on every call.
     */
    private List<DisplayItem> loadHistory() {
        List<DisplayItem> items = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("history", new String[]{"h_name"}, null, null, null, null, "_id desc");
        while (cursor.moveToNext()) {
            DisplayItem item = new DisplayItem();
            item.setName(cursor.getString(0));
            items.add(item);
        }
        cursor.close();
        db.close();
        return items;
    }

    // 同名记录移到最前
    private void addHistory(String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deleting any row with the same name before inserting gives it a new, larger _id. For
        // example, history B, A followed by a search for A leaves A, B.
        db.delete("history", "h_name = ?", new String[]{name});
        ContentValues values = new ContentValues();
        values.put("h_name", name);
        db.insert("history", null, values);
        db.close();
        // historyList is replaced along with the adapter's items, so positions in onItemClick
        // index the same list the view shows.
        historyList = loadHistory();
        historyAdapter.setItems(historyList);
    }

    private OrderEnums.ProductType productType() {
        // Any type other than 1 or 2, including the default 3, maps to ITEM.
        switch (type) {
            case 1:
                return OrderEnums.ProductType.ALLINCLUDE;
            case 2:
                return OrderEnums.ProductType.MATERIAL;
            default:
                return OrderEnums.ProductType.ITEM;
        }
    }

    private void search(String name) {
        ApiRequests.queryPricesByName(this, PreferenceStore.getCityCode(this), productType(), name, new JsonResponseHandler() {
            @Override
            public void handleJson(String rawJsonData, JSONObject response) {
                try {
                    // A missing, null or empty "body" array counts as no result: the screen stays
                    // open and nothing is returned.
                    if (response.isNull("body") || response.getJSONArray("body").length() <= 0) {
                        ToastUtil.show(SearchActivity.this, "没有搜索到相关价目");
                        return;
                    }
                    JSONArray priceArray = response.getJSONArray("body");
                    ArrayList<Serializable> priceList = new ArrayList<>();
                    for (int i = 0; i < priceArray.length(); i++) {
                        JSONObject priceObject = priceArray.getJSONObject(i);
                        // The model class follows the same type switch as productType. So type 3
                        // yields ServicePackage items, which is what ServicePriceActivity casts
                        // the list to.
                        switch (type) {
                            case 1:
                                priceList.add(new ServiceItem(priceObject));
                                break;
                            case 2:
                                priceList.add(new Product(priceObject));
                                break;
                            default:
                                priceList.add(new ServicePackage(priceObject));
                        }
                    }
                    Intent data = new Intent();
                    data.putExtra("mPriceList", priceList);
                    // Callers test for result code 101 and read the list from "mPriceList"; a
                    // JSONException leaves the screen open with no result.
                    setResult(101, data);
                    finish();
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
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.search_btn) {
            // Input is trimmed first, so whitespace-only text counts as empty and is refused
            // before any history or network work.
            String name = nameInput.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                ToastUtil.show(this, "请输入要搜索的名称");
                return;
            }
            // History is written before the request, so a name is remembered even when the search
            // finds nothing.
            addHistory(name);
            search(name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A history tap searches directly and skips addHistory, so the history order does not
        // change.
        String name = historyList.get(position).getName();
        nameInput.setText(name);
        search(name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initTitleBar(R.drawable.btn_back, R.string.search_navigation_title, 0);

        // Without a "type" extra the screen defaults to 3, the service price category.
        type = getIntent().getIntExtra("type", 3);
        dbHelper = new HistoryDbHelper(this);

        nameInput = (EditText) findViewById(R.id.search_name_input);
        findViewById(R.id.search_btn).setOnClickListener(this);

        historyList = loadHistory();
        historyAdapter = new SearchHistoryAdapter(historyList, this);
        ListView historyView = (ListView) findViewById(R.id.search_history_list);
        historyView.setAdapter(historyAdapter);
        historyView.setOnItemClickListener(this);
    }

}

/*
 * Loads the FAQ entries from the server and shows them all as one block of text in a single
 * TextView. Each entry becomes its sequence number, a dot, the question and the answer on separate
 * lines, with a blank line between entries. An empty or missing body only shows a toast.
 */
package com.rentario.worker.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.model.FaqItem;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends BaseTitleActivity {

    private TextView faqText;


    private void loadFaq()
    {

        ApiRequests.fetchMessages(this, new JsonResponseHandler() {

            @Override
            public void handleJson(String rawJsonData, JSONObject response)
            {

                try {
                    if (response.isNull("body") || response.getJSONArray("body").length() <= 0) {
                        ToastUtil.show(FAQActivity.this, "暂无常见问题");
                        return;
                    }

                    JSONArray data = response.getJSONArray("body");

                    // For two items numbered 1 and 2 this builds "1.Q1\nA1\n\n2.Q2\nA2\n": the
                    // first item gets no leading newline, so a blank line appears only between
                    // entries.
                    String faq = "";
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject itemJson = data.getJSONObject(i);
                        FaqItem item = new FaqItem(itemJson);

                        if (i == 0) {
                            faq += item.getSeqNo() + "."
                                    + item.getQuestion() + "\n"
                                    + item.getAnswer() + "\n";
                        } else {
                            faq += "\n" + item.getSeqNo() + "."
                                    + item.getQuestion() + "\n"
                                    + item.getAnswer() + "\n";
                        }
                    }

                    faqText.setText(faq);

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
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);
        initTitleBar(R.drawable.btn_back, R.string.faq_navigation_title, 0);

        // Bound before loadFaq, because the response handler writes into this view.
        faqText = (TextView) this.findViewById(R.id.faqText);
        loadFaq();
    }

}

/*
 * Lets the worker cancel the application's current order with a written reason. The order number
 * comes from the order held by WorkerApplication and is shown when the screen opens. Pressing OK
 * checks that an order exists and that the trimmed text is not empty, then sends a status update
 * with the worker-cancel action and closes the screen when the reply arrives.
 */
package com.rentario.worker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.order.OrderEnums;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.StringUtils;
import com.rentario.worker.util.ToastUtil;

import org.json.JSONObject;

public class DeadOrderFeedActivity extends BaseTitleActivity implements View.OnClickListener {


    private TextView orderContextText;
    private EditText feedbackEdit;
    private Button okButton;

    private void bindViews()
    {
        orderContextText = (TextView) this.findViewById(R.id.dead_order_feedback_order_context);
        // With no current order the number field keeps its layout text; submitFeedback blocks
        // sending in that case.
        if (WorkerApplication.getInstance().getCurrentOrder() != null) {
            orderContextText.setText(WorkerApplication.getInstance().getCurrentOrder().getNo());
        }
        feedbackEdit = (EditText) this.findViewById(R.id.dead_order_feedback_feed_context);
        okButton = (Button) this.findViewById(R.id.dead_order_feedback_btn_ok);
        okButton.setOnClickListener(this);
    }

    /**
     * Rechecks the current order at submit time, because it is read from the application singleton
     * and not kept by this screen.
     */
    private void submitFeedback()
    {
        if (WorkerApplication.getInstance().getCurrentOrder() == null) {
            ToastUtil.show(DeadOrderFeedActivity.this, "当前无可反馈订单");
            return;
        }
        // Trimmed, so input made only of spaces counts as empty and shows the prompt string
        // instead of sending.
        String feedbackContext = feedbackEdit.getText().toString().trim();
        if (StringUtils.isEmpty(feedbackContext)) {
            ToastUtil.show(DeadOrderFeedActivity.this, R.string.dead_order_feedback_feed_context);
            return;
        } else {
            // Sends the order number, the typed reason and the WORKERCANCEL action in one request.
            ApiRequests.updateOrderStatus(this, WorkerApplication.getInstance().getCurrentOrder().getNo(), feedbackContext, OrderEnums.OrderAction.WORKERCANCEL, new JsonResponseHandler() {
                @Override
                public void handleJson(String rawJsonData, JSONObject response)
                {
                    // Runs whenever the handler receives a JSON reply; the reply's content is not
                    // checked before the toast and finish.
                    ToastUtil.show(DeadOrderFeedActivity.this, "提交成功");
                    DeadOrderFeedActivity.this.finish();
                }
            });

        }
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
            case R.id.dead_order_feedback_btn_ok:
                submitFeedback();
                break;

            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dead_order_feed);
        initTitleBar(R.drawable.btn_back, R.string.more_dead_order_feed, 0);

        bindViews();
    }



}

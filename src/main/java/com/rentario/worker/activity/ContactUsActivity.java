/*
 * Shows the contact screen and dials the customer-service number from a string resource when its
 * phone view is tapped, while the back button closes the screen.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.rentario.worker.R;
import com.rentario.worker.base.BaseTitleActivity;

/**
 * 更多--联系我们：点击客服电话拨号
 */
public class ContactUsActivity extends BaseTitleActivity {

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The base class handler runs first for every click. Only the view with the
        // contact_us_phone id starts a call, and the number gets a "tel:" prefix to form the dial
        // URI.
        if (v.getId() == R.id.contact_us_phone) {
            // Same as LoginActivity: ACTION_CALL needs the CALL_PHONE permission.
            startActivity(new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + getString(R.string.login_client_phone_number))));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initTitleBar(R.drawable.btn_back, R.string.more_contact_us, 0);

        findViewById(R.id.contact_us_phone).setOnClickListener(this);
    }

}

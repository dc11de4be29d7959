/*
 * A confirmation page shown after a password change, displaying the user id. The OK button, the
 * title-bar left button and the hardware back key all lead to returnToMore. That method brings
 * MoreActivity back and finishes this page.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.base.BaseTitleActivity;

public class ChangePasswordSuccessActivity extends BaseTitleActivity implements View.OnClickListener {
    private Button okButton;
    private TextView userPhone;

    private void initViews() {
        this.okButton = (Button) findViewById(R.id.change_pwd_success_btn_ok);
        this.okButton.setOnClickListener(this);

        this.userPhone = (TextView) findViewById(R.id.change_pwd_success_user_phone);
        this.userPhone.setText(WorkerApplication.getInstance().getUserInfo().getUserId());
    }

    private void returnToMore() {
        Intent backIntent = new Intent(this, MoreActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MoreActivity instance. If one is in the
        // task, every activity above it, including the change-password form, is removed.
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(backIntent);

        finish();
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();

        returnToMore();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.change_pwd_success_btn_ok:

                returnToMore();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_success);

        initTitleBar(R.drawable.btn_back, R.string.navigation_title_change_pwd, 0);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnToMore();
        }
        // Returns false for every key. For back, returnToMore has already finished this activity.
        return false;
    }

}

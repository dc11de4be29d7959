/*
 * A form for changing the signed-in user's password by entering the old password, a new one and a
 * confirmation. submit checks the fields in a fixed order. It then calls
 * ApiRequests.changePassword with type "1" and the user id shown on screen as the account. The
 * reply callback may update the stored password and then always opens the success page. Focus
 * changes on the three inputs flip the level of each input's background drawable.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentario.worker.R;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.StringUtils;
import com.rentario.worker.util.ToastUtil;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseTitleActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private ImageView oldPwdBg;
    private EditText oldPwdInput;
    private ImageView newPwdBg;
    private EditText newPwdInput;
    private ImageView confirmPwdBg;
    private EditText confirmPwdInput;
    private Button submitButton;
    private Button resetButton;
    private TextView userPhone;

    /**
     * Flips the drawable level between 0 and 1, and any other level is left as it is. It runs on
     * both focus gain and focus loss. So a field starting at level 0 shows level 1 while focused
     * and level 0 after.
     */
    private void toggleIcon(ImageView view) {
        switch (view.getDrawable().getLevel()) {
            case 0: {
                view.getDrawable().setLevel(1);
            }
            break;
            case 1: {
                view.getDrawable().setLevel(0);
            }
            break;
        }
    }

    private void changePassword(String type, String account) {
        // The old and new passwords are read when the request is built. The callback reads
        // newPwdInput again when the reply arrives, so it uses whatever the field holds at that
        // moment.
        ApiRequests.changePassword(this, oldPwdInput.getText().toString(), newPwdInput.getText().toString(), type, account, new JsonResponseHandler() {

            @Override
            public void handleJson(String response, JSONObject responseObject) {
                // The callback does not inspect responseObject. The saved password is overwritten
                // with the encrypted new one only when a non-empty one is already stored, so none
                // is created here.
                if (!StringUtils.isEmpty(PreferenceStore.getPassword(ChangePasswordActivity.this))) {
                    PreferenceStore.savePassword(ChangePasswordActivity.this, StringUtils.encrypt(newPwdInput.getText().toString()));
                }

                goToSuccess();
            }
        });
    }

    private void initViews() {

        userPhone = (TextView) findViewById(R.id.change_pwd_user_phone);
        // This displayed user id is read back by submit as the account sent with the request.
        userPhone.setText(WorkerApplication.getInstance().getUserInfo().getUserId());

        oldPwdBg = (ImageView) findViewById(R.id.change_pwd_old_pwd_bg);
        oldPwdInput = (EditText) findViewById(R.id.change_pwd_old_pwd_context);
        oldPwdInput.setOnFocusChangeListener(this);

        newPwdBg = (ImageView) findViewById(R.id.change_pwd_new_pwd_bg);
        newPwdInput = (EditText) findViewById(R.id.change_pwd_new_pwd_context);
        newPwdInput.setOnFocusChangeListener(this);

        confirmPwdBg = (ImageView) findViewById(R.id.change_pwd_new_validate_pwd_bg);
        confirmPwdInput = (EditText) findViewById(R.id.change_pwd_new_validate_pwd_context);
        confirmPwdInput.setOnFocusChangeListener(this);

        submitButton = (Button) findViewById(R.id.change_pwd_btn_submit);
        submitButton.setOnClickListener(this);

        resetButton = (Button) findViewById(R.id.change_pwd_btn_reset);
        resetButton.setOnClickListener(this);
    }

    /**
     * Checks run in order and stop at the first failure with its toast. The order is: old password
     * present, new password present, new password at least 6 characters, confirmation present,
     * confirmation equal to new. For example, a new password of "abc12" (5 characters) gets the
     * minimum-length toast even when the confirmation is empty.
     */
    private void submit() {

        String oldPassword = oldPwdInput.getText().toString();
        if (StringUtils.isEmpty(oldPassword)) {
            ToastUtil.show(this, R.string.change_pwd_old_pwd_context);
            return;
        }

        String newPassword = newPwdInput.getText().toString();

        if (StringUtils.isEmpty(newPassword)) {

            ToastUtil.show(this, R.string.change_pwd_message_input_new_password);
            return;
        }

        if (newPassword.length() < 6) {
            ToastUtil.show(this, R.string.change_pwd_message_input_new_password_min);
            return;

        }

        String validatePassword = confirmPwdInput.getText().toString();

        if (StringUtils.isEmpty(validatePassword)) {
            ToastUtil.show(this, R.string.change_pwd_message_input_new_alternate_password);
            return;
        }

        if (!newPassword.equals(validatePassword)) {

            ToastUtil.show(this, R.string.change_pwd_message_input_new_password_verify);
            return;

        } else {
            // Type "1" is sent with the old password. CipherActivity sends type "2" with a
            // verification code in the same argument position.
            changePassword("1", userPhone.getText().toString());
            System.out.println("name is" + userPhone.toString());
        }

    }

    private void resetFields() {

        // Each field is set to the R.string.empty resource. Focus then moves to the old-password
        // field and the soft keyboard is forced open there.
        oldPwdInput.setText(R.string.empty);
        newPwdInput.setText(R.string.empty);
        confirmPwdInput.setText(R.string.empty);

        oldPwdInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(oldPwdInput, InputMethodManager.SHOW_FORCED);


    }

    private void goToSuccess() {

        Intent intent = new Intent(this, ChangePasswordSuccessActivity.class);
        // This activity is not finished here. The success page clears back to MoreActivity, which
        // removes it from the stack.
        startActivity(intent);

    }

    @Override
    protected void onLeftButtonClick() {

        super.onLeftButtonClick();

        finish();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. Only the reset and submit ids are acted on here.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.change_pwd_btn_reset:
                resetFields();
                break;
            case R.id.change_pwd_btn_submit:
                submit();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initTitleBar(R.drawable.btn_back, R.string.navigation_title_change_pwd, 0);
        initViews();
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.change_pwd_old_pwd_context:
                toggleIcon(oldPwdBg);
                break;
            case R.id.change_pwd_new_pwd_context:
                toggleIcon(newPwdBg);
                break;
            case R.id.change_pwd_new_validate_pwd_context:
                toggleIcon(confirmPwdBg);
                break;
        }
    }
}

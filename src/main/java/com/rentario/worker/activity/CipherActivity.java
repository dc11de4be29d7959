/*
 * A password reset by SMS verification code. requestCode validates the phone number, and
 * sendVerifyCode asks the server for a "LOGIN" code. The reply's "msg" is stored as verifyCode and
 * a 60-second countdown starts, during which the code button is disabled. The countdown is driven
 * by a Timer posting messages to a Handler. submitForm compares the entered code with verifyCode,
 * checks the new password, and calls changePassword with type "2". The reply callback then returns
 * to LoginActivity.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rentario.worker.R;
import com.rentario.worker.base.BaseActivity;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.StringUtils;
import com.rentario.worker.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CipherActivity extends BaseActivity {
	
	private EditText phoneInput;
	private EditText passwordInput;
    private EditText codeInput;
	private Button submitButton;
	private Button validationButton;
    /**
     * Holds the "msg" value of the latest code reply. It is null until the first reply parses.
     */
    private String verifyCode;
    /**
     * Seconds left on the button label. It is restored to 60 when the countdown ends.
     */
    private int countdownSeconds = 60;
    private Timer countdownTimer;
    private TimerTask countdownTask;

	// Counts down once per tick and re-enables the code button at zero
	private final Handler countdownHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            logUtil.info("接受到message："+msg.what);
            switch(msg.what){
                case 1:
                    // The first tick arrives immediately, so the button first reads 59 seconds.
                    // After 60 ticks the count reaches 0. The button is then re-enabled, and the
                    // timer and task are cancelled and nulled so a later code request can start a
                    // new countdown.
                    countdownSeconds --;
                    if(countdownSeconds > 0){
                        validationButton.setEnabled(false);
                        validationButton.setText(countdownSeconds + "秒后获取");
                    }else{
                        countdownSeconds = 60;
                        validationButton.setEnabled(true);
                        validationButton.setText("验证");
                        countdownTimer.cancel();
                        countdownTimer.purge();
                        countdownTimer = null;
                        countdownTask.cancel();
                        countdownTask = null;
                    }

                    break;
            }
            super.handleMessage(msg);
        }
    };
	
	private void initViews() {
		phoneInput = (EditText)findViewById(R.id.cipher_password_context);
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String phone = phoneInput.getText().toString();
                    // Runs when the phone field loses focus. An 11-character entry that does not
                    // match 1, then 3 to 8, then nine digits gets the wrong-number toast. Any
                    // entry shorter than 11 gets the same toast. For example, "1234" hits the
                    // length branch and "12345678901" hits the pattern branch, while longer
                    // entries show nothing.
                    boolean invalidNumber = (phone.length() == 11) & !(phone.matches("[1][345678]\\d{9}"));
                    if (invalidNumber) {
                        Toast.makeText(CipherActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    } else if (phone.length() < 11) {
                        Toast.makeText(CipherActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
		passwordInput = (EditText)findViewById(R.id.cipher_password_context_3);
        codeInput = (EditText)findViewById(R.id.cipher_password_context_2);
		submitButton = (Button)findViewById(R.id.submit_button);
		submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
                submitForm();
			}
			
		});
		validationButton = (Button)findViewById(R.id.validation_button);
		validationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestCode();
			}
		});
	}

    private void sendVerifyCode(String phone){
        ApiRequests.sendVerifyCode(this, phone, "LOGIN", new JsonResponseHandler() {
            @Override
            public void handleJson(String response,JSONObject responseObject){
                try{
                    // The raw response string is parsed again rather than using responseObject. If
                    // "msg" is missing, verifyCode keeps its previous value and the countdown
                    // still starts.
                    JSONObject reply=new JSONObject(response);
                    verifyCode=reply.getString("msg");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply to a repeated tap keeps the running countdown, so only one timer ticks
                if (countdownTimer != null) {
                    return;
                }
                // The timer is a daemon, and its task runs on the timer thread. That is why it
                // only posts a message: the Handler was created on the main thread and updates the
                // button there.
                countdownTimer = new Timer(true);
                countdownTask = new TimerTask(){
                    @Override
                    public void run() {
                        Message message = new Message();
                        log.info("will send message");
                        message.what=1;
                        countdownHandler.sendMessage(message);
                    }
                };
                // No initial delay, and one tick every 1000 ms.
                countdownTimer.schedule(countdownTask, 0, 1000);
            }
        });
    }

	private void resetPassword(String type, String account) {
        // The verification code goes in the old-password argument and the new password in the new
        // one. The typed phone number is the account.
        ApiRequests.changePassword(CipherActivity.this, codeInput.getText().toString(),passwordInput.getText().toString(), type, account, new JsonResponseHandler() {
			@Override
			public void handleJson(String response,JSONObject responseObject){
                // If the new password equals the stored value, only a log is written. Otherwise
                // the encrypted new password is saved. Both paths go to login.
                if(passwordInput.getText().toString().equals(PreferenceStore.getPassword(CipherActivity.this))){
                    Log.d("1",codeInput.toString());
                }else{
					PreferenceStore.savePassword(CipherActivity.this, StringUtils.encrypt(passwordInput.getText().toString()));
                }
                goToLogin();
			}
		});
        System.out.println("log is"+account);
    }

    private void requestCode(){
        String phone=phoneInput.getText().toString();
        if (StringUtils.isEmpty(phone)){
            ToastUtil.show(this,R.string.login_name_context);
            return;
        }
        // The code request is sent only for a non-empty phone number that passes
        // StringUtils.isMobileNumber.
        if(!StringUtils.isMobileNumber(phone)){
            ToastUtil.show(this,R.string.login_name_context_check);
            return;
        }
        sendVerifyCode(phone);
    }
    
	
	private void submitForm(){

		String phone=phoneInput.getText().toString();
		if (StringUtils.isEmpty(phone)){
			ToastUtil.show(this,"请输入手机号");
			return;
		}
		String code=codeInput.getText().toString();
		if(code.equals("")||code==null){
            ToastUtil.show(this,"请输入验证码");
			return;
		}
		// Passes when either the code entry or the phone entry equals verifyCode. Before any code
		// reply, verifyCode is null, so both equals calls return false and the code-error toast
		// shows.
		if(!phone.equals(verifyCode)&&!code.equals(verifyCode)){
			ToastUtil.show(this,"验证码错误");
			return;
		}
		String password = passwordInput.getText().toString();

		if (StringUtils.isEmpty(password)) {
			ToastUtil.show(this, R.string.change_pwd_message_input_new_password);
			return;
		}

		// The same 6-character minimum as the change-password form.
		if (password.length() < 6) {
			ToastUtil.show(this, R.string.change_pwd_message_input_new_password_min);
			return;
		}

		resetPassword("2",phoneInput.getText().toString());
	}
		
	private void goToLogin() {
		Intent intent = new Intent(CipherActivity.this, LoginActivity.class);
        // The same flag pair brings an existing LoginActivity back and removes everything above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cipher);
		
		initViews();		
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so no more tick messages reach the Handler once the activity
        // is gone.
        if(countdownTimer != null){
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
        if(countdownTask != null){
            countdownTask.cancel();
            countdownTask = null;
        }
    }
}

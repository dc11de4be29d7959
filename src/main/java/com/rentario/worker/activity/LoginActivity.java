/*
 * Logs a worker in with a phone number and password and sends the device's region and coordinates
 * with the request. onCreate looks up the views, starts a one-shot location request, and refills
 * the fields from a remembered account. The location listener writes coordinates into fields and
 * region names into PreferenceStore, and requestLogin later reads them back from there. The login
 * button runs attemptLogin's checks and then requestLogin, whose response handler saves or clears
 * the remembered account, stores a Region in WorkerApplication and preferences, and opens the main
 * screen. Drawable level 0 or 1 is the only state used for the focus backgrounds and the remember
 * choice.
 */
package com.rentario.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.rentario.worker.R;
import com.rentario.worker.application.WorkerApplication;
import com.rentario.worker.base.BaseActivity;
import com.rentario.worker.model.Region;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.PreferenceStore;
import com.rentario.worker.util.StringUtils;
import com.rentario.worker.util.ToastUtil;
import com.rentario.worker.util.WorkerLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * onFocusChange flips this drawable's level between 0 and 1 as the name field gains and loses
     * focus.
     */
    private ImageView nameBgView;// 用户名过度背景
    private EditText nameEdit;// 用户名

    /**
     * Flipped between levels 0 and 1 by onFocusChange for the password field, in the same way as
     * nameBgView.
     */
    private ImageView passwordBgView;// 密码过度背景
    private EditText passwordEdit;// 用户密码

    /**
     * Its drawable level holds the remember choice: 1 means save the account after a successful
     * login, and 0 means clear it.
     */
    private ImageButton rememberPasswordButton;// 记住密码
    private Button registerButton;// 注册
    private Button loginButton;// 登录
    private Button clientPhoneButton;// 拨打客服电话
    private Button cipherButton;// 忘记密码


    /**
     * This is looked up with the same id as passwordEdit, so both names refer to one password
     * view; the watcher and the delete button act through this reference.
     */
    private EditText passwordInput;//输入框
    private ImageButton deleteTextButton;//右边删除的按钮

    private WorkerLogger logger = WorkerLogger.getInstance();

    /**
     * 初始化控件
     */
    private void initViews() {
        nameBgView = (ImageView) findViewById(R.id.login_name_bg);
        nameEdit = (EditText) findViewById(R.id.login_name_context);
        nameEdit.setOnFocusChangeListener(this);

        passwordBgView = (ImageView) findViewById(R.id.login_password_bg);
        passwordEdit = (EditText) findViewById(R.id.login_password_context);
        passwordEdit.setOnFocusChangeListener(this);

        rememberPasswordButton = (ImageButton) findViewById(R.id.login_btn_remember_password);
        rememberPasswordButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.login_btn_register);
        registerButton.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.login_btn_login);
        loginButton.setOnClickListener(this);
        clientPhoneButton = (Button) findViewById(R.id.login_btn_client_phone);
        clientPhoneButton.setOnClickListener(this);
        cipherButton = (Button) findViewById(R.id.login_btn_cipher);
        cipherButton.setOnClickListener(this);

        // The delete button starts in whatever visibility the layout gives it, and passwordWatcher
        // changes it only after the text first changes.
        deleteTextButton = (ImageButton) findViewById(R.id.delete_text);
        passwordInput = (EditText) findViewById(R.id.login_password_context);
        passwordInput.addTextChangedListener(passwordWatcher);

        deleteTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires passwordWatcher, which then hides this button.
                passwordInput.setText("");
            }
        });

    }

    TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The delete button is visible only while the password view holds text; INVISIBLE
            // keeps its layout space, so the field does not shift when it appears.
            if (passwordInput.getText().toString() == null || passwordInput.getText().toString().equals("")) {
                deleteTextButton.setVisibility(View.INVISIBLE);
            } else {
                deleteTextButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Created in startLocation from onCreate and released in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    /**
     * These stay 0.0 until a successful fix arrives, and requestLogin sends whatever they hold
     * when the button is clicked.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * The listener also writes these to PreferenceStore, and requestLogin reads the region from
     * there, not from these fields.
     */
    private String country,province,city,cityCode;

    private void startLocation() {
        //声明AMapLocationClient类对象
        locationClient = new AMapLocationClient(getApplicationContext());
        //声明定位回调监听器
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation loc) {
                // A fix counts only when the result is non-null and its error code is 0; otherwise
                // the coordinates and the stored region keep their earlier values.
                if (null != loc) {
                    //解析定位结果
                    if (loc.getErrorCode() == 0) {//加载正确
                        latitude = loc.getLatitude();
                        longitude = loc.getLongitude();
                        country=loc.getCountry();//国家
                        province=loc.getProvince();//省
                        city=loc.getCity();//市
                        cityCode=loc.getCityCode();//城市编码

                        // Stored so that later screens can use it; for example,
                        // MaterialsPriceActivity queries prices by the saved city code.
                        PreferenceStore.saveCountry(LoginActivity.this,country);
                        PreferenceStore.saveProvince(LoginActivity.this,province);
                        PreferenceStore.saveCity(LoginActivity.this,city);
                        PreferenceStore.saveCityCode(LoginActivity.this,cityCode);
                    }
                }
            }
        };

        //设置定位回调监听
        locationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        //获取一次定位结果：
        locationOption.setOnceLocation(true);
        //设置是否开启wifi扫描
        locationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        locationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        // The result comes back asynchronously through mLocationListener, so onCreate goes on
        // without waiting for it.
        locationClient.startLocation();
    }

    /**
     * 初始化数据
     */
    private void restoreSavedAccount() {
        // The fields are filled only when both a user id and a password are stored and non-empty.
        // The remember button is flipped from its starting level 0 to 1, so a login from the
        // refilled fields saves the account again.
        String userId = PreferenceStore.getUserId(this);
        String password = PreferenceStore.getPassword(this);
        if (!userId.equals("") && !password.equals("")) {
            toggleDrawableLevel(rememberPasswordButton);
            nameEdit.setText(userId);
            passwordEdit.setText(password);
        }
    }

    /**
     * 打开找回密码界面
     */
    private void openCipher() {
        startActivity(new Intent(this, CipherActivity.class));
    }

    /**
     * 打开注册界面
     */
    private void openRegister() {
        startActivity(new Intent(this, RegisterStepOneActivity.class));
    }

    /**
     * 开始登录
     */
    private void attemptLogin() {
        // The checks run in this order: phone not empty, phone in mobile format, password not
        // empty, password at least 6 characters. The first failure shows its toast and returns.
        // For example, a valid phone with the password "abc12" fails only the length check.
        String phone = nameEdit.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.show(this, R.string.register_step1_message_input_phone);
            return;
        }

        if (!StringUtils.isMobileNumber(phone)) {
            ToastUtil.show(this, R.string.login_name_context_check);
            return;
        }

        String password = passwordEdit.getText().toString();
        if (StringUtils.isEmpty(password)) {
            ToastUtil.show(this, R.string.register_step1_message_input_password);
            return;
        }

        if (password.length() < 6) {
            ToastUtil.show(this, R.string.register_step1_message_input_password_min);
            return;
        }

        // This is reached only when all four checks pass.
        requestLogin();
    }

    /**
     * 拨打客服电话
     */
    private void callClientPhone() {
        // ACTION_CALL dials the number from the string resource directly instead of opening the
        // dialer.
        startActivity(new Intent(Intent.ACTION_CALL,
                Uri.parse("tel:" + getString(R.string.login_client_phone_number))));
    }

    /**
     * 设置背景是焦点图标还是正常图标
     */
    private void toggleDrawableLevel(ImageView view) {
        // Level 0 becomes 1 and level 1 becomes 0; any other level is left unchanged. The focus
        // backgrounds and the remember button both depend on starting at level 0.
        switch (view.getDrawable().getLevel()) {
            case 0:
                view.getDrawable().setLevel(1);
                break;
            case 1:
                view.getDrawable().setLevel(0);
                break;
        }
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    private void requestLogin() {
        // The region values come from preferences, saved by the location listener on this or an
        // earlier run. They are sent with the raw text of both fields and the current coordinates,
        // which are 0.0 if no fix has arrived yet.
        ApiRequests.submitLocation(this,PreferenceStore.getCountry(this),PreferenceStore.getProvince(this),
                PreferenceStore.getCity(this),PreferenceStore.getCityCode(this),
                nameEdit.getText().toString(), passwordEdit.getText().toString(),
                latitude, longitude, new JsonResponseHandler() {

                    @Override
                    public void handleJson(String rawJsonData, JSONObject response) {
                        try {
                            // Both fields are read again when the response arrives, so the saved
                            // values are the text at that moment.
                            String userId = nameEdit.getText().toString();
                            String enteredPassword = passwordEdit.getText().toString();
                            String savedPassword = PreferenceStore.getPassword(LoginActivity.this);
                            // If the entered text equals a non-empty stored password, as after
                            // restoreSavedAccount filled the field, the stored value is reused as
                            // it is. Otherwise the entered text goes through StringUtils.encrypt.
                            // This keeps an already stored value from being passed through encrypt
                            // a second time.
                            String password = enteredPassword.equals(savedPassword) && !"".equals(savedPassword) ?
                                    savedPassword : StringUtils.encrypt(enteredPassword);

                            // A missing body or key throws JSONException, which the catch below
                            // only prints; in that case nothing is saved and the login screen
                            // stays open.
                            int interval=response.getJSONObject("body").getInt("interval");
                            String token=response.getJSONObject("body").getString("token");
                            String userType=response.getJSONObject("body").getString("userType");
                            // Level 1 saves the id and the password value; any other level
                            // overwrites both stored entries with null.
                            if (rememberPasswordButton.getDrawable().getLevel() == 1) {

                                PreferenceStore.saveUserId(LoginActivity.this, userId);
                                PreferenceStore.savePassword(LoginActivity.this, password);
                            } else {
                                PreferenceStore.saveUserId(LoginActivity.this, null);
                                PreferenceStore.savePassword(LoginActivity.this, null);
                            }

                            // The same Region is held by WorkerApplication for the running process
                            // and written to preferences so that it can be read later.
                            Region region = new Region();
                            region.setUserId(userId);
                            region.setPassword(password);
                            region.setInterval(interval);
                            region.setToken(token);
                            region.setUserType(userType);
                            WorkerApplication.getInstance().setUserInfo(region);
                            PreferenceStore.saveUserInfo(LoginActivity.this, region);
                            goToMain();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        startLocation();
        // This must come after initViews, because it writes into the fields and the remember
        // button that initViews looks up.
        restoreSavedAccount();

        //强制显示键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks the input method to open the keyboard for the name field as soon as the
        // screen is created.
        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn_remember_password:
                toggleDrawableLevel(rememberPasswordButton);
                break;
            case R.id.login_btn_register:
                openRegister();
                break;
            case R.id.login_btn_login:
                attemptLogin();
                break;
            case R.id.login_btn_client_phone:
                callClientPhone();
                break;
            case R.id.login_btn_cipher:
                openCipher();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.login_name_context:
                toggleDrawableLevel(nameBgView);
                // The background is toggled on both gaining and losing focus, so it follows the
                // focus. The phone format is checked only when focus leaves the field.
                if (!hasFocus && !StringUtils.isMobileNumber(nameEdit.getText().toString())) {
                    ToastUtil.show(this, R.string.login_name_context_check);
                }
                break;
            case R.id.login_password_context:
                toggleDrawableLevel(passwordBgView);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the client that startLocation created.
        locationClient.onDestroy();
    }
}

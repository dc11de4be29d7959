/*
 * First registration step: collects a cropped avatar, a name, a mobile account, the password twice
 * and an optional referee phone, checks them, and passes them in a Form to
 * RegisterStepTwoActivity. For the avatar, a dialog starts either the album (request 2) or the
 * camera (request 1, which writes to photoFile). Both results go to the system crop action
 * (request 3), whose returned bitmap becomes headerBitmap. onCreate binds the views and prefills
 * the account from DeviceInfo. Focus changes flip background drawable levels and check the phone
 * fields when focus leaves them.
 */
package com.rentario.worker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.rentario.worker.R;
import com.rentario.worker.base.BaseActivity;
import com.rentario.worker.model.Form;
import com.rentario.worker.util.DeviceInfo;
import com.rentario.worker.util.StringUtils;
import com.rentario.worker.util.ToastUtil;
import com.rentario.worker.util.WorkerLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisterStepOneActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private Button backButton;

	/**
	 * Null until a crop result arrives; submitRegistration refuses to continue while it is null,
	 * and clearForm sets it back to null.
	 */
	private Bitmap headerBitmap;
	private ImageView headerImage;
	private Button headerButton;
	private ImageView accountBackground;
	private EditText accountEdit;
	private ImageView nameBackground;
	private EditText nameEdit;
	private ImageView passwordBackground;
	private EditText passwordEdit;
	private ImageView alternateBackground;
	private EditText alternatePasswordEdit;
	private EditText refereePhoneEdit;
	private Button nextButton;
	private Button resetButton;
	private ImageButton deletePasswordButton;
	private ImageButton deleteAlternateButton;
	private WorkerLogger logger = WorkerLogger.getInstance();
	/**
	 * 拍照临时存放路径
	 */
	private File photoFile = new File(Environment.getExternalStorageDirectory(),
			createImageFileName());

	/**
	 * Shows the password clear button only while the password field has text.
	 */
	TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (passwordEdit.getText().toString() == null
					|| passwordEdit.getText().toString().equals("")) {
				deletePasswordButton.setVisibility(View.INVISIBLE);
			} else {
				deletePasswordButton.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Same rule as passwordWatcher, for the confirmation field and its clear button.
	 */
	TextWatcher alternateWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (alternatePasswordEdit.getText().toString() == null
					|| alternatePasswordEdit.getText().toString().equals("")) {
				deleteAlternateButton.setVisibility(View.INVISIBLE);
			} else {
				deleteAlternateButton.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Must run before any other method here, because they all read these fields. Only the account,
	 * name and referee fields get the focus listener; the two password fields get text watchers
	 * instead.
	 */
	private void bindViews() {
		// 头像
		headerButton = (Button) findViewById(R.id.register_step1_btn_header);
		headerButton.setOnClickListener(this);
		headerImage = (ImageView) findViewById(R.id.register_step1_header);
		// 帐户名编辑界面
		accountBackground = (ImageView) findViewById(R.id.register_step1_account_bg);
		accountEdit = (EditText) findViewById(R.id.register_step1_account_context);
		accountEdit.setOnFocusChangeListener(this);
		// 师傅姓名编辑界面
		nameBackground = (ImageView) findViewById(R.id.register_step1_name_bg);
		nameEdit = (EditText) findViewById(R.id.register_step1_name_context);
		nameEdit.setOnFocusChangeListener(this);
		// 密码输入界面
		passwordBackground = (ImageView) findViewById(R.id.register_step1_password_bg);
		passwordEdit = (EditText) findViewById(R.id.register_step1_password_context);

		// 密码确认界面
		alternateBackground = (ImageView) findViewById(R.id.register_step1_password_alternate_bg);
		alternatePasswordEdit = (EditText) findViewById(R.id.register_step1_password_alternate_context);
		// 推荐人电话编辑界面
		refereePhoneEdit = (EditText) findViewById(R.id.register_step1_refereeWorker_phone_context);
		refereePhoneEdit.setOnFocusChangeListener(this);
		// 提交按钮
		nextButton = (Button) findViewById(R.id.register_step1_btn_next);
		nextButton.setOnClickListener(this);
		// 清空按钮
		resetButton = (Button) findViewById(R.id.register_step1_btn_reset);
		resetButton.setOnClickListener(this);
		// 返回按钮
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		/**
		 * 密码删除按钮
		 */
		deletePasswordButton = (ImageButton) findViewById(R.id.delete_text);
		passwordEdit.addTextChangedListener(passwordWatcher);
		deletePasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				passwordEdit.setText("");

			}
		});
		/**
		 * 确认密码删除按钮
		 */

		deleteAlternateButton = (ImageButton) findViewById(R.id.delete_text1);
		alternatePasswordEdit.addTextChangedListener(alternateWatcher);
		deleteAlternateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alternatePasswordEdit.setText("");
			}
		});
	}

	/**
	 * Asks the system crop activity for a square 300 by 300 crop returned inline under the "data"
	 * extra; the result arrives in onActivityResult with request code 3.
	 */
	private void cropImage(Uri imgUri) {
		// start Crop Activity
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imgUri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		// start activity
		startActivityForResult(intent, 3);
	}

	/**
	 * Flips the drawable level between 0 and 1 and leaves any other level unchanged. Because it
	 * flips rather than setting a level from hasFocus, it depends on focus gain and focus loss
	 * calls alternating.
	 */
	private void toggleBackground(ImageView view) {
		int level = view.getDrawable().getLevel();
		switch (level) {
		case 0:
			view.getDrawable().setLevel(1);
			break;

		case 1:
			view.getDrawable().setLevel(0);
			break;
		}
	}

	/**
	 * Prefills the account with the device phone number and logs the value.
	 */
	private void loadAccount() {
		String account = DeviceInfo.getPhoneNumber(this);
		logger.info(account);
		accountEdit.setText(account);
	}

	/**
	 * Checks the fields in a fixed order; the first failure shows its toast and returns without
	 * starting the next step. For example, a password of "12345" passes the empty check, but its
	 * length of 5 is below 6, so the minimum-length toast shows.
	 */
	private void submitRegistration() {
		if (headerBitmap == null) {
			ToastUtil.show(this, R.string.register_step1_message_chose_header);
			return;
		}

		String name = nameEdit.getText().toString();
		if (StringUtils.isEmpty(name)) {
			ToastUtil.show(this, R.string.register_step1_message_input_name);
			return;
		}
		String account = accountEdit.getText().toString();
		if (StringUtils.isEmpty(account)) {
			ToastUtil.show(this, R.string.register_step1_message_input_phone);
			return;
		} else if (!StringUtils.isMobileNumber(account)) {
			ToastUtil.show(this, R.string.login_name_context_check);
			return;
		}
		String password = passwordEdit.getText().toString();
		if (StringUtils.isEmpty(password)) {
			ToastUtil.show(this, R.string.register_step1_message_input_password);
			return;
		} else if (password.length() < 6) {
			ToastUtil
					.show(this, R.string.register_step1_message_input_password_min);
			return;
		}
		String alternatePassword = alternatePasswordEdit.getText().toString();
		if (StringUtils.isEmpty(alternatePassword)) {
			ToastUtil.show(this,
					R.string.register_step1_message_input_alternate_password);
			return;
		} else if (!password.equals(alternatePassword)) {
			ToastUtil.show(this,
					R.string.register_step1_message_input_password_verify);
			return;
		}
		// The referee phone is optional: it passes when empty or when it is a phone number, and
		// only other text stops the submit.
		String refereePhone = refereePhoneEdit.getText().toString();
		if (StringUtils.isEmpty(refereePhone) || StringUtils.isPhoneNumber(refereePhone)) {

		} else {
			ToastUtil.show(this,
					R.string.register_step1_message_input_refereeWorkerphone);
			return;
		}
		Intent targetIntent = new Intent(RegisterStepOneActivity.this,
				RegisterStepTwoActivity.class);
		Form form = new Form();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Scales the 300 by 300 crop down to 60 by 60 and stores it as PNG bytes in the Form's
		// photo. The field keeps the scaled bitmap, so a repeated submit rescales an image
		// that is already 60 by 60.
		headerBitmap = Bitmap.createScaledBitmap(headerBitmap, 60, 60, true);
		headerBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		form.setPhoto(baos.toByteArray());
		form.setName(name);
		form.setUserId(account);
		// Only the StringUtils.encrypt result goes into the Form; the typed password itself is not
		// passed on.
		form.setPassword(StringUtils.encrypt(password));
		form.setRefereePhone(refereePhone);
		// The whole Form, photo bytes included, travels to RegisterStepTwoActivity as a single
		// intent extra.
		targetIntent.putExtra("REGISTER_REQUEST_ENTITY",
				form);
		startActivity(targetIntent);
	}

	/**
	 * Clears the avatar and every field, then puts focus on the name field and forces the soft
	 * keyboard open so the user can start typing again.
	 */
	private void clearForm() {
		headerImage.setImageBitmap(null);
		headerBitmap = null;
		nameEdit.setText(R.string.empty);
		accountEdit.setText(R.string.empty);
		passwordEdit.setText(R.string.empty);
		alternatePasswordEdit.setText(R.string.empty);
		refereePhoneEdit.setText(R.string.empty);
		nameEdit.requestFocus();
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Choice 0 opens the album with request 2. Any other choice opens the camera with request 1
	 * and EXTRA_OUTPUT pointing at photoFile, so the photo is written to that file; this is why
	 * case 1 of onActivityResult reads photoFile rather than the returned intent.
	 */
	private void showPickImageDialog() {
		Resources resources = getResources();
		CharSequence items[] = new CharSequence[] {
				resources.getString(R.string.register_step1_img_from_album),
				resources.getString(R.string.register_step1_img_from_camera) };
		new AlertDialog.Builder(this)
				.setTitle(
						resources
								.getString(R.string.register_step1_img_from_title))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int index) {
						if (index == 0) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
						} else {

							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(photoFile));
							startActivityForResult(intent, 1);
						}
					}
				}).create().show();
	}

	/**
	 * Builds "IMG_" followed by the date and the time to the second, plus ".jpg". It runs once
	 * when the activity object is built, so a single instance reuses the same file for every photo
	 * it takes.
	 */
	private String createImageFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat timeFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return timeFormat.format(date) + ".jpg";
	}

	/**
	 * Any result other than RESULT_OK, including a cancel from the album, the camera or the crop,
	 * only shows the choose-again toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// 获取拍照图片
				cropImage(Uri.fromFile(photoFile));
				break;

			case 2:
				if (null != data) {
					// 获取相册图片
					cropImage(data.getData());
				} else {
					ToastUtil.show(
							this,
							getResources().getString(
									R.string.register_step1_img_from_error));
				}
				break;

			case 3:
				if (null != data) {

					// The old bitmap is recycled before being replaced, so a second crop does not
					// keep the first one in memory.
					if (headerBitmap != null) {
						headerBitmap.recycle();
					}
					Bundle bundle = data.getExtras();
					// The crop returns the bitmap under "data" because cropImage sets return-data
					// to true.
					headerBitmap = bundle.getParcelable("data");
					headerImage.setImageBitmap(headerBitmap);

				} else {
					ToastUtil.show(
							this,
							getResources().getString(
									R.string.register_step1_img_from_error));
				}
				break;
			}
		} else {
			ToastUtil
					.show(this,
							getResources()
									.getString(
											R.string.register_step1_img_from_chose_again));
		}
	}

	/**
	 * Routes the header, next, reset and back buttons; the two clear buttons have their own
	 * listeners set in bindViews.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_step1_btn_header:
			showPickImageDialog();
			break;
		case R.id.register_step1_btn_next:
			submitRegistration();
			break;
		case R.id.register_step1_btn_reset:
			clearForm();
			break;
		case R.id.back_button:
			finish();
			break;
		}
	}

	/**
	 * bindViews must run before loadAccount, because loadAccount writes into accountEdit.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step_one);
		bindViews();
		loadAccount();
	}

	/**
	 * Called on both focus gain and focus loss; the phone checks only run on loss, and they only
	 * warn, since submitRegistration repeats the checks.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.register_step1_account_context:
			toggleBackground(accountBackground);
			if (!hasFocus) {
				String account = accountEdit.getText().toString();
				if (!StringUtils.isMobileNumber(account)) {
					ToastUtil.show(this, R.string.login_name_context_check);
				}
			}
			break;
		case R.id.register_step1_refereeWorker_phone_context:
			toggleBackground(accountBackground);
			if (!hasFocus) {
				// Same rule as submitRegistration: empty, or a phone number
				String refereeWorker = refereePhoneEdit.getText().toString();
				if (!StringUtils.isEmpty(refereeWorker) && !StringUtils.isPhoneNumber(refereeWorker)) {
					ToastUtil.show(this, R.string.login_name_context_check);
				}
			}
			break;
		case R.id.register_step1_name_context:
			toggleBackground(nameBackground);
			break;
		}
	}
}

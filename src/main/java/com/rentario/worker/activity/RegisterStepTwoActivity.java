/*
 * Second registration step: it collects work years, an ID card number, an optional extra phone, an
 * active area, a native place and an address. On Next the fields are checked in that order, and
 * the first failure shows a toast and stops. Only when every check passes are the values copied
 * into the Form received from step one, which is then passed on to step three. The activity is not
 * finished when step three starts, so coming back shows what was entered.
 */
package com.rentario.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rentario.worker.R;
import com.rentario.worker.base.BaseActivity;
import com.rentario.worker.model.Form;
import com.rentario.worker.util.IdCardUtil;
import com.rentario.worker.util.StringUtils;
import com.rentario.worker.util.ToastUtil;

public class RegisterStepTwoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {

	private ImageView workYearBg;
	private EditText workYearText;
	private ImageView idCardBg;
	private EditText idCardText;
	private ImageView otherPhoneBg;
	private EditText otherPhoneText;
	private ImageView activeAreaBg;
	private EditText activeAreaText;
	private ImageView nativePlaceBg;
	private EditText nativePlaceText;
	private ImageView addressBg;
	private EditText addressText;
	private Button nextButton;
	private Button resetButton;
	private Button downButton;
	private RelativeLayout nativePlaceLayout;
	private RelativeLayout addressLayout;
	/**
	 * Loaded from resources in onCreate and indexed by spinner position in onItemSelected.
	 */
	private String[] workYearArray;

	private Form requestEntity;

	/**
	 * Gate for onItemSelected: while it is false, a spinner selection leaves the work-year box
	 * untouched. onCreate sets it to false.
	 */
	private boolean workYearSpinnerReady;

	/**
	 * Records which text box was tapped last: "1" for active area, "2" for native place, "3" for
	 * address.
	 */
	private String selectedArea;
	private Button backButton;

	private void initViews() {
		workYearBg = (ImageView) findViewById(R.id.register_step2_work_year_bg);
		workYearText = (EditText) findViewById(R.id.register_step2_work_year_context);
		idCardBg = (ImageView) findViewById(R.id.register_step2_id_card_bg);
		idCardText = (EditText) findViewById(R.id.register_step2_id_card_context);
		otherPhoneBg = (ImageView) findViewById(R.id.register_step2_other_phone_bg);
		otherPhoneText = (EditText) findViewById(R.id.register_step2_other_phone_context);
		activeAreaBg = (ImageView) findViewById(R.id.register_step2_active_area_bg);
		activeAreaText = (EditText) findViewById(R.id.register_step2_active_area_context);
		activeAreaText.setOnClickListener(this);
		nativePlaceBg = (ImageView) findViewById(R.id.register_step2_native_place_bg);
		nativePlaceText = (EditText) findViewById(R.id.register_step2_native_place_context);
		nativePlaceText.setOnClickListener(this);
		addressBg = (ImageView) findViewById(R.id.register_step2_address_bg);
		addressText = (EditText) findViewById(R.id.register_step2_address_context);
		addressText.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.register_step2_btn_next);
		nextButton.setOnClickListener(this);
		resetButton = (Button) findViewById(R.id.register_step2_btn_reset);
		resetButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		downButton = (Button) findViewById(R.id.down_button_1);
		downButton.setOnClickListener(this);

		nativePlaceLayout = (RelativeLayout) findViewById(R.id.register_step2_native_place_rl);
		nativePlaceLayout.setOnClickListener(this);

		addressLayout = (RelativeLayout) findViewById(R.id.register_step2_address_rl);
		addressLayout.setOnClickListener(this);
	}

	private void loadWorkYearArray() {
		workYearArray = getResources().getStringArray(R.array.WorkYearArray);
	}

	private void submitForm() {

		String workYear = workYearText.getText().toString();
		// The box must not be empty, and the number must be at most 40. For example, "40" passes
		// and "41" is rejected with a toast.
		if (StringUtils.isEmpty(workYear)) {
			ToastUtil.show(RegisterStepTwoActivity.this,
					R.string.register_step2_work_year_context);
			return;
		} else if (Integer.parseInt(workYear) > 40) {
			ToastUtil.show(RegisterStepTwoActivity.this,
					R.string.register_step2_work_year_max);
			return;
		}
		String idCard = idCardText.getText().toString();
		StringBuilder idCardBuilder = new StringBuilder(idCard);
		// The empty check has to come first, because the next branch reads the last character and
		// substring would throw on an empty string.
		if (StringUtils.isEmpty(idCard)) {
			Toast.makeText(RegisterStepTwoActivity.this, "请输入身份证号",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (idCardBuilder.substring(idCardBuilder.length() - 1, idCardBuilder.length())
				.equals("x")) {
			// a lowercase check digit is validated as uppercase
			idCardBuilder.setCharAt(idCardBuilder.length() - 1, 'X');
			String upperCaseIdCard = idCardBuilder.toString();
			// Any non-empty text returned by validate is treated as the error and shown as the
			// toast.
			if (!IdCardUtil.validate(upperCaseIdCard).equals("")) {
				Toast.makeText(RegisterStepTwoActivity.this,
						IdCardUtil.validate(upperCaseIdCard), Toast.LENGTH_SHORT)
						.show();
				return;
			}

		} else if (!IdCardUtil.validate(idCard).equals("")) {
			Toast.makeText(RegisterStepTwoActivity.this,
					IdCardUtil.validate(idCard), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String otherPhone = otherPhoneText.getText().toString();
		// The extra phone is optional. If it is filled in, it must pass either the mobile or the
		// telephone check of StringUtils.
		if (!StringUtils.isEmpty(otherPhone) && !StringUtils.isMobileNumber(otherPhone)
				&& !StringUtils.isTelephone(otherPhone)) {
			ToastUtil.show(RegisterStepTwoActivity.this,
					R.string.register_step2_input_other_phone);
			return;
		}

		// Active area is read but never checked, so it may be empty.
		String activeArea = activeAreaText.getText().toString();
		String nativePlace = nativePlaceText.getText().toString();
		System.out.println("log1 is" + activeArea);

		if (StringUtils.isEmpty(nativePlace)) {
			ToastUtil.show(RegisterStepTwoActivity.this,
					R.string.register_step2_native_place_context);
			return;
		}
		String address = addressText.getText().toString();
		if (StringUtils.isEmpty(address)) {
			ToastUtil.show(RegisterStepTwoActivity.this,
					R.string.register_step2_address_context);
			return;
		}

		// Fields are written only after every check has passed, so a rejected attempt leaves the
		// Form as it was.
		requestEntity.setWorkYears(workYear);
		// The number is stored as typed; the uppercased copy was used only for validation.
		requestEntity.setIdCard(idCard);
		requestEntity.setOtherPhone(otherPhone);
		requestEntity.setActiveArea(activeArea);
		requestEntity.setNativePlace(nativePlace);
		requestEntity.setAddress(address);

		Intent intent = new Intent(RegisterStepTwoActivity.this,
				RegisterStepThreeActivity.class);
		// Step three reads the Form under this same key.
		intent.putExtra("REGISTER_REQUEST_ENTITY", requestEntity);
		startActivity(intent);
	}

	/**
	 * Only the text boxes are cleared. Values already copied into the Form by an earlier Next stay
	 * there.
	 */
	private void resetForm() {
		workYearText.setText(R.string.empty);
		idCardText.setText(R.string.empty);
		otherPhoneText.setText(R.string.empty);
		activeAreaText.setText(R.string.empty);
		nativePlaceText.setText(R.string.empty);
		addressText.setText(R.string.empty);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (workYearSpinnerReady) {
			// The position must fall within workYearArray, so the spinner has to be backed by the
			// same WorkYearArray resource.
			workYearText.setText(workYearArray[position]);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;

		// Taps on the three text boxes only record which one was used. They do not open anything
		// here.
		case R.id.register_step2_active_area_context:

			selectedArea = "1";
			break;

		case R.id.register_step2_native_place_context:

			selectedArea = "2";
			break;

		case R.id.register_step2_address_context:

			selectedArea = "3";
			break;

		case R.id.register_step2_btn_next:

			submitForm();
			break;

		case R.id.register_step2_btn_reset:

			resetForm();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step_two);

		workYearSpinnerReady = false;

		// Step one must have put the Form under this key. Every later write in submitForm goes to
		// it.
		requestEntity = (Form) getIntent()
				.getSerializableExtra("REGISTER_REQUEST_ENTITY");

		initViews();
		loadWorkYearArray();
	}

}

/*
 * Third and last registration step, where the worker picks trades from four lists and may add
 * free-text experience. On create it takes the Form from step two and starts a lookup that fills
 * the Form's four item lists. Each skill button opens a multi-choice dialog that writes ticks
 * straight into those items, and the button's label is rebuilt from them. Submitting collects the
 * item numbers of every ticked item, stores the experience text in the Form and uploads it. The
 * upload callback sends the worker to login.
 */
package com.rentario.worker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentario.worker.R;
import com.rentario.worker.base.BaseActivity;
import com.rentario.worker.model.Form;
import com.rentario.worker.model.OrderItem;
import com.rentario.worker.util.ApiRequests;
import com.rentario.worker.util.JsonResponseHandler;
import com.rentario.worker.util.ToastUtil;
import com.rentario.worker.util.WorkerLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterStepThreeActivity extends BaseActivity implements
		View.OnClickListener {

	private WorkerLogger logger = WorkerLogger.getInstance();

	/**
	 * Each skill button is also a label: after a dialog is confirmed, its text lists the names of
	 * the ticked items in its own list.
	 */
	private Button skillButton1;
	private Button skillButton2;
	private Button skillButton3;
	private Button skillButton4;
	private EditText experienceText;
	private Button nextButton;
	private Button resetButton;
	private Button backButton;

	/**
	 * Form received from step two. It holds the four trade lists, whose ticked flags are shared
	 * state: the dialogs and resetForm write those flags, and submitRegister reads them.
	 */
	private Form requestEntity;

	/**
	 * Every button, including the four skill buttons, sends its clicks to this activity's onClick.
	 * The experience box gets no listener and is only read on submit.
	 */
	private void initViews() {

		skillButton1 = (Button) findViewById(R.id.register_step3_skill1_btn);
		skillButton1.setOnClickListener(this);

		skillButton2 = (Button) findViewById(R.id.register_step3_skill2_btn);
		skillButton2.setOnClickListener(this);

		skillButton3 = (Button) findViewById(R.id.register_step3_skill3_btn);
		skillButton3.setOnClickListener(this);

		skillButton4 = (Button) findViewById(R.id.register_step3_skill4_btn);
		skillButton4.setOnClickListener(this);

		experienceText = (EditText) findViewById(R.id.register_step3_work_experience_context);

		nextButton = (Button) findViewById(R.id.register_step3_btn_next);
		nextButton.setOnClickListener(this);
		resetButton = (Button) findViewById(R.id.register_step3_btn_reset);
		resetButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
	}

	private void initData() {
		loadWorkItems();
	}

	private void submitRegister() {

		// Item numbers are collected in list order: repair, then install, maintain and other. For
		// example, ticked repair item "R1" and ticked other item "O2" give ["R1", "O2"].
		List<String> checkedItemNos = new ArrayList<String>();

		for (int i = 0; i < requestEntity.getRepairItems().size(); i++) {
			OrderItem item = requestEntity.getRepairItems().get(i);
			if (item.isChecked()) {
				checkedItemNos.add(item.getItemNo());
			}
		}

		for (int i = 0; i < requestEntity.getInstallItems().size(); i++) {
			OrderItem item = requestEntity.getInstallItems().get(i);
			if (item.isChecked()) {
				checkedItemNos.add(item.getItemNo());
			}
		}

		for (int i = 0; i < requestEntity.getMaintainItems().size(); i++) {
			OrderItem item = requestEntity.getMaintainItems().get(i);
			if (item.isChecked()) {
				checkedItemNos.add(item.getItemNo());
			}
		}

		for (int i = 0; i < requestEntity.getOtherItems().size(); i++) {
			OrderItem item = requestEntity.getOtherItems().get(i);
			if (item.isChecked()) {
				checkedItemNos.add(item.getItemNo());
			}
		}

		// With nothing ticked in any list, a toast is shown and nothing is stored or sent. The
		// experience text is left out of the Form in that case as well.
		if (checkedItemNos.size() == 0) {
			ToastUtil.show(RegisterStepThreeActivity.this, "请选择擅长工种");
			return;
		}

		// Experience has no check, so an empty box is stored as an empty string.
		String experience = experienceText.getText().toString();
		requestEntity.setExperience(experience);

		// The Form and the collected numbers go out together. Navigation happens only inside
		// handleJson, so this screen stays open until that callback runs.
		ApiRequests.uploadWorkerRegistration(RegisterStepThreeActivity.this,
				requestEntity, checkedItemNos, new JsonResponseHandler() {

					@Override
					public void handleJson(String result, JSONObject jsonObj) {
						goToLogin();
					}
				});

	}

	/**
	 * CLEAR_TOP with SINGLE_TOP means that if LoginActivity is already in the task, every activity
	 * above it is finished and the existing instance gets the intent instead of a new one being
	 * created.
	 */
	private void goToLogin() {
		Intent intent = new Intent(RegisterStepThreeActivity.this,
				LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// This step is finished as well, so back from login cannot return to the submitted form.
		finish();
	}

	private void resetForm() {
		// Labels and the experience box are cleared from the empty string resource. The Form's
		// other fields from earlier steps are left as they are.
		skillButton1.setText(R.string.empty);
		skillButton2.setText(R.string.empty);
		skillButton3.setText(R.string.empty);
		skillButton4.setText(R.string.empty);
		experienceText.setText(R.string.empty);
		// The ticks behind the labels are cleared too, so reset trades are neither sent nor shown
		for (List<OrderItem> items : Arrays.asList(requestEntity.getRepairItems(),
				requestEntity.getInstallItems(), requestEntity.getMaintainItems(),
				requestEntity.getOtherItems())) {
			for (OrderItem item : items) {
				item.setChecked(false);
			}
		}
	}

	/*
	 * 加载擅长工种数据
	 */
	private void loadWorkItems() {
		// The Form's user id is the id passed to the lookup.
		String id = requestEntity.getUserId();
		// The reply is handled asynchronously. Until it arrives, all four lists keep their earlier
		// contents, which are empty unless the Form brought items with it.
		ApiRequests.fetchTrades(this, id, new JsonResponseHandler() {
			@Override
			public void handleJson(String result, JSONObject jsonObj) {
				try {

					// Each body array feeds its own list: "repair" (button 1), "install" (button 2),
					// "maintain" (button 3), "other" (button 4). Items are appended, not replaced.
					JSONArray repairs = jsonObj.getJSONObject("body")
							.getJSONArray("repair");

					for (int i = 0; i < repairs.length(); i++) {

						// Each array element becomes one OrderItem through its JSON constructor.
						// Its ticked state is whatever that constructor sets.
						JSONObject ite = repairs.getJSONObject(i);
						OrderItem item = new OrderItem(ite);
						requestEntity.getRepairItems().add(item);
					}

					JSONArray installs = jsonObj.getJSONObject("body")
							.getJSONArray("install");

					for (int i = 0; i < installs.length(); i++) {

						JSONObject ite = installs.getJSONObject(i);
						OrderItem item = new OrderItem(ite);
						requestEntity.getInstallItems().add(item);
					}

					JSONArray maintains = jsonObj.getJSONObject("body")
							.getJSONArray("maintain");

					for (int i = 0; i < maintains.length(); i++) {

						JSONObject ite = maintains.getJSONObject(i);
						OrderItem item = new OrderItem(ite);
						requestEntity.getMaintainItems().add(item);
					}

					JSONArray others = jsonObj.getJSONObject("body")
							.getJSONArray("other");

					for (int i = 0; i < others.length(); i++) {

						JSONObject ite = others.getJSONObject(i);
						OrderItem item = new OrderItem(ite);
						requestEntity.getOtherItems().add(item);
					}

				} catch (JSONException e) {
					// A missing key or wrong type stops parsing at that point. Lists filled before
					// it keep their new items, and later lists get none. For example, a body
					// without "maintain" fills repair and install but leaves maintain and other
					// unchanged.
					e.printStackTrace();
				}
			}
		});

	}

	/*
	 * 选择装修维修
	 */
	public void showRepairDialog() {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		// Both arrays are sized from the list as it is now. If the dialog opens before the lookup
		// replies, they have length zero and the dialog offers no choices.
		final String[] shows = new String[requestEntity.getRepairItems().size()];
		final boolean[] checkitems = new boolean[requestEntity.getRepairItems()
				.size()];

		for (int i = 0; i < requestEntity.getRepairItems().size(); i++) {
			shows[i] = requestEntity.getRepairItems().get(i).getItemName();
			// Boxes start from the stored flags, so reopening the dialog shows the earlier
			// choices.
			checkitems[i] = requestEntity.getRepairItems().get(i).isChecked();
		}

		ad.setTitle("房屋装修维护类");

		ad.setMultiChoiceItems(shows, checkitems,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int item,
							boolean isChecked) {

						// A tick is applied at once, both to the array behind the dialog and to
						// the OrderItem. Cancel only closes the dialog, so ticks made before it
						// stay on the items while the label keeps its old text.
						checkitems[item] = isChecked;

						// The index from the dialog matches the list position because shows was
						// filled in list order.
						requestEntity.getRepairItems().get(item)
								.setChecked(isChecked);
					}
				});

		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// The label is rebuilt from scratch each time, so unticked items drop out of it.
				skillButton1.setText("");
				for (int index = 0; index < requestEntity.getRepairItems().size(); index++) {
					OrderItem item = requestEntity.getRepairItems().get(index);
					if (item.isChecked()) {
						// A space goes only between names. For example, with A ticked, B unticked
						// and C ticked, the label becomes "A", then "A C".
						if (skillButton1.getText().length() > 0) {
							skillButton1.setText(skillButton1.getText() + " "
									+ item.getItemName());
						} else {
							skillButton1.setText(item.getItemName());
						}
					}

				}
				dialog.dismiss();
			}
		});

		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});

		ad.create().show();
	}

	/**
	 * Same flow as the repair dialog, on the install items list behind button 2.
	 */
	public void showInstallDialog() {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		final String[] shows = new String[requestEntity.getInstallItems().size()];
		final boolean[] checkitems = new boolean[requestEntity
				.getInstallItems().size()];

		for (int i = 0; i < requestEntity.getInstallItems().size(); i++) {
			shows[i] = requestEntity.getInstallItems().get(i).getItemName();
			checkitems[i] = requestEntity.getInstallItems().get(i).isChecked();
		}

		ad.setTitle("房屋装修维护类");

		ad.setMultiChoiceItems(shows, checkitems,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int item,
							boolean isChecked) {

						checkitems[item] = isChecked;

						// The install list is edited in place, just as the repair dialog edits the
						// repair list. Submit reads these flags directly.
						requestEntity.getInstallItems().get(item)
								.setChecked(isChecked);
					}
				});

		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// Button 2's label is rebuilt from the install list only.
				skillButton2.setText("");
				for (int index = 0; index < requestEntity.getInstallItems()
						.size(); index++) {
					OrderItem item = requestEntity.getInstallItems().get(index);
					if (item.isChecked()) {
						if (skillButton2.getText().length() > 0) {
							skillButton2.setText(skillButton2.getText() + " "
									+ item.getItemName());
						} else {
							skillButton2.setText(item.getItemName());
						}
					}

				}
				dialog.dismiss();
			}
		});

		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});

		ad.create().show();
	}

	/**
	 * Same flow, on the maintain items behind button 3.
	 */
	public void showMaintainDialog() {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		final String[] shows = new String[requestEntity.getMaintainItems().size()];
		final boolean[] checkitems = new boolean[requestEntity
				.getMaintainItems().size()];

		for (int i = 0; i < requestEntity.getMaintainItems().size(); i++) {
			shows[i] = requestEntity.getMaintainItems().get(i).getItemName();
			checkitems[i] = requestEntity.getMaintainItems().get(i).isChecked();
		}

		ad.setTitle("房屋装修维护类");

		ad.setMultiChoiceItems(shows, checkitems,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int item,
							boolean isChecked) {

						checkitems[item] = isChecked;

						// The dialog position is used as the index into the maintain list.
						requestEntity.getMaintainItems().get(item)
								.setChecked(isChecked);
					}
				});

		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// The label is rebuilt only on confirm, so a cancelled dialog leaves button 3
				// showing its old text.
				skillButton3.setText("");
				for (int index = 0; index < requestEntity.getMaintainItems()
						.size(); index++) {
					OrderItem item = requestEntity.getMaintainItems().get(index);
					if (item.isChecked()) {
						if (skillButton3.getText().length() > 0) {
							skillButton3.setText(skillButton3.getText() + " "
									+ item.getItemName());
						} else {
							skillButton3.setText(item.getItemName());
						}
					}

				}
				dialog.dismiss();
			}
		});

		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});

		ad.create().show();
	}

	/**
	 * Same flow, on the other items behind button 4.
	 */
	public void showOtherDialog() {

		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		final String[] shows = new String[requestEntity.getOtherItems().size()];
		final boolean[] checkitems = new boolean[requestEntity.getOtherItems()
				.size()];

		for (int i = 0; i < requestEntity.getOtherItems().size(); i++) {
			shows[i] = requestEntity.getOtherItems().get(i).getItemName();
			checkitems[i] = requestEntity.getOtherItems().get(i).isChecked();
		}

		ad.setTitle("房屋装修维护类");

		ad.setMultiChoiceItems(shows, checkitems,
				new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int item,
							boolean isChecked) {

						checkitems[item] = isChecked;

						// The position is used as the index into the other list, which was filled
						// in the same order as shows.
						requestEntity.getOtherItems().get(item)
								.setChecked(isChecked);
					}
				});

		ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				// Button 4's label is built the same way: names joined by single spaces.
				skillButton4.setText("");
				for (int index = 0; index < requestEntity.getOtherItems()
						.size(); index++) {
					OrderItem item = requestEntity.getOtherItems().get(index);
					if (item.isChecked()) {
						if (skillButton4.getText().length() > 0) {
							skillButton4.setText(skillButton4.getText() + " "
									+ item.getItemName());
						} else {
							skillButton4.setText(item.getItemName());
						}
					}
				}
				dialog.dismiss();
			}
		});

		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
			}
		});

		ad.create().show();
	}

	@Override
	public void onClick(View v) {

		// Back finishes only this step. Step two was not finished when it started this one, so it
		// reappears with its fields filled.
		switch (v.getId()) {

		case R.id.back_button:
			finish();
			break;

		case R.id.register_step3_btn_next:

			submitRegister();

			break;

		case R.id.register_step3_btn_reset:

			resetForm();

			break;

		case R.id.register_step3_skill1_btn:

			showRepairDialog();

			break;
		case R.id.register_step3_skill2_btn:

			showInstallDialog();

			break;
		case R.id.register_step3_skill3_btn:

			showMaintainDialog();

			break;

		case R.id.register_step3_skill4_btn:

			showOtherDialog();

			break;

		default:

			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_step_three);

		// Must be set before initViews and initData: loading reads its user id, and every dialog
		// reads its lists.
		requestEntity = (Form) getIntent()
				.getSerializableExtra("REGISTER_REQUEST_ENTITY");

		initViews();
		initData();
	}

}

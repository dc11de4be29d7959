/*
 * Lets the user pick how new orders are announced and stores the choice at once through
 * PreferenceStore. On creation the stored NotifyMode is checked in the radio group. Each later
 * change saves the mode bound to the tapped button.
 */
package com.rentario.worker.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.rentario.worker.R;
import com.rentario.worker.base.BaseTitleActivity;
import com.rentario.worker.order.OrderEnums.NotifyMode;
import com.rentario.worker.util.PreferenceStore;

/**
 * 更多--声音设置：新订单提醒方式
 */
public class SoundSettingActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each of the four radio ids maps to one NotifyMode and is saved immediately, with no
        // confirm step; an unknown id saves nothing.
        switch (checkedId) {
            case R.id.sound_setting_sound_and_shake:
                PreferenceStore.saveAlertType(this, NotifyMode.SOUND_AND_SHAKE);
                break;
            case R.id.sound_setting_sound:
                PreferenceStore.saveAlertType(this, NotifyMode.SOUND);
                break;
            case R.id.sound_setting_shake:
                PreferenceStore.saveAlertType(this, NotifyMode.SHAKE);
                break;
            case R.id.sound_setting_silent:
                PreferenceStore.saveAlertType(this, NotifyMode.SILENT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_setting);
        initTitleBar(R.drawable.btn_back, R.string.more_sound_setting, 0);

        RadioGroup modeGroup = (RadioGroup) findViewById(R.id.sound_setting_group);
        // The stored mode decides which button starts checked. These four cases mirror the ids in
        // onCheckedChanged, so both switches must change together when a mode is added.
        switch (PreferenceStore.getAlertType(this)) {
            case SOUND_AND_SHAKE:
                modeGroup.check(R.id.sound_setting_sound_and_shake);
                break;
            case SOUND:
                modeGroup.check(R.id.sound_setting_sound);
                break;
            case SHAKE:
                modeGroup.check(R.id.sound_setting_shake);
                break;
            case SILENT:
                modeGroup.check(R.id.sound_setting_silent);
                break;
        }
        // Set after the saved mode is checked, so opening the screen saves nothing.
        modeGroup.setOnCheckedChangeListener(this);
    }

}

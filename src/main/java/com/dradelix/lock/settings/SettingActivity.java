/*
 * Settings screen for the lock, with four controls: a switch that stores the lock on/off flag and
 * starts the task checker service, a label and picker for the lock type, a button to change the
 * current password, and a dialog to set an initial password. Picking a different type launches the
 * number or pattern lock screen for a result and remembers the pick in mStringCurrLockType.
 * onActivityResult reads that pick and only then stores the new type. mLockMode starts from the
 * stored lock type and follows committed changes, and the change-password button reads it to
 * choose which lock screen to open.
 */
package com.dradelix.lock.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dradelix.lock.BaseActivity;
import com.dradelix.lock.NumberLockActivity;
import com.dradelix.lock.PatternLockActivity;
import com.dradelix.lock.R;
import com.dradelix.lock.data.SharedLockData;
import com.dradelix.lock.service.TaskCheckerService;
import com.dradelix.lock.util.DialogUtil;

public class SettingActivity extends BaseActivity {

	private SwitchCompat mSwitchLockOnOff;
	private boolean mIsLockOnOff;

	private TextView mTvLockType;								// 확인용 텍스트 view

	/**
	 * Current lock type, compared with SharedLockData.PASSWORD_TYPE_NUMBER and
	 * PASSWORD_TYPE_PATTERN, and changed only by a confirmed switch in onActivityResult.
	 */
	private int mLockMode;

	/**
	 * Label picked in the type dialog, kept until the lock screen answers so that onActivityResult
	 * knows which type to commit.
	 */
	private String mStringCurrLockType;

	//************************************************************************************************************************//
	public static final void startActivity(BaseActivity act) {
		// Opens settings with a slide-from-right animation that finish mirrors on the way back.
		Intent intent = new Intent(act, SettingActivity.class);
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_ab_back_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initData();
		initUI();
	}

	//**************************************************************************************************************************************************//
	//**************************************************************************************************************************************************//
	private void initData() {
		// Both values are read once; afterwards this screen's own handlers keep the fields and
		// shared data in step.
		mIsLockOnOff = mApp.getSharedAppData().isLock();
		mLockMode = mApp.getSharedAppData().getLockType();
	}

	private void initUI() {
		mSwitchLockOnOff = findViewById(R.id.switch_lock_on_off);
		// The stored state is applied before the listener is attached, so restoring it neither
		// writes it back nor starts the service.
		mSwitchLockOnOff.setChecked(mIsLockOnOff);
		mSwitchLockOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mIsLockOnOff = isChecked;
				mApp.getSharedAppData().setIsLock(mIsLockOnOff);

				// The service is started on every toggle, on and off alike, with the application
				// as its context.
				TaskCheckerService.startActionService(mApp);
			}
		});

		// 0: 비밀번호, 1: 패턴
		mTvLockType = findViewById(R.id.tv_lock_ui);
		// Any other lock type leaves the text from the layout.
		if (mLockMode == SharedLockData.PASSWORD_TYPE_NUMBER) {
			mTvLockType.setText(getString(R.string.data_password));
		} else if (mLockMode == SharedLockData.PASSWORD_TYPE_PATTERN) {
			mTvLockType.setText(getString(R.string.data_pattern));
		}

		findViewById(R.id.ll_lock_password_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(SettingActivity.this);
				alertBuilder.setTitle(getString(R.string.title_lock_ui_select));

				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(SettingActivity.this, android.R.layout.select_dialog_item);
				adapter.add(getString(R.string.data_password));
				adapter.add(getString(R.string.data_pattern));
				alertBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						String strName = adapter.getItem(id);
						// Picking the type already shown closes the dialog with nothing launched;
						// the match is by label text, so it depends on mTvLockType showing one of
						// the two strings.
						if (strName.equals(mTvLockType.getText().toString())) {
							return;
						}

						// Stored before launching because the choice is only applied once the
						// result comes back in onActivityResult.
						mStringCurrLockType = strName;
						if (mStringCurrLockType.equals(getString(R.string.data_password))) {
							NumberLockActivity.startActivityForResult(SettingActivity.this);
						} else if (mStringCurrLockType.equals(getString(R.string.data_pattern))) {
							PatternLockActivity.startActivityForResult(SettingActivity.this);
						}
					}
				});
				alertBuilder.show();
			}
		});

		findViewById(R.id.ll_lock_password_change).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads mLockMode rather than the label, so a type change counts here only after
				// onActivityResult has committed it.
				if (mLockMode == SharedLockData.PASSWORD_TYPE_NUMBER) {
					NumberLockActivity.startActivity(SettingActivity.this);
				} else if (mLockMode == SharedLockData.PASSWORD_TYPE_PATTERN) {
					PatternLockActivity.startActivity(SettingActivity.this);
				}
			}
		});

		findViewById(R.id.ll_lock_password_init).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens with an empty value, and whatever the user confirms is stored
				// as the initial password.
				DialogUtil.showNameDialog(SettingActivity.this, "", new DialogUtil.OnNameListener() {
					@Override
					public void onName(String value) {
						mApp.getSharedAppData().setInitPassword(value);
						Toast.makeText(SettingActivity.this, R.string.toast_msg_init_password, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	//**************************************************************************************************************************************************//

	/**
	 * 	잠금 방식 변경 화면의 결과를 전달 받아 UI 처리
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both request codes are treated alike: the committed type comes from mStringCurrLockType,
		// not from which lock screen answered.
		if (requestCode == NumberLockActivity.REQ_RESULT || requestCode == PatternLockActivity.REQ_RESULT) {
			// Only RESULT_FIRST_USER commits the switch. Any other result keeps the previous mode,
			// label and stored lock type.
			if (resultCode == RESULT_FIRST_USER) {

				if (mStringCurrLockType.equals(getString(R.string.data_password))) {
					mTvLockType.setText(getString(R.string.data_password));
					mLockMode = SharedLockData.PASSWORD_TYPE_NUMBER;
				} else if (mStringCurrLockType.equals(getString(R.string.data_pattern))) {
					mTvLockType.setText(getString(R.string.data_pattern));
					mLockMode = SharedLockData.PASSWORD_TYPE_PATTERN;
				}

				// The write sits outside the label branches, so if neither label matched, the
				// previous mLockMode is simply stored again.
				mApp.getSharedAppData().setLockType(mLockMode);
				Toast.makeText(this, R.string.toast_msg_lock_ui_changed, Toast.LENGTH_SHORT).show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}

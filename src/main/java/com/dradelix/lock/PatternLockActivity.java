/*
 * Shows a pattern grid that either records a new pattern in two rounds (draw, then confirm) or
 * checks the stored pattern before a locked app is released, mirroring NumberLockActivity with
 * MaterialLockView in place of the keypad. The static launchers set the mode extra. onCreate reads
 * it in initData and builds the screen and the pattern listener in initUI. The lock view reports
 * each finished pattern as a string, which is stored and compared just like a number password.
 */
package com.dradelix.lock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradelix.lock.data.SharedLockData;
import com.dradelix.lock.settings.SettingActivity;
import com.dradelix.lock.util.DialogUtil;
import com.dradelix.lock.util.ExAppRun;
import com.dradelix.lock.util.LockUtil;
import com.dradelix.lock.view.MaterialLockView;

import java.util.List;

public class PatternLockActivity extends BaseActivity {

    public static final String EXTRA_KEY_PACKAGENAME = "EXTRA_KEY_PACKAGENAME";
    public static final String EXTRA_KEY_MODE = "EXTRA_KEY_MODE";

    /**
     * Request code for startActivityForResult; RESULT_FIRST_USER comes back only once a new
     * pattern is confirmed and saved.
     */
    public static final int REQ_RESULT = 1234;

    private static final int MODE_PASSWORD = 0;
    private static final int MODE_NEW_PASSWORD = 1;

    /**
     * Replaced in initData by the stored password string, which is compared with the pattern
     * string reported by the lock view.
     */
    private String mStrPassword = "0000";
    private String mStrPackageName;
    private int mMode = MODE_NEW_PASSWORD;

    private MaterialLockView mLockView;

    private String mStrConfirmPassword;

    /**
     * First drawn pattern in new-password mode; it stays null until the first round is complete.
     */
    private String mStrNewPassword;
    private Toolbar mToolBar;

    private String mTitle;
    private Drawable mIcon;

    // Hidden key map
    private final int[] mHiddenKeyMap = {-2, 2, -3};
    private int mHiddenKeyTemp = 0;
    private int mHiddenKeyPosition = 0;

    public static final void startActivity(BaseActivity act) {
        Intent intent = new Intent(act, PatternLockActivity.class);
        intent.putExtra(EXTRA_KEY_MODE, MODE_NEW_PASSWORD);
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static final void startActivityForResult(BaseActivity act) {
        Intent intent = new Intent(act, PatternLockActivity.class);
        intent.putExtra(EXTRA_KEY_MODE, MODE_NEW_PASSWORD);
        act.startActivityForResult(intent, REQ_RESULT);
        act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Verify-mode launch for a locked package; FLAG_ACTIVITY_NEW_TASK allows starting from a
     * non-Activity context.
     */
    public static final void startActivity(Context context, String packageName) {
        Intent newintent = new Intent(context, PatternLockActivity.class);
        newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newintent.putExtra(EXTRA_KEY_PACKAGENAME, packageName);
        newintent.putExtra(EXTRA_KEY_MODE, MODE_PASSWORD);
        context.startActivity(newintent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern_lock);

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // initUI reads mMode, mTitle and mIcon, so initData must run first.
        initData();
        initUI();

        mToolBar.setNavigationIcon(R.mipmap.ic_ab_back_white);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initData() {

        mStrPassword = mApp.getSharedAppData().getPassword();
        if (getIntent() != null) {
            mStrPackageName = getIntent().getStringExtra(EXTRA_KEY_PACKAGENAME);
        }
        // A launch without the mode extra is treated as verify mode.
        mMode = getIntent().getIntExtra(EXTRA_KEY_MODE, MODE_PASSWORD);

        PackageManager pm = mApp.getPackageManager();

        // When the lookup fails, the exception is printed and the title and icon stay null.
        if (mStrPackageName != null) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(mStrPackageName, PackageManager.GET_META_DATA);
                mTitle = pm.getApplicationLabel(info).toString();
                mIcon = pm.getApplicationIcon(mStrPackageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void initUI() {
        final TextView title = findViewById(R.id.tv_title);
        final ImageView icon = findViewById(R.id.iv_icon);
        final ImageButton back = findViewById(R.id.ib_back);


        // New-password mode hides the icon, the bottom bar and the back button; verify mode hides
        // the toolbar, leaving the back button that goes home.
        if(mMode == MODE_NEW_PASSWORD) {
            icon.setVisibility(View.GONE);
            title.setText(getString(R.string.title_password_input));
            Toast.makeText(mApp, R.string.toast_msg_input_password, Toast.LENGTH_SHORT).show();

            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
            back.setVisibility(View.GONE);
        } else {
            mToolBar.setVisibility(View.GONE);
            title.setText(mTitle);
            icon.setImageDrawable(mIcon);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoHome();
                }
            });
        }

        mLockView= findViewById(R.id.pattern);
        // Each completed pattern arrives here as both a cell list and its string form; only the
        // string form is stored and compared.
        mLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                super.onPatternDetected(pattern, SimplePattern);

                if(mMode == MODE_NEW_PASSWORD){

                    // First round: the pattern string is kept, the title switches to the confirm
                    // prompt and the grid is cleared for a second drawing.
                    if (mStrNewPassword == null) {
                        mStrNewPassword = SimplePattern;
                        title.setText(getString(R.string.title_password_confirm));
                        Toast.makeText(mApp, R.string.toast_msg_confirm_password, Toast.LENGTH_SHORT).show();
                        mLockView.clearPattern();
                    }
                    else if (mStrConfirmPassword==null) {
                        // A match saves the pattern and finishes with RESULT_FIRST_USER. A
                        // mismatch shows the Wrong display mode and vibrates, keeping the first
                        // pattern for the next attempt.
                        if (mStrNewPassword.equals(SimplePattern)) {
                            mApp.getSharedAppData().setPassword(SimplePattern);
                            setResult(RESULT_FIRST_USER);
                            finish();
                        } else {
                            mLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                            Toast.makeText(mApp, R.string.error_incorrect_password, Toast.LENGTH_SHORT).show();
                            vibrate();
                        }
                    }
                } else {

                    if(mStrPassword.equals(SimplePattern)) {
                        mApp.getSharedAppData().setPackageLock(mStrPackageName, false);

                        // A substring test against this app's package name: a self-lock closes
                        // only this screen, otherwise mApp.finishAllActivity is called.
                        if(getPackageName().contains(mStrPackageName)) {
                            finish();
                        } else {
                            mApp.finishAllActivity();
                        }
                    } else {

                        mLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                        Toast.makeText(mApp, R.string.error_incorrect_password, Toast.LENGTH_SHORT).show();
                        vibrate();
                    }
                }
            }
        });


        // Recovery accepts the init password or LockUtil's master key. It turns the lock off, sets
        // the type to number even on this pattern screen, empties the stored password and closes
        // the screen.
        findViewById(R.id.btn_remember_pw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showNameDialog(PatternLockActivity.this, "", new DialogUtil.OnNameListener() {
                    @Override
                    public void onName(String name) {

                        if(name.equals( mApp.getSharedAppData().getInitPassword() ) || name.equals(LockUtil.getLockMasterKey()) ) {
                            mApp.getSharedAppData().setIsLock(false);
                            mApp.getSharedAppData().setLockType(SharedLockData.PASSWORD_TYPE_NUMBER);
                            mApp.getSharedAppData().setPassword("");
                            finish();
                        } else {
                            Toast.makeText(mApp, R.string.error_invalid_init_password, Toast.LENGTH_SHORT).show();
                            vibrate();
                        }

                    }
                });
            }
        });

        findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExAppRun.runEmailPasswordActivity(PatternLockActivity.this);
            }
        });

    }

    @Override
    public void onBackPressed() {

        // New-password mode closes; verify mode goes to the home screen through gotoHome.
        if(mMode == MODE_NEW_PASSWORD) {
            finish();
        } else {
            gotoHome();
        }
    }

    /**
     * Finishes mApp's tracked activities, then starts the launcher with ACTION_MAIN and
     * CATEGORY_HOME in a new task.
     */
    private void gotoHome() {
        mApp.finishAllActivity();

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    @Override
    public void onResume() {
        super.onResume();

        resetHiddenKey();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hidden sequence is tracked only in debuggable builds; otherwise key events go
        // straight to default handling.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return super.onKeyDown(keyCode, event);
        }

        if (mHiddenKeyPosition >= mHiddenKeyMap.length) {
            resetHiddenKey();
        }

        // Volume up adds 1 and volume down subtracts 1. Reaching the current map value advances
        // one step and zeroes the count, so {-2, 2, -3} means two downs, two ups and then three
        // downs.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            mHiddenKeyTemp++;
            if (mHiddenKeyMap[mHiddenKeyPosition] == mHiddenKeyTemp) {
                mHiddenKeyPosition++;
                mHiddenKeyTemp = 0;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            mHiddenKeyTemp--;
            if (mHiddenKeyMap[mHiddenKeyPosition] == mHiddenKeyTemp) {
                mHiddenKeyPosition++;
                mHiddenKeyTemp = 0;
            }
        } else {
            resetHiddenKey();
        }

        // On completion: reset, toast, finish this screen and open settings; the key event still
        // reaches super.
        if (mHiddenKeyPosition >= mHiddenKeyMap.length) {
            resetHiddenKey();
            Toast.makeText(this, "Hidden key Click", Toast.LENGTH_SHORT).show();
            finish();
            SettingActivity.startActivity(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void resetHiddenKey() {
        mHiddenKeyPosition = 0;
        mHiddenKeyTemp = 0;
    }
}

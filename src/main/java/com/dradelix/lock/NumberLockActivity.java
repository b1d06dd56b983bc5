/*
 * Shows a four-digit keypad that either records a new number password in two rounds (enter, then
 * confirm) or checks the stored password before a locked app is released. The static launchers
 * choose the mode through an intent extra. onCreate then reads that extra in initData, builds the
 * screen in initUI and wires the keypad in initEvent. Each digit key appends to the password field
 * and calls setTextInput, which hands the text to the mode-dependent listener once four characters
 * are present. A recovery dialog can clear the stored password, and in debuggable builds a
 * volume-key sequence opens settings.
 */
package com.dradelix.lock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradelix.lock.data.SharedLockData;
import com.dradelix.lock.settings.SettingActivity;
import com.dradelix.lock.util.DialogUtil;
import com.dradelix.lock.util.ExAppRun;
import com.dradelix.lock.util.LockUtil;

public class NumberLockActivity extends BaseActivity {

    public static final String EXTRA_KEY_PACKAGENAME = "EXTRA_KEY_PACKAGENAME";
    public static final String EXTRA_KEY_MODE = "EXTRA_KEY_MODE";

    /**
     * Request code passed by startActivityForResult; the caller gets RESULT_FIRST_USER back only
     * after a new password has been confirmed and saved.
     */
    public static final int REQ_RESULT = 1234;

    /**
     * Values carried in EXTRA_KEY_MODE. initData falls back to MODE_PASSWORD when the extra is
     * absent, so the initial value of mMode is always replaced in onCreate.
     */
    private static final int MODE_PASSWORD = 0;
    private static final int MODE_NEW_PASSWORD = 1;

    /**
     * Replaced in initData by the stored password; in verify mode the four typed characters are
     * compared against it.
     */
    private String mStrPassword = "0000";
    private String mStrPackageName;
    private int mMode = MODE_NEW_PASSWORD;

    private EditText mEtPassword;

    private OnTextInputListener mTextInputListener;
    private String mStrConfirmPassword;

    /**
     * First entry in new-password mode. It stays null until four digits are typed once; the next
     * four digits are then compared against it.
     */
    private String mStrNewPassword;
    private Toolbar mToolBar;

    /**
     * Label and icon of the locked app, filled in initData; both stay null when no package was
     * passed or the lookup fails.
     */
    private String mTitle;
    private Drawable mIcon;

    // Hidden key map
    private final int[] mHiddenKeyMap = {-2, 2, -3};
    /**
     * Hidden-key progress: mHiddenKeyTemp is the net count of volume presses in the current step
     * (up adds 1, down subtracts 1), and mHiddenKeyPosition is how many map entries have been
     * matched so far.
     */
    private int mHiddenKeyTemp = 0;
    private int mHiddenKeyPosition = 0;

    /**
     * Receives the full field text once it reaches four characters; its only implementation is
     * built in initUI and chosen by mMode.
     */
    public interface OnTextInputListener {
        void onTextInputListener(String name);
    }

    /**
     * Opens new-password mode with a slide animation; overridePendingTransition is called right
     * after startActivity so the animation applies to this launch.
     */
    public static final void startActivity(BaseActivity act) {
        Intent intent = new Intent(act, NumberLockActivity.class);
        intent.putExtra(EXTRA_KEY_MODE, MODE_NEW_PASSWORD);
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static final void startActivityForResult(BaseActivity act) {
        Intent intent = new Intent(act, NumberLockActivity.class);
        intent.putExtra(EXTRA_KEY_MODE, MODE_NEW_PASSWORD);
        act.startActivityForResult(intent, REQ_RESULT);
        act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Verify-mode launch for a given locked package. FLAG_ACTIVITY_NEW_TASK is required when the
     * context is not an Activity, such as a service.
     */
    public static final void startActivity(Context context, String packageName) {
        Intent newintent = new Intent(context, NumberLockActivity.class);
        newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newintent.putExtra(EXTRA_KEY_PACKAGENAME, packageName);
        newintent.putExtra(EXTRA_KEY_MODE, MODE_PASSWORD);
        context.startActivity(newintent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_lock);

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // The order matters: initUI reads mMode, mTitle and mIcon set by initData, and the keys
        // wired in initEvent call setTextInput, which needs the field and listener created in
        // initUI.
        initData();
        initUI();
        initEvent();

        // The toolbar is hidden in verify mode, so this back arrow only appears while a new
        // password is being set.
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
        mMode = getIntent().getIntExtra(EXTRA_KEY_MODE, MODE_PASSWORD);

        PackageManager pm = mApp.getPackageManager();

        // A missing package raises NameNotFoundException, which is only printed; the screen then
        // shows an empty title and no icon.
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
        mEtPassword = findViewById(R.id.edit_pw);
        mEtPassword.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
        mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The length filter caps the field at four characters and keeps only the part of appended
        // text that still fits, so pressing "00" on "123" gives "1230".
        int maxLength = 4;
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        mEtPassword.setFilters(filterArray);


        final TextView title = findViewById(R.id.tv_title);
        final ImageView icon = findViewById(R.id.iv_icon);
        final ImageButton back = findViewById(R.id.ib_back);

        // New-password mode hides the app icon, the bottom bar with the recovery and email
        // buttons, and the back button. Verify mode hides the toolbar instead, so its own back
        // button, which goes to the home screen, is the only way out.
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

        // 키보드 엔터 눌렀을때
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                return false;
            }
        });

        mTextInputListener = new OnTextInputListener() {
            @Override
            public void onTextInputListener(String name) {
                if (mMode == MODE_NEW_PASSWORD) {
                    // First round: for example, typing 1234 stores "1234", switches the title to
                    // the confirm prompt and clears the field for the second round.
                    if (mStrNewPassword == null) {
                        mStrNewPassword = name;
                        title.setText(getString(R.string.title_password_confirm));
                        Toast.makeText(mApp, R.string.toast_msg_confirm_password, Toast.LENGTH_SHORT).show();
                        mEtPassword.setText("");
                    } else if (mStrConfirmPassword == null) {
                        // Second round: a match saves the password and finishes with
                        // RESULT_FIRST_USER. A mismatch turns the text red and vibrates but keeps
                        // the first entry, so the retry is again compared with it.
                        if (mStrNewPassword.equals(name)) {
                            mApp.getSharedAppData().setPassword(name);
                            setResult(RESULT_FIRST_USER);
                            finish();
                        } else {
                            mEtPassword.setTextColor(Color.RED);
                            Toast.makeText(mApp, R.string.error_incorrect_password, Toast.LENGTH_SHORT).show();
                            vibrate();
                        }
                    }
                } else {

                    // Verify mode: a correct entry marks the package as unlocked in the shared
                    // data.
                    if (mStrPassword.equals(name)) {
                        mApp.getSharedAppData().setPackageLock(mStrPackageName, false);

                        // contains is a substring test against this app's own package name. When
                        // the locked package matches, only this screen closes; otherwise
                        // mApp.finishAllActivity is called.
                        if(getPackageName().contains(mStrPackageName)) {
                            finish();
                        } else {
                            mApp.finishAllActivity();
                        }

                    } else {
                        mEtPassword.setTextColor(Color.RED);
                        Toast.makeText(mApp, R.string.error_incorrect_password, Toast.LENGTH_SHORT).show();
                        vibrate();
                    }
                }
            }
        };

        // Recovery: the dialog text is accepted if it equals the stored init password or
        // LockUtil's master key. The lock is then switched off, the type reset to number, the
        // stored password emptied and the screen closed; any other text only shows an error and
        // vibrates.
        findViewById(R.id.btn_remember_pw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showNameDialog(NumberLockActivity.this, "", new DialogUtil.OnNameListener() {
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
                ExAppRun.runEmailPasswordActivity(NumberLockActivity.this);
            }
        });

    }

    /**
     * Each digit key appends its text and then calls setTextInput. calc00 appends two zeros, and
     * the length filter trims them when fewer than two places remain.
     */
    private void initEvent() {
        findViewById(R.id.calc1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("1");
                setTextInput();
            }
        });
        findViewById(R.id.calc2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("2");
                setTextInput();
            }
        });
        findViewById(R.id.calc3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("3");
                setTextInput();
            }
        });
        findViewById(R.id.calc4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("4");
                setTextInput();
            }
        });
        findViewById(R.id.calc5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("5");
                setTextInput();
            }
        });
        findViewById(R.id.calc6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("6");
                setTextInput();
            }
        });
        findViewById(R.id.calc7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("7");
                setTextInput();
            }
        });
        findViewById(R.id.calc8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("8");
                setTextInput();
            }
        });
        findViewById(R.id.calc9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("9");
                setTextInput();
            }
        });
        findViewById(R.id.calc0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("0");
                setTextInput();
            }
        });
        findViewById(R.id.calc00).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.append("00");
                setTextInput();
            }
        });
        // Clears the field and restores white, undoing the red set after a wrong entry.
        findViewById(R.id.calc_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.setTextColor(Color.WHITE);
                mEtPassword.setText("");
            }
        });
        // INVISIBLE keeps the dot key's space in the keypad layout while hiding it, since the
        // password is digits only.
        findViewById(R.id.calc_dot).setVisibility(View.INVISIBLE);
        findViewById(R.id.calc_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtPassword.setTextColor(Color.WHITE);
                Editable edit = mEtPassword.getText();
                int length = edit.length();
                // With more than one character the last is dropped, for example "123" becomes
                // "12"; with one or zero characters the field is cleared.
                if(length > 1) {
                    edit.delete(length-1, length);
                    mEtPassword.setText(edit);
                } else if( length<=1 ) {
                    mEtPassword.setText("");
                }

            }
        });

    }

    /**
     * Resets the error colour and, once the field holds four characters (the filter allows no
     * more), passes the text to the listener. After a wrong full entry, further digit presses are
     * cut off by the filter, so the same four characters are passed again until the user resets or
     * deletes.
     */
    public void setTextInput() {
        mEtPassword.setTextColor(Color.WHITE);

        if(mEtPassword.getText().length() >= 4) {
            mTextInputListener.onTextInputListener(mEtPassword.getText().toString());
        }
    }

    @Override
    public void onBackPressed() {

        // New-password mode simply closes; verify mode goes through gotoHome instead of closing
        // this screen.
        if(mMode == MODE_NEW_PASSWORD) {
            finish();
        } else {
            gotoHome();
        }
    }

    /**
     * Finishes the activities tracked by mApp, then starts the launcher through ACTION_MAIN with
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

        // Clears any partly entered hidden-key sequence, so progress does not carry over after the
        // screen was left.
        resetHiddenKey();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In non-debuggable builds key events go straight to default handling and the hidden
        // sequence is never tracked.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return super.onKeyDown(keyCode, event);
        }

        // Keeps mHiddenKeyPosition inside the map before it is used as an index below.
        if (mHiddenKeyPosition >= mHiddenKeyMap.length) {
            resetHiddenKey();
        }

        // Trace for {-2, 2, -3}: down, down brings temp to -2, which matches entry 0, so position
        // becomes 1 and temp 0. Up, up reaches 2 and matches entry 1. Three downs reach -3 and
        // match entry 2, so position becomes 3. Any other key restarts from zero.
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

        // Sequence complete: progress is reset, a toast is shown, this screen is finished and
        // settings are opened. The event is still passed to super, so the volume also changes.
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

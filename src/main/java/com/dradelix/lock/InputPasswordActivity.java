/*
 * Asks for the stored password before a locked app may be used. It reads the package name from the
 * launching intent, looks up that package's label and install details to show, and compares the
 * typed text with the saved password. A match clears that package's lock flag in the shared lock
 * data and closes the screen. Cancel sends the user to the home screen instead, and back does
 * nothing.
 */
package com.dradelix.lock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradelix.lock.util.TRDateUtils;

import java.util.Date;

public class InputPasswordActivity extends BaseActivity {

    public static final String EXTRA_KEY_PACKAGENAME = "EXTRA_KEY_PACKAGENAME";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such as a
     * service.
     */
    public static final void startInputPasswordActivity(Context context, String packageName){
        Intent newintent = new Intent(context, InputPasswordActivity.class);
        newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newintent.putExtra(EXTRA_KEY_PACKAGENAME, packageName);
        context.startActivity(newintent);
    }

    private ApplicationLoader mApp;

    private EditText mEditPassword;
    private String mPassword;

    private String mPackageName = "EMPTY";
    /**
     * The name and details keep this text when the package lookup in initData finds nothing.
     */
    private String mAppName = "EMPTY";
    private String mPackageDetails = "EMPTY";

    private int mIsBackPressCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mApp = (ApplicationLoader) getApplication();
        mPassword = mApp.getSharedAppData().getPassword();
        mPackageName = getIntent().getStringExtra(EXTRA_KEY_PACKAGENAME);

        initData();
        initUI();
    }

    private void initData(){
        PackageInfo pinfo = null;
        ApplicationInfo aInfo = null;

        PackageManager pm = getApplicationContext().getPackageManager();
        try {
            // A NameNotFoundException from either call is only printed. Any info not yet fetched
            // stays null, and its text keeps the default.
            pinfo = pm.getPackageInfo(mPackageName, PackageManager.GET_INSTRUMENTATION);
            aInfo = pm.getApplicationInfo(mPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(pinfo != null) {
            // Install and update times are epoch milliseconds, wrapped in Date before formatting.
            mPackageDetails = "PACKAGE : " + pinfo.packageName
                    + "\nversionName : " + pinfo.versionName
                    + "\nname : " + pinfo.applicationInfo.name
                    + "\ninstall Time : " + TRDateUtils.formatHhmissFromDate(new Date(pinfo.firstInstallTime))
                    + "\nlast update Time : " + TRDateUtils.formatHhmissFromDate(new Date(pinfo.lastUpdateTime));
        }

        if(aInfo != null)
            mAppName = pm.getApplicationLabel(aInfo).toString();

    }

    private void initUI(){
        TextView tvAppName = findViewById(R.id.tv_app_name);
        TextView tvPackageDetails = findViewById(R.id.tv_context);
        tvAppName.setText(mAppName);
        tvPackageDetails.setText(mPackageDetails);

        mEditPassword = findViewById(R.id.et_password);

        Button btnConfirm = findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputPassword = mEditPassword.getText().toString();
                // The comparison is exact and case-sensitive. A wrong entry only shows a toast and
                // leaves the screen open for another try.
                if (!mPassword.equals(inputPassword)) {
                    Toast.makeText(InputPasswordActivity.this, R.string.error_incorrect_password, Toast.LENGTH_SHORT).show();
                } else {

                    // Clears the lock flag for this one package only, before closing the screen.
                    mApp.getSharedAppData().setPackageLock(mPackageName, false);

                    finish();
                }
            }
        });

        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the home screen through the standard MAIN/HOME intent. This screen is not
                // finished here.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            }
        });
    }

    /**
     * Left empty without calling super, so the back key cannot dismiss the password prompt.
     */
    @Override
    public void onBackPressed() {
    }
}

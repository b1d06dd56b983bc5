/*
 * Shows the list of locked apps and guards this app itself. On creation it loads the app list and
 * sets up a one-column RecyclerView. It then either opens the number or pattern lock screen for
 * its own package or, when locking is off or no password exists, asks the user to set one. Each
 * resume fetches the locked apps again from the lock manager, hands them to the adapter and blinks
 * the add button. The delete button on a card unlocks that app, saves and reloads the list.
 */
package com.dradelix.lock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradelix.lock.data.AppInfo;
import com.dradelix.lock.data.SharedLockData;
import com.dradelix.lock.settings.InstalledAppListActivity;
import com.dradelix.lock.settings.SettingActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private List<AppInfo> mAppInfoList = new ArrayList<>();
    private RecyclerView mRecycleView;
    private AppListViewAdapter mAppListViewAdapter;

    private Handler mHandler;
    private ImageButton mFabBtn;
    /**
     * Counts blink frames. Zero means no animation is running, which startAnimation relies on.
     */
    private int mAniCount = 0;

    private Runnable mAniRunnable = new Runnable() {
        @Override
        public void run() {
            // Six frames 400 ms apart alternate two images: even counts 0, 2 and 4 show
            // layer_menu, and odd counts 1, 3 and 5 show layer_menu_active. On the seventh run
            // (count 6) the counter resets and the normal selector returns, about 2.8 s after the
            // first post.
            if(mAniCount < 6){

                int resID = R.mipmap.layer_menu_active;
                if(mAniCount%2 == 0)
                    resID = R.mipmap.layer_menu;

                mFabBtn.setBackgroundResource(resID);

                mAniCount++;
                mHandler.postDelayed(mAniRunnable, 400);
            }else{
                mAniCount = 0;
                mFabBtn.setBackgroundResource(R.drawable.selector_floating_add);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mFabBtn = findViewById(R.id.actbtn_add);
        mFabBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstalledAppListActivity.startActivity(MainActivity.this);
            }
        });

        initData();
        initUI();


        // This app locks itself only when locking is on and a password is set. Any lock type other
        // than number or pattern opens nothing.
        if(mApp.getSharedAppData().isLock() && mApp.getSharedAppData().getPassword().length() > 0) {
            int lockType = mApp.getSharedAppData().getLockType();
            if(lockType == SharedLockData.PASSWORD_TYPE_NUMBER) {
                NumberLockActivity.startActivity(MainActivity.this, getPackageName());
            }else if(lockType == SharedLockData.PASSWORD_TYPE_PATTERN) {
                PatternLockActivity.startActivity(MainActivity.this, getPackageName());
            }

        }else{
            // Shown when locking is off or the password is empty. setCancelable(false) keeps it
            // from being dismissed by back or an outside tap.
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
            alert_confirm.setTitle(R.string.title_password_set);
            alert_confirm.setMessage(R.string.msg_req_password_lock).setCancelable(false).setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SettingActivity.startActivity(MainActivity.this);
                            // Locking is switched on as soon as OK is tapped, right after the
                            // settings screen is launched.
                            mApp.getSharedAppData().setIsLock(true);

                        }
                    }).setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog alert = alert_confirm.create();
            alert.show();

        }

    }

    private void startAnimation(){
        // Skipped while a blink is in progress, and when the button is not yet bound.
        if(mAniCount <= 0 && mFabBtn != null) {
            if(mHandler == null){
                mHandler = new Handler();
            }
            // Removing any pending run first keeps only one chain of posts alive.
            mHandler.removeCallbacks(mAniRunnable);
            mHandler.postDelayed(mAniRunnable, 400);
        }
    }

    private void initData(){
        // The list is cleared here but later replaced, not filled, by reloadLockAppList in
        // onResume.
        mAppInfoList.clear();
        mApp.getLockAppManager().loadAppList();
    }

    private void initUI(){

        mRecycleView = findViewById(R.id.rv_lock_app_list);
        // One span in a vertical grid gives a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MainActivity.this, 1, GridLayoutManager.VERTICAL, false);
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(gridLayoutManager);

        mAppListViewAdapter = new AppListViewAdapter(mAppInfoList);
        mRecycleView.setAdapter(mAppListViewAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();

        reloadLockAppList();
        startAnimation();

    }

    private void reloadLockAppList(){
        // Replaces the field with the manager's list rather than copying into it, so the adapter
        // is given the new reference.
        mAppInfoList = mApp.getLockAppManager().getLockAppInfoList();

        mAppListViewAdapter.setAppInfoList(mAppInfoList);
        // An empty list shows the no-data text instead of an empty grid.
        if(mAppInfoList.size() <= 0)
            findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.tv_no_data).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;
        int id = item.getItemId();

        // Only the settings item is handled here. Any other item goes to the superclass.
        if (id == R.id.action_settings) {
            SettingActivity.startActivity(MainActivity.this);
            ret = true;
        }else{
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }


    public static class AppViewHolder extends RecyclerView.ViewHolder  {

        protected CardView parentView;
        protected ImageView ivImage;
        protected TextView tvTitle;
        protected TextView tvMessage;
        protected ImageButton btnDelete;

        public AppViewHolder(View v) {
            super(v);
            parentView = v.findViewById(R.id.cv_app);
            ivImage = v.findViewById(R.id.iv_app_icon);
            tvTitle = v.findViewById(R.id.tv_app_name);
            tvMessage = v.findViewById(R.id.tv_app_package);
            btnDelete = v.findViewById(R.id.ib_delete);
        }
    }

    /**
     * Inner, not static, because its delete handler calls reloadLockAppList and uses the
     * activity's mApp.
     */
    public class AppListViewAdapter extends RecyclerView.Adapter<AppViewHolder> {

        private List<AppInfo> mAppInfoList;

        public AppListViewAdapter(List<AppInfo> appInfoList) {
            this.mAppInfoList = appInfoList;
        }

        public void setAppInfoList(List<AppInfo> appInfoList){
            this.mAppInfoList = appInfoList;
            this.notifyDataSetChanged();
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the card itself.
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.lock_app_info, parent, false);
            return new AppViewHolder(cardView);
        }

        //각 아이템 뷰에 데이터를 순서대로 셋팅
        @Override
        public void onBindViewHolder(AppViewHolder holder, int position) {

            final AppInfo info = mAppInfoList.get(position);
            // Apps without an icon fall back to this app's launcher icon.
            if(info.getImage() != null)
                holder.ivImage.setImageDrawable(info.getImage());
            else
                holder.ivImage.setImageResource(R.mipmap.ic_launcher);

            holder.tvTitle.setText(info.getTitle());
            holder.tvMessage.setText(info.getMessage());

            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The change is made on the shared AppInfo object. Then saveLock persists the
                    // manager's state and the list is fetched again, so the screen reflects the
                    // unlock.
                    info.setIsLock(false);

                    mApp.getLockAppManager().saveLock();

                    reloadLockAppList();

                    notifyDataSetChanged();
                }
            });
        }

        //전체 아이템 갯수 리턴
        @Override
        public int getItemCount() {
            // Reads the list the adapter currently holds, which setAppInfoList may have swapped.
            return mAppInfoList.size();
        }
    }
}

/*
 * Shows the installed apps from the application's lock app manager as a one-column card list,
 * where each app's lock flag can be ticked, narrowed by a title search and then saved. onCreate
 * fills mAppInfoList from the manager before building the adapter on it, so initData has to run
 * before initUI. The adapter holds either that full list or a filtered copy built by searchData.
 * Both lists hold the same AppInfo objects, so a box ticked while filtered changes the entry in
 * the full list too. The save button asks the manager to persist the flags and then closes the
 * screen.
 */
package com.dradelix.lock.settings;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradelix.lock.ApplicationLoader;
import com.dradelix.lock.BaseActivity;
import com.dradelix.lock.R;
import com.dradelix.lock.data.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppListActivity extends BaseActivity {

	private List<AppInfo> mAppInfoList = new ArrayList<AppInfo>();

	private RecyclerView mRecycleView;

	private AppListViewAdapter mAppListViewAdapter;

	// startActivity
	//************************************************************************************************************************//
	public static final void startActivity(BaseActivity act) {
		// Opens this screen from another activity with a slide-from-right animation; finish plays
		// the mirror slide so going back reverses it.
		Intent intent = new Intent(act, InstalledAppListActivity.class);
		
		act.startActivity(intent);
		act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
    public void finish() {
        super.finish();
        // Called right after super.finish so the closing transition replaces the default one and
        // mirrors the entry slide.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
	//************************************************************************************************************************//
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = (ApplicationLoader)getApplication();

		setContentView(R.layout.activity_installed_app_list);	// View:activity_installed_app_list

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_ab_back_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Order matters: initUI hands mAppInfoList to the adapter, so the field must already hold
		// the manager's list.
		initData();
		initUI();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.search, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);

		// The action view comes from the search menu item; the listener below filters on every
		// keystroke as well as on submit.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint(getString(R.string.hint_search_input));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				searchData(s);
				// Returning false lets the SearchView also run its default submit handling, which
				// is why onNewIntent also handles ACTION_SEARCH.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				searchData(s);
				System.out.println(s);
				return false;
			}
		});

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A search delivered as an intent goes through the same filter as typed queries.
		if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			searchData(query);
		}
	}

	/**
	 * Builds a new list of the entries whose title contains the query, case-sensitively, and swaps
	 * it into the adapter while mAppInfoList stays untouched; an empty query matches every title,
	 * so clearing the box restores the full list, and "Map" matches "Maps" but not "maps".
	 */
	private void searchData(String query) {
		ArrayList<AppInfo> queryList = new ArrayList<>();
		for(AppInfo appInfo : mAppInfoList) {
			if(appInfo.getTitle().contains(query)) {
				queryList.add(appInfo);
			}
		}
		mAppListViewAdapter.setAppInfoList(queryList);
	}

	private void initData() {

		mAppInfoList.clear();
		// The clear acts on the list held before this reassignment; afterwards the field refers to
		// whatever list the manager returns.
		mAppInfoList = mApp.getLockAppManager().getAppInfoList();
	}

	private void initUI() {

		mRecycleView = findViewById(R.id.rv_appLIst);
		// use a linear layout manager
		int iMainCardCol = 1;
		// One vertical column, not reversed, behaves as a plain vertical list.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, iMainCardCol, GridLayoutManager.VERTICAL, false);

		// Tells the RecyclerView that adapter changes never resize the view itself, so it can skip
		// a full relayout on updates.
		mRecycleView.setHasFixedSize(true);
		mRecycleView.setLayoutManager(gridLayoutManager);     // recycleVeiw 에 사용할 레이아웃매니저 설정

		// specify an adapter
		mAppListViewAdapter = new AppListViewAdapter(mAppInfoList);
		// The adapter starts on the full list; searchData later swaps in filtered lists.
		mRecycleView.setAdapter(mAppListViewAdapter);

		FloatingActionButton saveBtn = findViewById(R.id.fab_save);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox listeners have already written each choice into its AppInfo, so
				// nothing is read from the views before saving.
				mApp.getLockAppManager().saveLock();
				Toast.makeText(InstalledAppListActivity.this, R.string.toast_msg_save, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * Binds AppInfo entries to card views; setAppInfoList replaces the shown list wholesale and
	 * redraws every row through notifyDataSetChanged.
	 */
	public class AppListViewAdapter extends RecyclerView.Adapter<AppViewHolder> {
		private List<AppInfo> mAppInfoList;

		public AppListViewAdapter(List<AppInfo> appInfoList) {
			this.mAppInfoList = appInfoList;
		}

		public void setAppInfoList(List<AppInfo> appInfoList) {
			this.mAppInfoList = appInfoList;
			notifyDataSetChanged();
		}

		@Override
		public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View cardView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.card_app_info, parent, false);
			return new AppViewHolder(cardView);
		}

		@Override
		public void onBindViewHolder(AppViewHolder holder, int position) {
			// Captured as final so the checkbox listener created below writes to the entry bound
			// at this position.
			final AppInfo info = mAppInfoList.get(position);

			// Apps without an icon fall back to the launcher mipmap; the else branch also replaces
			// any icon left behind by a recycled holder.
			if(info.getImage() != null) {
				holder.ivImage.setImageDrawable(info.getImage());
			}else {
				holder.ivImage.setImageResource(R.mipmap.ic_launcher);
			}
			holder.tvTitle.setText(info.getTitle());
			holder.tvMessage.setText(info.getMessage());

			// The old listener is removed before setChecked; otherwise setting the state of a
			// recycled holder would fire that listener and write this entry's flag into the
			// AppInfo the holder was last bound to.
			holder.cbChecked.setOnCheckedChangeListener(null);
			holder.cbChecked.setChecked(info.isLock());
			holder.cbChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					info.setIsLock(isChecked);
				}
			});
		}

		@Override
		public int getItemCount() {
			return mAppInfoList.size();
		}
	}

	/**
	 * Looks up the card's child views once per inflated card so that binding never repeats
	 * findViewById.
	 */
	public static class AppViewHolder extends RecyclerView.ViewHolder {

		protected CardView parentView;
		protected ImageView ivImage;
		protected TextView tvTitle;
		protected TextView tvMessage;
		protected CheckBox cbChecked;

		public AppViewHolder(View v)
		{
			super(v);
			parentView = v.findViewById(R.id.cv_app);
			ivImage = v.findViewById(R.id.iv_app_icon);
			tvTitle = v.findViewById(R.id.tv_app_name);
			tvMessage = v.findViewById(R.id.tv_app_package);
			cbChecked = v.findViewById(R.id.cb_lock_checked);
		}
	}
}

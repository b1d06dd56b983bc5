/*
 * Tests the screen that lists installed apps to lock. Three apps are installed and the lock
 * manager's list is loaded before the screen is built. The tests tick rows and save, filter by a
 * typed query and by a search intent, and check the title sort on its own.
 */
package com.dradelix.lock.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.dradelix.lock.R;
import com.dradelix.lock.TestApps;
import com.dradelix.lock.data.AppInfo;
import com.dradelix.lock.data.LockAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppListActivityTest {

    private ActivityController<InstalledAppListActivity> controller;
    private RecyclerView list;

    @Before
    public void openWithThreeInstalledApps() {
        TestApps.install("com.example.alpha", "Alpha");
        TestApps.install("com.example.beta", "Beta");
        TestApps.install("com.example.gamma", "Gamma");
        // The manager's list is loaded here, before the screen is built, so the screen has the
        // three apps to show.
        TestApps.app().getLockAppManager().loadAppList();
        controller = Robolectric.buildActivity(InstalledAppListActivity.class).setup();
        list = controller.get().findViewById(R.id.rv_appLIst);
    }

    private List<String> titles() {
        return TestApps.rowTexts(list, R.id.tv_app_name);
    }

    @Test
    public void tickedAppsAreSavedOnSave() {
        List<String> titles = titles();
        assertTrue(titles.containsAll(Arrays.asList("Alpha", "Beta", "Gamma")));

        // Rows are matched by title because their order on screen is not asserted.
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).equals("Alpha") || titles.get(i).equals("Gamma")) {
                list.getChildAt(i).findViewById(R.id.cb_lock_checked).performClick();
            }
        }
        controller.get().findViewById(R.id.fab_save).performClick();

        // Save must store exactly the ticked package names and close the screen.
        assertEquals(new HashSet<>(Arrays.asList("com.example.alpha", "com.example.gamma")), TestApps.storedLockList());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void typingAndSearchIntentsFilterByTitle() {
        Toolbar toolbar = controller.get().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Bet", false);
        assertEquals(Collections.singletonList("Beta"), titles());

        // A new ACTION_SEARCH intent replaces the typed query, and a title that matches nothing
        // leaves no rows.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zeta"));
        assertEquals(0, titles().size());
    }

    @Test
    public void theTitleSortAloneKeepsNonAsciiTitlesFirst() {
        List<AppInfo> apps = new ArrayList<>();
        List<String> sorted = new ArrayList<>();
        // The test expects the title with the accented capital to sort before the ASCII titles, so
        // the sort is not a plain alphabetic order over these strings.
        for (String title : new String[]{"Beta", "\u00C9clair", "Alpha"}) {
            // Each AppInfo is built with a null first argument and a false flag, and the sort must
            // cope with them.
            apps.add(new AppInfo(null, title, "com.example." + title, false));
        }
        for (AppInfo app : LockAppManager.sortInfoTitleASC(apps)) {
            sorted.add(app.getTitle());
        }
        assertEquals(Arrays.asList("\u00C9clair", "Alpha", "Beta"), sorted);
    }
}

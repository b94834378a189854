/*
 * Gives the drawer behaviour to a subclass activity, which wires it up by calling setupDrawer
 * after its layout is set. A drawer selection always clears the fragment back stack first. It then
 * either adds the chosen screen above the feeds container or restores the feeds as the base
 * fragment, and currentFragment and the activity title follow that choice. The toggle ties the
 * action-bar home button to the drawer and has to be re-synced after state restore and after
 * configuration changes.
 */
package com.milara.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.milara.R;
import com.milara.fragment.ReferFriendFragment;
import com.milara.fragment.feedback.FeedbackFragment;
import com.milara.fragment.feeds.FeedContainerFragment;
import com.milara.fragment.me.MeFragment;
import com.milara.fragment.settings.SettingsFragment;

/**
 * Base of the main screen: a navigation drawer (from activity_main) that opens the feeds, Me,
 * Settings, Feedback and Refer a friend screens in R.id.fragment_container.
 */
public class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	protected Fragment currentFragment;
	protected DrawerLayout mDrawerLayout;
	protected NavigationView mNavigationView;
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Precondition: the content view must already hold drawer_layout and drawer_navigation, or the
	 * lookups return null and the listener call fails. The home-button settings only apply if a
	 * support action bar has been set.
	 */
	public void setupDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mNavigationView = (NavigationView) findViewById(R.id.drawer_navigation);
		mNavigationView.setNavigationItemSelectedListener(this);
		// the placeholder icons tell the entries apart by colour
		mNavigationView.setItemIconTintList(null);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.main_drawer_open, R.string.main_drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		mDrawerToggle.syncState();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Re-syncs the toggle icon once the restored drawer state is applied. The null check
		// covers subclasses that never called setupDrawer.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes home-button taps to open or close the drawer; every other item falls
		// through to the superclass.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		int id = item.getItemId();
		Fragment fragment = null;
		if (id == R.id.drawer_me) {
			fragment = MeFragment.newInstance();
		} else if (id == R.id.drawer_settings) {
			fragment = SettingsFragment.newInstance();
		} else if (id == R.id.drawer_feedback) {
			fragment = FeedbackFragment.newInstance();
		} else if (id == R.id.drawer_refer) {
			fragment = ReferFriendFragment.newInstance();
		}
		// Every screen starts from the feeds: the screens opened on top of them are popped first.
		FragmentManager fm = getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so any screen
		// added by an earlier drawer selection or by replaceFragment is removed.
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (fragment != null) {
			// Using add rather than replace leaves the feeds fragment under the new screen, so
			// pressing back pops this single entry and shows the feeds again.
			// commitAllowingStateLoss avoids an exception if this runs after state is saved, at
			// the cost of losing the transaction on restore.
			fm.beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss();
			currentFragment = fragment;
			setTitle(item.getTitle());
		} else {
			// Any item id not matched above, such as the feeds entry, lands here.
			currentFragment = fm.findFragmentById(R.id.fragment_container);
			if (!(currentFragment instanceof FeedContainerFragment)) {
				// e.g. the emergency map replaced the feeds
				currentFragment = FeedContainerFragment.newInstance();
				fm.beginTransaction().replace(R.id.fragment_container, currentFragment).commitAllowingStateLoss();
			}
			setTitle("Milara");
		}
		mNavigationView.setCheckedItem(id);
		mDrawerLayout.closeDrawer(GravityCompat.START);
		return true;
	}

	public void replaceFragment(int viewId, Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(viewId, fragment).addToBackStack(null).commitAllowingStateLoss();
		currentFragment = fragment;
	}
}

/*
 * Base of the app's activities: onCreate caches the ApplicationContext and paints the action bar
 * from the config, and subclasses then put their screen in place with showFragment.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;

/**
 * The app's activities: the action bar takes the config's ActionBarBgColor, which the fragments'
 * menus choose their icons by.
 */
public class BaseActivity extends AppCompatActivity {
	protected ApplicationContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast holds only while the application class is ApplicationContext; every subclass
		// reaches the config and the stores through this field.
		appContext = (ApplicationContext) getApplicationContext();
		// Color.parseColor throws IllegalArgumentException for a value it cannot parse, so
		// ActionBarBgColor must be a valid color string for any activity to open.
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
	}

	/** Shows the fragment, with these arguments, as the activity's content. */
	protected void showFragment(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		// add, not replace: a fragment already in the content stays under the new one, which is
		// why refresh removes the old one first; commitNow finishes before it returns.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
	}
}

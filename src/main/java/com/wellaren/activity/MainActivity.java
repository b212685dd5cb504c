/*
 * Launcher activity that puts a ForumAccountFragment for the configured module into the content
 * view, and builds a new one whenever a sign-in or sign-up screen returns.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the config's forum module.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the old fragment itself, so adding one
		// here would stack a second screen on top.
		if (savedInstanceState == null) {
			showAccount();
		}
	}

	/** Puts a new account screen in place, so that its cards are built again. */
	public void refresh() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The old screen goes first, so that the new one finds its own cards by id
		fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(android.R.id.content)).commitNow();
		showAccount();
	}

	private void showAccount() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", appContext.configManager.config.ForumModuleId);
		showFragment(new ForumAccountFragment(), args);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: sign in, 7: sign up
		if (requestCode == 3 || requestCode == 7) {
			// The result code is not checked, so a cancelled sign-in or sign-up also builds the
			// screen again.
			refresh();
		}
	}
}

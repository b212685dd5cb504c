/*
 * Shows a ForumStatisticsFragment with the starting intent's extras as its arguments, only on
 * first creation; after recreation the restored fragment is kept.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import com.wellaren.activity.BaseActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

public class ForumStatisticsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			showFragment(new ForumStatisticsFragment(), getIntent().getExtras());
		}
	}
}

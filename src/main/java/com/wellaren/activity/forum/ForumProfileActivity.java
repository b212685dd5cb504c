/*
 * Profile screen; it adds nothing to BaseActivity's colored action bar.
 */
package com.wellaren.activity.forum;

import com.wellaren.activity.BaseActivity;

public class ForumProfileActivity extends BaseActivity {
}

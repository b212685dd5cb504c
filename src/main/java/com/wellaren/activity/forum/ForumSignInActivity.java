/*
 * Sign-in form: a click starts a SignInTask with the typed user name and password, the task calls
 * ForumStore.signIn off the main thread, and back on it either stores the credentials, returns
 * RESULT_OK and finishes, or shows the forum's message in a toast.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ias.planner.com.R;
import com.wellaren.activity.BaseActivity;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the forum; on success the credentials are stored for the account, which signs in
 * with them from then on.
 */
public class ForumSignInActivity extends BaseActivity {
	private ForumAccount account;
	private EditText userNameView;
	private EditText passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		// Without a module id in the intent the default 0 is used, and getForumAccount then
		// creates an account for module 0.
		account = appContext.forumStore.getForumAccount(getIntent().getLongExtra("ARG_MODULE_ID", 0));
		userNameView = findViewById(R.id.user_name);
		passwordView = findViewById(R.id.password);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The fields are read on the main thread at click time; each click starts another
				// task, which runs after any one still running.
				new SignInTask(userNameView.getText().toString(), passwordView.getText().toString())
						.execute();
			}
		});
	}

	private final class SignInTask extends BackgroundTask {
		private final String login;
		private final String password;

		SignInTask(String login, String password) {
			this.login = login;
			this.password = password;
		}

		@Override
		protected Object doInBackground() {
			try {
				return appContext.forumStore.signIn(login, password);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// Any exception ends as null, which onPostExecute treats as no answer.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<?> res = (ServiceResult<?>) result;
			// A null result, or a failure that has no message, changes nothing on screen and
			// leaves the form open.
			if (res != null && res.success) {
				appContext.credentialStore.setUserName(account, login);
				appContext.credentialStore.setPassword(account, password);
				// The caller started this screen with request code 3, and MainActivity rebuilds
				// its account screen on that result.
				setResult(RESULT_OK);
				finish();
			} else if (res != null && res.message != null) {
				Toast.makeText(ForumSignInActivity.this, res.message, Toast.LENGTH_LONG).show();
			}
		}
	}
}

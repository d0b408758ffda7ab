package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the config's forum module.
 */
public class MainActivity extends AppCompatActivity {
	private long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleId = ((ApplicationContext) getApplication()).config.modules.get(0).id;
		show(this, new ForumAccountFragment(), moduleId);
	}

	/** Puts a new account screen in place, so that it shows the current sign-in state. */
	public void refreshNavigation() {
		show(this, new ForumAccountFragment(), moduleId);
	}

	/** Shows the fragment for the module as the activity's content, under a themed action bar. */
	public static void show(AppCompatActivity activity, Fragment fragment, long moduleId) {
		String color = ((ApplicationContext) activity.getApplication()).config.theme.ActionBarBgColor;
		activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", moduleId);
		fragment.setArguments(arguments);
		activity.getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment).commit();
	}
}

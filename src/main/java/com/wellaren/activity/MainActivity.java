/*
 * Launcher screen that colors the action bar from the metadata's ActionBarBgColor and fills the
 * window's content area with an account fragment for the metadata's ForumModuleId. onCreate calls
 * refresh only on a first start, because after recreation the fragment manager restores the
 * existing fragment by itself.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the forum module that the metadata names.
 */
public final class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String actionBarColor = ((ApplicationContext) getApplicationContext()).metadataManager.metadata.ActionBarBgColor;
		// Color.parseColor throws IllegalArgumentException on a malformed value, so the metadata
		// must hold a form such as "#FFEB3B".
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
		if (savedInstanceState == null) {
			refresh();
		}
	}

	/**
	 * Rebuilds the screen with a new account fragment, so its cards and menu are built anew.
	 */
	public void refresh() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).metadataManager.metadata.ForumModuleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}

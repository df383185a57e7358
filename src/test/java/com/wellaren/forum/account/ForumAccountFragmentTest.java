package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gamegrumps.minecraft.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forum.StubForumServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

	private ApplicationContext app;
	private StubForumServer forum;
	private ActivityController<MainActivity> controller;

	@Before
	public void startForum() throws Exception {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
		forum = new StubForumServer(URI.create(app.metadataManager.metadata.ForumUrl).getPort(), "stubs/forum/forums.json");
	}

	@After
	public void stopForum() {
		forum.stop();
	}

	private MainActivity start() throws InterruptedException {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitForLoad(controller.get());
		return controller.get();
	}

	/** Runs the main looper until the progress bar has faded out after a load. */
	static void waitForLoad(MainActivity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			View progress = activity.findViewById(R.id.progress);
			if (progress != null && progress.getVisibility() == View.GONE) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("the load did not finish");
	}

	static List<String> texts(View card) {
		List<String> texts = new ArrayList<String>();
		ViewGroup group = (ViewGroup) card;
		for (int i = 0; i < group.getChildCount(); i++) {
			View row = group.getChildAt(i);
			TextView label = row.findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
			texts.add(label.getText().toString());
		}
		return texts;
	}

	@Test
	public void accountScreenLoads() throws Exception {
		MainActivity activity = start();
		System.out.println(texts(activity.findViewById(R.id.card_account)));
		System.out.println(texts(activity.findViewById(R.id.card_forum)));
	}
}

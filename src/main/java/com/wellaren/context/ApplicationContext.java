/*
 * Process-wide setup: it configures Fresco's image pipeline, then builds the metadata, the forum
 * store and the cookie store, which screens reach by casting getApplicationContext() to this
 * class. The order matters, because ForumStore takes metadataManager.metadata in its constructor,
 * so the metadata has to be read first.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.manager.ForumCookieStore;
import com.wellaren.manager.ForumStore;
import com.wellaren.manager.MetadataManager;

/**
 * The app's Application: holds the metadata and the forum's store and session cookies.
 */
public final class ApplicationContext extends Application {

	public MetadataManager metadataManager;
	public ForumStore forumStore;
	public ForumCookieStore forumCookieStore;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
		metadataManager = new MetadataManager(this);
		forumStore = new ForumStore(metadataManager.metadata);
		forumCookieStore = new ForumCookieStore(this);
	}

	/**
	 * Screens are started from this context, outside any activity, so each starts in a new task.
	 */
	@Override
	public void startActivity(Intent intent) {
		// addFlags keeps any flags the caller already set and returns the same intent, so the call
		// passes the caller's intent along with one flag added.
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

/*
 * Parses the bundled metadata JSON once, in the constructor, into a mutable Metadata whose public
 * fields match the JSON keys by name. A key that matches no field is skipped without error, and
 * the field keeps null or zero.
 */
package com.wellaren.manager;

import android.content.Context;

import com.gamegrumps.minecraft.R;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the app's metadata, shipped as res/raw/metadata.json.
 */
public final class MetadataManager {

	public final Metadata metadata;

	public MetadataManager(Context context) {
		metadata = new Gson().fromJson(new InputStreamReader(context.getResources().openRawResource(R.raw.metadata), StandardCharsets.UTF_8),
				Metadata.class);
	}

	public static final class Metadata {
		/** "DARK" for the dark theme; any other value gives the light one. */
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		public long ForumModuleId;
		public String ForumUrl;
	}
}

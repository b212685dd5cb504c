/*
 * Loads config.properties from the app's assets once, in the constructor, and copies four keys
 * into the public Config, which other code reads at use time and the tests overwrite in place.
 */
package com.wellaren.manager;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings from assets/config.properties.
 */
public class ConfigManager {
	public final Config config = new Config();

	public ConfigManager(Context context) throws IOException {
		Properties properties = new Properties();
		// try-with-resources closes the asset stream even when load throws.
		try (InputStream in = context.getAssets().open("config.properties")) {
			properties.load(in);
		}
		config.PrimaryBgColor = properties.getProperty("PrimaryBgColor");
		config.ActionBarBgColor = properties.getProperty("ActionBarBgColor");
		config.ForumUrl = properties.getProperty("ForumUrl");
		// A missing ForumModuleId gives Long.parseLong(null), which throws NumberFormatException;
		// the three string keys are simply null when absent.
		config.ForumModuleId = Long.parseLong(properties.getProperty("ForumModuleId"));
	}

	public static class Config {
		/** "DARK" for the dark layouts; any other value gives the light ones. */
		public String PrimaryBgColor;
		/** The action bar's color, as "#RRGGBB". */
		public String ActionBarBgColor;
		/** The forum's address. */
		public String ForumUrl;
		/** The forum module that the forum screens show. */
		public long ForumModuleId;
	}
}

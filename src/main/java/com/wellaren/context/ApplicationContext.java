/*
 * Loads assets/config.json with Gson when the process starts and builds the forum manager and the
 * credential store from it; screens reach all three through getApplication(). The manager keeps
 * this same Config object, so a module URL changed later, as the tests do, is used on its next
 * request.
 */
package com.wellaren.context;

import android.app.Application;

import com.google.gson.Gson;
import com.wellaren.manager.forum.CredentialStore;
import com.wellaren.manager.forum.ForumManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * The application: reads assets/config.json on start and holds the forum manager and the
 * credential store that the screens share.
 */
public class ApplicationContext extends Application {
	public Config config;
	public ForumManager forumManager;
	public CredentialStore credentialStore;

	public static final class Config {
		public Theme theme;
		public List<Module> modules;
	}

	public static final class Theme {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}

	public static final class Module {
		public long id;
		public String url;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Gson matches JSON keys to field names exactly as written, so the theme keys are
		// PrimaryBgColor and ActionBarBgColor; a missing asset stops the app from starting.
		try (Reader reader = new InputStreamReader(getAssets().open("config.json"), "UTF-8")) {
			config = new Gson().fromJson(reader, Config.class);
		} catch (IOException e) {
			throw new IllegalStateException("assets/config.json is missing", e);
		}
		forumManager = new ForumManager(config);
		credentialStore = new CredentialStore(this);
	}
}

/*
 * Turns each forum request into an HTTP call on the module's URL and parses the JSON reply into a
 * Result whose data has the requested type. One ForumSession per module id is created on first
 * use; loadConfig and signIn fill it in only when the server reports success, so a failed call
 * leaves the previous config or user in place. A single CookieManager is shared by every call,
 * carrying the server's session from sign-in to later requests.
 */
package com.wellaren.manager.forum;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the forum server of each module over HTTP and keeps one session per module. The
 * server's own session is kept in a cookie.
 */
public class ForumManager {
	/**
	 * Credentials that signIn sends; set directly or through setCredentials.
	 */
	public String userName;
	public String password;

	private final ApplicationContext.Config config;
	private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();
	private final CookieManager cookies = new CookieManager();
	private final Gson gson = new Gson();

	public ForumManager(ApplicationContext.Config config) {
		this.config = config;
	}

	/**
	 * Synchronized so that two threads asking for the same module get one shared session.
	 */
	public synchronized ForumSession getSession(long moduleId) {
		ForumSession session = sessions.get(moduleId);
		if (session == null) {
			session = new ForumSession(moduleId);
			sessions.put(moduleId, session);
		}
		return session;
	}

	public void loadConfig(long moduleId) throws IOException {
		Result<ForumSession.Config> result = call(moduleId, "config", null, ForumSession.Config.class);
		if (result.success) {
			getSession(moduleId).config = result.data;
		}
	}

	public boolean hasCredentials() {
		return userName != null && password != null;
	}

	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/** Signs in with the held credentials; does nothing without them. */
	public void signIn(long moduleId) throws IOException {
		if (!hasCredentials()) {
			return;
		}
		// Both values are URL-encoded, so characters such as & or = in a password cannot split the
		// form.
		String form = "userName=" + URLEncoder.encode(userName, "UTF-8") + "&password="
				+ URLEncoder.encode(password, "UTF-8");
		Result<ForumSession.User> result = call(moduleId, "signin", form, ForumSession.User.class);
		if (result.success) {
			getSession(moduleId).user = result.data;
		}
	}

	/** Ends the server's session; true when it was signed in. Failures are logged, not thrown. */
	public boolean signOut(long moduleId) {
		try {
			// An empty form is non-null, so this goes out as a POST with no body.
			return call(moduleId, "signout", "", Object.class).success;
		} catch (Exception e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	public Result<ForumStatistics> getStatistics(long moduleId) throws IOException {
		return call(moduleId, "statistics", null, ForumStatistics.class);
	}

	/** GETs the path under the module's URL, or POSTs the form when there is one. */
	private <T> Result<T> call(long moduleId, String path, String form, Type dataType) throws IOException {
		URI uri = null;
		for (ApplicationContext.Module module : config.modules) {
			if (module.id == moduleId) {
				uri = URI.create(module.url).resolve(path);
			}
		}
		if (uri == null) {
			throw new IOException("No forum module " + moduleId);
		}
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		try {
			Map<String, List<String>> none = Collections.emptyMap();
			for (String cookie : cookies.get(uri, none).get("Cookie")) {
				connection.addRequestProperty("Cookie", cookie);
			}
			if (form != null) {
				// Asking for output makes HttpURLConnection send a POST instead of the default
				// GET.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// getInputStream sends the request and throws IOException on an error status, so
			// cookies are stored only from replies that got this far.
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			cookies.put(uri, connection.getHeaderFields());
			try {
				// The Result<T> type is built at run time so that Gson can fill data with
				// dataType.
				return gson.fromJson(reader, TypeToken.getParameterized(Result.class, dataType).getType());
			} finally {
				reader.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}

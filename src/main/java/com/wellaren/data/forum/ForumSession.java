package com.wellaren.data.forum;

/**
 * The state of one forum module: its config (null until loaded) and the signed-in user (null
 * when signed out). The config flags are "1" for on.
 */
public class ForumSession {
	public final long moduleId;
	public Config config;
	public User user;

	public static class Config {
		public String signUpEnabled;
		public String guestPeopleEnabled;
		public String guestSearchEnabled;
		public String messageEnabled;
		public String conversationEnabled;
		public String peopleRestricted;
	}

	public static class User {
		public long userId;
		public String userName;
		public String avatarUrl;
	}

	public ForumSession(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isMessageEnabled() {
		return config != null && "1".equals(config.messageEnabled);
	}

	public boolean isConversationEnabled() {
		return config != null && "1".equals(config.conversationEnabled);
	}

	public boolean isPeopleRestricted() {
		return config != null && "1".equals(config.peopleRestricted);
	}

	public boolean isGuestSearchEnabled() {
		return config != null && "1".equals(config.guestSearchEnabled);
	}
}

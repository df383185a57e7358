/*
 * Per-module account state that ForumStore fills: a fixed module ID and forum URL, plus a config
 * and a user that each load replaces. Every can/is check answers false while the config is still
 * null, so a screen drawn before the config arrives grants nothing.
 */
package com.wellaren.data.model;

/**
 * One forum module's account: the forum's config and the signed-in user, each null until loaded.
 * The forum's flags are strings, "1" meaning yes.
 */
public final class ForumAccount {

	public final long moduleId;
	/**
	 * Request paths such as "config" are appended directly, so this URL must end with a slash to
	 * give ".../config".
	 */
	public final String forumUrl;
	public ForumConfig forumConfig;
	public ForumUser user;

	public ForumAccount(long moduleId, String forumUrl) {
		this.moduleId = moduleId;
		this.forumUrl = forumUrl;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean canGuestSearch() {
		return forumConfig != null && "1".equals(forumConfig.guestCanSearch);
	}

	public boolean canSendMessages() {
		return forumConfig != null && "1".equals(forumConfig.messagesEnabled);
	}

	public boolean canUseConversations() {
		return forumConfig != null && "1".equals(forumConfig.conversationsEnabled);
	}

	public boolean isMemberListHidden() {
		return forumConfig != null && "1".equals(forumConfig.memberListHidden);
	}

	public static final class ForumConfig {
		public String signUpEnabled;
		public String guestCanViewMembers;
		public String guestCanSearch;
		public String messagesEnabled;
		public String conversationsEnabled;
		public String memberListHidden;
	}

	public static final class ForumUser {
		public long userId;
		public String userName;
		public String avatarUrl;
	}
}

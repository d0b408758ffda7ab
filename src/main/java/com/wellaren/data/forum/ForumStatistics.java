package com.wellaren.data.forum;

/**
 * The forum's statistics; a number the server does not give stays null.
 */
public class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}

package com.wellaren.manager.forum;

/**
 * A forum server reply: whether it succeeded, its message and its data.
 */
public class Result<T> {
	public boolean success;
	public String message;
	public T data;
}

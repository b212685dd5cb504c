/*
 * Filled by ForumStore.request with success and message; the public methods set data only when
 * success is true.
 */
package com.wellaren.manager.forum;

/**
 * What the forum answered: whether it succeeded, its data and its message.
 */
public class ServiceResult<T> {
	public boolean success;
	public T data;
	public String message;
}

package com.umeng.update;

/**
 * Stand-in for Umeng update's UpdateResponse: the answer to an update check.
 */
public class UpdateResponse {

	public boolean hasUpdate;

	public UpdateResponse(boolean hasUpdate) {
		this.hasUpdate = hasUpdate;
	}
}

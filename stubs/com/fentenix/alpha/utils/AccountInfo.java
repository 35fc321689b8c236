package com.fentenix.alpha.utils;

/** Stand-in for the outside payment SDK's signed-in account (com.fentenix.alpha): its user's name. */
public class AccountInfo {
	private final User user;

	public AccountInfo(String name) {
		user = new User(name);
	}

	public User getUser() {
		return user;
	}

	public static class User {
		private final String name;

		User(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}

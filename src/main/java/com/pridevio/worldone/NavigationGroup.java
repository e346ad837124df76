/*
 * Holds a titled group of navigation entries, plus a nested entry type with an id, a display name
 * and an extras list of any element type. Both classes only store what their constructors receive
 * and offer getters for reading it.
 */
package com.pridevio.worldone;

import java.util.ArrayList;

public class NavigationGroup {

	private String title;
	private ArrayList<NavigationItem> items;

	public NavigationGroup(String title, ArrayList<NavigationItem> items) {
		this.title = title;
		this.items = items;
	}

	public ArrayList<NavigationItem> getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	public static class NavigationItem {
		private String id, name;
		private ArrayList<?> extras;

		public NavigationItem(String id, String name, ArrayList<?> extras) {
			this.id = id;
			this.name = name;
			this.extras = extras;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}
	}
}

/*
 * Lists the app's screens, each with a numeric index and a flag marking main-menu entries, and
 * lets callers map between a constant, its name and its index. PAGE_OBJECT holds the key string
 * "page". The indices have gaps such as 6, 10 and 12.
 */
package com.torroren.android.sdk.ui;

public enum Page {

	// Main Menu pages
	SCAN(1, true),
	SETTINGS(2, true),
	PUSH_NOTIFICATIONS(3, true),
	MENU_LINK_1(4, true),
	MENU_LINK_2(5, true),

	TUTORIAL(7, true),
	TROUBLESHOOTING(8, true),
	CONTACT_US(9, true),

	ABOUT(11, true),

	// Fragments
	INCIDENT_SERVICE(20),
	RECORDING_MODULE(21),

	// Web Content pages

	TROUBLESHOOTING_WEB(30),
	USED_LIBRARIES(31),
	PRIVACY_POLICY(32),
	TERMS_OF_USE(33),
	EULA(34),

	// Result page
	RESULT(50),
	RECORDING_RESULT_PAGE(51),

	// Other Activities
	START_ACTIVITY(100),
	LICENSE_ACTIVITY(101),
	TUTORIAL_START_ACTIVITY(102),
	MAIN_ACTIVITY(103),
	RESULT_ACTIVITY(104),
	CAMPAIGN_ACTIVITY(105),

	ALL_AVAILABLE_PAGES_PAGE(200);

	public static final String PAGE_OBJECT = "page";
	private int index;
	private boolean isMenuPage;

	/**
	 * Constants built with only an index are never menu pages.
	 */
	Page(int index) {
		this.index = index;
		this.isMenuPage = false;
	}

	Page(int index, boolean isMenuPage) {
		this.index = index;
		this.isMenuPage = isMenuPage;
	}

	/**
	 * Scans the constants in declaration order and returns the first one with this index, or null
	 * when no constant has it, e.g. 6.
	 */
	public static Page getByIndex(int index) {
		for (Page page : Page.values()) {
			if (page.index == index)
				return page;
		}
		return null;
	}

	/**
	 * valueOf matches the exact constant name, so "scan" throws IllegalArgumentException where
	 * "SCAN" returns 1.
	 */
	public static int getIndex(String name) {
		return valueOf(name).index;
	}

	public static int getIndex(Page name) {
		return name.index;
	}

	public int getIndex() {
		return index;
	}

	public boolean isMenuPage() {
		return isMenuPage;
	}

	public static boolean isMenuPage(String name) {
		return valueOf(name).isMenuPage;
	}

}

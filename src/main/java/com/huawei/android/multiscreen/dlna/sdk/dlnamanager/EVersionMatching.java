/*
 * Maps an integer comparison code to a matching level.
 */
package com.huawei.android.multiscreen.dlna.sdk.dlnamanager;

/**
 * 版本支持级别
 */
public enum EVersionMatching{
	Matched(0), HighterMatch(-1), LowerMather(1);

	int value;

	private EVersionMatching(int value) {
		this.value = value;
	}

	public static EVersionMatching valueof(int value) {
		if (value == Matched.value) {
			return Matched;
		} else if (value == HighterMatch.value) {
			return HighterMatch;
		} else if (value == LowerMather.value) {
			return LowerMather;
		} else {
			// Any code other than 0, -1 or 1 also yields Matched; for example, valueof(7) returns
			// Matched.
			return Matched;
		}

	}
}

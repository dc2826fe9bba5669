package com.microsoft.tag.internal.ui;

import java.util.EnumMap;

/**
 * Stand-in for the tag reader SDK's dialog settings: the string ids of a dialog's parts.
 */
public class DialogConfig {
	public enum DialogKey {
		TITLE_STRING_ID, MESSAGE_STRING_ID, POSITIVE_BUTTON_STRING_ID, NEGATIVE_BUTTON_STRING_ID
	}

	private final EnumMap<DialogKey, Integer> values = new EnumMap<DialogKey, Integer>(DialogKey.class);

	public void set(DialogKey key, int stringId) {
		values.put(key, stringId);
	}

	public Integer get(DialogKey key) {
		return values.get(key);
	}
}

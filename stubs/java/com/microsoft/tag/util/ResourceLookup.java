package com.microsoft.tag.util;

import android.content.Context;

/**
 * Stand-in for the tag reader SDK's resource lookup: the id of an app string found by name.
 */
public class ResourceLookup {

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}

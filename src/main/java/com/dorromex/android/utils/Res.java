package com.dorromex.android.utils;

import android.content.Context;
import android.content.res.Resources;

public class Res {

	/**
	 * Gets a resource ID
	 * 
	 * @param ctx
	 *            The context to use
	 * @param idType
	 *            The type of the id
	 * @param itemName
	 *            The name of the resource
	 * @return The resource id
	 */
	public static int getResId(Context ctx, String idType, String itemName) {
		// Searches only this app's package.
		int returnMe = ctx.getResources().getIdentifier(itemName, idType,
				ctx.getPackageName());
		// Zero means no match, so fail loudly instead of returning an unusable id.
		if (returnMe == 0) {
			throw new Resources.NotFoundException(idType + "/" + itemName
					+ " does not exist");
		}
		return returnMe;
	}
}

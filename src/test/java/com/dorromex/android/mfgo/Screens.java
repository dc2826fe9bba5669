/*
 * Lays the window's decor view out at exactly 480 by 800 pixels, draws it into an ARGB bitmap of
 * that size, and writes it as a PNG, returning the file's absolute path.
 */
package com.dorromex.android.mfgo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Saves what an activity's window shows as a PNG under target/screens/. */
public class Screens {

	public static File save(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/screens/" + name + ".png");
		// Creates target/screens when it is missing; a file with the same name is overwritten.
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f.getAbsoluteFile();
	}
}

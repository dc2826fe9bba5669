/*
 * Builds a title bar from the title_bar_view layout, with a clickable image on each side and a
 * title area. Each image forwards its clicks to the callback passed to the constructor. The
 * setters then change the images, reveal the right image, or swap the title image for a text
 * title.
 */
package com.dorromex.android.mfgo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorromex.android.mfgo.R;
import com.dorromex.android.mfgo.utils.ICallback;

public class TitleBarView extends RelativeLayout {

	/**
	 * Both are filled by init() from the inflated bar, so the setters work only after
	 * construction.
	 */
	private ImageView leftImage, rightImage;

	/**
	 * Neither callback is checked for null, so a null one throws when its image is tapped.
	 */
	public TitleBarView(Context context, ICallback leftCallback,
			ICallback rightCallback) {
		super(context);
		init(context, leftCallback, rightCallback);
	}

	public TitleBarView(Context context, AttributeSet attrs,
			ICallback leftCallback, ICallback rightCallback) {
		super(context, attrs);
		init(context, leftCallback, rightCallback);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle,
			ICallback leftCallback, ICallback rightCallback) {
		super(context, attrs, defStyle);
		init(context, leftCallback, rightCallback);
	}

	private void init(Context context, final ICallback leftCallback,
			final ICallback rightCallback) {
		// The layout is inflated without a parent, so its root gets default layout params; it
		// becomes this view's only child when addView runs below.
		View bar = LayoutInflater.from(context).inflate(
				R.layout.title_bar_view, null);

		leftImage = (ImageView) bar.findViewById(R.id.left_img);
		leftImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback always receives null as its data.
				leftCallback.call(null);
			}
		});

		rightImage = (ImageView) bar.findViewById(R.id.right_img);
		rightImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rightCallback.call(null);

			}
		});

		addView(bar);
	}

	public void setLeftImage(int id) {
		leftImage.setImageResource(id);
	}

	public void setRightImage(int id) {
		rightImage.setImageResource(id);
	}

	/**
	 * Nothing here hides the image again; visibility can only be forced on.
	 */
	public void showRightImage() {
		rightImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The title views are found through this view, which works because the inflated bar is already
	 * added as a child. The text replaces the title image: the text is shown and the image is
	 * removed from layout.
	 */
	public void setTitle(String title) {
		((TextView)findViewById(R.id.title)).setText(title);
		findViewById(R.id.title).setVisibility(View.VISIBLE);
		findViewById(R.id.title_img).setVisibility(View.GONE);
	}
}

package jalsaro.apkmanagerpro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionView: a title and the icon drawn beside it.
 */
public class ActionItemText {

	private final Context mContext;
	private final String mTitle;
	private final int mIconRes;

	public ActionItemText(Context context, String title, int iconRes) {
		mContext = context;
		mTitle = title;
		mIconRes = iconRes;
	}

	public String getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mContext.getResources().getDrawable(mIconRes);
	}
}

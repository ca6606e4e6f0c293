package jalsaro.apkmanagerpro.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A pop-up menu of action items shown in a grid at its anchor view. A tap on an item calls the
 * listener with this view and the item's position.
 */
public class QuickActionView extends Dialog {

	private final View mAnchor;
	private final GridView mGrid;
	private DialogInterface.OnClickListener mListener;

	private QuickActionView(View anchor) {
		super(anchor.getContext());
		mAnchor = anchor;
		mGrid = new GridView(anchor.getContext());
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mListener != null) {
					mListener.onClick(QuickActionView.this, position);
				}
			}
		});
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mGrid);
	}

	public static QuickActionView Builder(View anchor) {
		return new QuickActionView(anchor);
	}

	public void setAdapter(ListAdapter adapter) {
		mGrid.setAdapter(adapter);
	}

	public void setNumColumns(int columns) {
		mGrid.setNumColumns(columns);
	}

	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public void show() {
		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = location[0];
		params.y = location[1] + mAnchor.getHeight();
		getWindow().setAttributes(params);
		super.show();
	}
}

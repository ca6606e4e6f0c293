package jalsaro.apkmanagerpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches the app in Robolectric as a device would and prints its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.prepare();
		appmanager activity = Device.start(appmanager.class);
		ActionBar bar = activity.getSupportActionBar();
		System.out.println("== " + bar.getTitle() + " | " + bar.getSubtitle());
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println((bar.getSelectedNavigationIndex() == i ? "[x] " : "[ ] ")
					+ bar.getTabAt(i).getText());
		}
		ListView list = (ListView) activity.findViewById(R.id.file_sdcard);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + text(list.getAdapter().getView(i, null, list)));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog: " + text(shadowOf(dialog).getView()));
		}
	}

	static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String t = text(group.getChildAt(i));
				if (!t.isEmpty()) {
					sb.append(sb.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return sb.toString();
	}
}

package jalsaro.apkmanagerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppmanagerTest {

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	@Test
	public void startsWithTwoTabsTheInstalledListAndHelp() {
		appmanager activity = Device.start(appmanager.class);
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(2, bar.getTabCount());
		assertEquals("Installed", bar.getTabAt(0).getText().toString().substring(0, 9));
		assertEquals("Archived", bar.getTabAt(1).getText());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentA);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertEquals(activity.getString(R.string.help_text),
				((TextView) shadowOf(help).getView()).getText().toString());
	}
}

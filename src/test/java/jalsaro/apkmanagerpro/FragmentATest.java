package jalsaro.apkmanagerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentATest {

	appmanager activity;
	ListView list;
	String folder;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		Device.install("org.example.beta", "2.0", "Beta");
		Device.install("org.example.alpha", "1.0", "Alpha");
	}

	void start() {
		activity = Device.start(appmanager.class);
		list = (ListView) activity.findViewById(R.id.file_sdcard);
		folder = new cmn_data(activity).get_sd(activity);
	}

	List<String> names() {
		return Device.names(list);
	}

	int position(String name) {
		return names().indexOf(name);
	}

	void tap(String name) {
		Device.tap(list, name);
	}

	void action() {
		Device.action(activity);
	}

	@Test
	public void listsUserAppsInTheSavedOrder() {
		new data(Device.context()).set_sort("1");
		start();
		assertEquals(Arrays.asList("Beta", "APK Manager", "Alpha"), names());
	}

	@Test
	public void backupCopiesTheSelectedApksAndMarksThemArchived() {
		new data(Device.context()).set_mode("1");
		start();
		tap("Beta");
		assertEquals("Installed (1/3)", activity.tab1.getText().toString());
		assertEquals(R.drawable.ic_check_box, Device.box(list.getAdapter().getView(position("Beta"), null, list)));
		action();
		assertTrue(new File(folder, "Beta_2.0.apk").length() > 0);
		assertEquals("Archived", Device.row(list, position("Beta"), R.id.tv_filedate1));
		assertEquals("", Device.row(list, position("Alpha"), R.id.tv_filedate1));
	}

	@Test
	public void uninstallModeAsksToRemoveEachSelectedAppAfterTheCopyAndNotWithoutIt() {
		new data(Device.context()).set_mode("0");
		start();
		activity.findViewById(R.id.FrameLayout_selectall).performClick();
		new File(folder).delete();
		action();
		assertTrue(asked().isEmpty());
		new File(folder).mkdirs();
		action();
		assertTrue(new File(folder, "Alpha_1.0.apk").exists());
		List<Uri> asked = asked();
		assertTrue(asked.contains(Uri.parse("package:org.example.alpha")));
		assertTrue(asked.contains(Uri.parse("package:org.example.beta")));
	}

	/** The apps whose removal was asked since the last call. */
	List<Uri> asked() {
		List<Uri> asked = new ArrayList<Uri>();
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			if (Intent.ACTION_DELETE.equals(next.getAction())) {
				asked.add(next.getData());
			}
		}
		return asked;
	}

	@Test
	public void aLongPressedAppIsSharedAlone() {
		start();
		tap("Alpha");
		int beta = position("Beta");
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), beta, beta);
		Device.pick(4);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.fromFile(new File(folder, "Beta_2.0.apk"))), files);
		String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("1. Beta"));
		assertTrue(!text.contains("Alpha"));
	}

	@Test
	public void theActionButtonWithNoSelectionSaysSo() {
		start();
		action();
		assertEquals(activity.getString(R.string.lab_no_selct), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChangedInstalledCountReloadsOnResume() throws Exception {
		ActivityController<appmanager> controller = Robolectric.buildActivity(appmanager.class).setup();
		Device.idle();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.file_sdcard);
		Device.install("org.example.gamma", "3.0", "Gamma");
		new data(activity).set_loading_need(true);
		controller.pause().resume();
		Device.idle();
		assertTrue(names().contains("Gamma"));
	}
}

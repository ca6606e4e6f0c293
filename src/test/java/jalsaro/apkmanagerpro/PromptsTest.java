package jalsaro.apkmanagerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** The launch prompts, the update check, the recommended app and the featured-apps screen. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

	appmanager activity;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	/** Launches the app after count earlier launches; returns the titles of the dialogs shown. */
	List<String> launch(int count) {
		if (count > 0) {
			new data(Device.context()).set_count(count);
		}
		ShadowDialog.reset();
		activity = Device.start(appmanager.class);
		List<String> titles = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				titles.add(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
			}
		}
		return titles;
	}

	AlertDialog dialog(int title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (activity.getString(title).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		throw new AssertionError("no dialog " + activity.getString(title));
	}

	String opened() {
		Device.idle();
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void theLaunchCounterDrivesHelpAndTheRatePrompt() {
		assertEquals(1, launch(0).size());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null);
		assertEquals(1, new data(activity).count());
		launch(0);
		assertEquals(2, new data(activity).count());
		assertTrue(launch(9).contains(activity.getString(R.string.lab_rate)));
		dialog(R.string.lab_rate).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.appmanager.free&hl=en", opened());
		assertTrue(!launch(10).contains(activity.getString(R.string.lab_rate)));
		assertTrue(!launch(59).contains(activity.getString(R.string.lab_rate)));
		assertTrue(launch(65).contains(activity.getString(R.string.lab_rate)));
	}

	@Test
	public void theRecommendedAppIsOneOfTheServersAppsAndOpensItsStorePage() {
		launch(3);
		AlertDialog dialog = dialog(R.string.rec_app);
		String name = ((TextView) dialog.findViewById(R.id.textView_title)).getText().toString();
		assertTrue(name, name.equals("Notes") || name.equals("Weather"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(name.equals("Notes") ? "market://details?id=org.example.notes"
				: "market://details?id=org.example.weather", opened());
	}

	@Test
	public void aNewerVersionOnTheServerShowsItsMessageAndNoUpdateShowsNothing() throws Exception {
		assertTrue(!launch(2).contains(activity.getString(R.string.tit_update)));
		File data = Files.createTempDirectory("server").toFile();
		Files.write(new File(data, "apps.json").toPath(), ("{\"apps\":{}, \"versions\":"
				+ "{\"jalsaro.apkmanagerpro\":{\"code\":2,\"message\":\"Version 2 is out\"}}}").getBytes());
		StubServer newer = new StubServer(data);
		newer.useAsProxy();
		try {
			launch(5);
			AlertDialog update = dialog(R.string.tit_update);
			assertEquals("Version 2 is out", shadowOf(update).getMessage().toString());
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("market://details?id=com.appmanager.free", opened());
			Device.network(false);
			assertEquals(new ArrayList<String>(), launch(8));
		} finally {
			newer.stop();
		}
	}

	@Test
	public void featuredAppsShowTheServersAppsAndOpenTheirStorePage() {
		moreapps screen = Device.start(moreapps.class);
		GridView grid = (GridView) screen.findViewById(R.id.grid_view);
		assertEquals(2, grid.getAdapter().getCount());
		android.view.View item = grid.getAdapter().getView(1, null, grid);
		assertEquals("Weather", ((TextView) item.findViewById(R.id.textView_app_title)).getText().toString());
		assertEquals("Forecasts for your town", ((TextView) item.findViewById(R.id.textView_app_desc)).getText().toString());
		assertEquals("50,000+", ((TextView) item.findViewById(R.id.textView_download)).getText().toString());
		Device.idle();
		assertTrue(((ImageView) item.findViewById(R.id.imageView_icon)).getDrawable() != null);
		grid.performItemClick(item, 1, 1);
		assertEquals("market://details?id=org.example.weather",
				shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void featuredAppsOfflineShowTheEmptyView() {
		Device.network(false);
		moreapps screen = Device.start(moreapps.class);
		assertEquals(0, ((GridView) screen.findViewById(R.id.grid_view)).getCount());
		assertTrue(Device.findText(screen.getWindow().getDecorView(), screen.getString(R.string.empty_list)) != null);
	}

	@Test
	public void leavingFeaturedAppsWhileTheyLoadClosesTheSpinnerAndEndsTheFetch() {
		List<Runnable> fetches = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor((Executor) fetches::add);
		ActivityController<moreapps> controller = Robolectric.buildActivity(moreapps.class).setup();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		controller.pause().stop().destroy();
		assertFalse(spinner.isShowing());
		fetches.get(0).run();
		Device.idle();
		assertNull(((GridView) controller.get().findViewById(R.id.grid_view)).getAdapter());
	}

	@Test
	public void theParserGivesNullForAnUnreachableServerOrABodyThatIsNotJson() {
		assertNull(new JSONParser().getJSONFromUrl("http://127.0.0.1:1/packagesApi/packagesApi.php?ln=en"));
		assertNull(new JSONParser().getJSONFromUrl("http://apps.example/packagesApi/icon/notes.png"));
	}
}

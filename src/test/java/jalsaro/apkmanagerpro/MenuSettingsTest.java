package jalsaro.apkmanagerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The overflow menu of appmanager and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

	appmanager activity;
	Locale locale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	Intent menu(int id) {
		activity.onOptionsItemSelected(new ActionMenuItem(activity, 0, id, 0, 0, ""));
		Device.idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void theMenuOpensScreensMailShareHelpAndTheStore() {
		activity = Device.start(appmanager.class);
		assertEquals(settings.class.getName(), menu(1000).getComponent().getClassName());
		assertEquals(moreapps.class.getName(), menu(R.id.show_moreapps).getComponent().getClassName());
		Intent mail = menu(3000);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android Version  - 35"));
		Intent chooser = menu(4000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.share_des)));
		assertEquals("market://details?id=jalsaro.apkmanagerpro", menu(7000).getDataString());
		ShadowAlertDialog.reset();
		menu(5000);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null);
	}

	@Test
	public void sortShowsTheSavedOrderAndReordersTheInstalledList() throws Exception {
		Device.install("org.example.zig", "1.0", "Zig");
		new data(Device.context()).set_sort("1");
		activity = Device.start(appmanager.class);
		ListView list = (ListView) activity.findViewById(R.id.file_sdcard);
		assertEquals("Zig", Device.row(list, 0, R.id.tv_filename1));
		menu(2000);
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(1, choices.getCheckedItemPosition());
		choices.performItemClick(null, 2, 2);
		Device.idle();
		assertEquals("2", new data(activity).get_sort());
		assertEquals("APK Manager", Device.row(list, 0, R.id.tv_filename1));
	}

	@Test
	public void eachPreferenceDoesItsThingAndUpCloses() {
		settings screen = Robolectric.buildActivity(settings.class).setup().get();
		click(screen, "rate");
		assertEquals("market://details?id=jalsaro.apkmanagerpro&hl=en", shadowOf(screen).getNextStartedActivity().getDataString());
		click(screen, "share");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		click(screen, "email");
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("App - 1.0"));
		click(screen, "language_apps");
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Translate"));
		click(screen, "more_apps");
		assertEquals(moreapps.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, android.R.id.home, 0, 0, ""));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aPickedLanguageSetsTheLocaleAndRestartsTheApp() {
		settings screen = Robolectric.buildActivity(settings.class).setup().get();
		ListPreference languages = (ListPreference) screen.findPreference("listPref");
		languages.getOnPreferenceChangeListener().onPreferenceChange(languages, "18");
		assertEquals("18", languages.getValue());
		assertEquals(Locale.GERMANY, Locale.getDefault());
		assertEquals("de", screen.getString(R.string.app_lan));
		assertEquals(appmanager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		languages.getOnPreferenceChangeListener().onPreferenceChange(languages, "0");
		assertEquals(locale, Locale.getDefault());
	}

	@SuppressWarnings("deprecation")
	static void click(settings screen, String key) {
		Preference preference = screen.findPreference(key);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}
}

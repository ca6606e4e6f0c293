package jalsaro.apkmanagerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArchivedTabTest {

	appmanager activity;
	ListView list;
	File folder;
	long now = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		Device.install("org.example.beta", "2.0", "Beta");
		folder = new File(Environment.getExternalStorageDirectory(), "ApkManager");
		File sub = new File(folder, "sub");
		sub.mkdirs();
		make(new File(sub, "a.txt"), 10, 1);
		make(new File(sub, "b.txt"), 10, 2);
		sub.setLastModified(now - 7200000L);
		make(new File(folder, "notes.txt"), 1536, 3);
		make(new File(folder, "song.mp3"), 100, 4);
		Files.copy(Device.apk("org.example.beta", "2.0", "Beta").toPath(), new File(folder, "Beta.apk").toPath());
		new File(folder, "Beta.apk").setLastModified(now - 5 * 3600000L);
		Files.copy(Device.apk("org.example.other", "1.0", "Other").toPath(), new File(folder, "Other.apk").toPath());
		new File(folder, "Other.apk").setLastModified(now - 6 * 3600000L);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "pack.zip")));
		zip.putNextEntry(new ZipEntry("inner/readme.txt"));
		zip.write("hello".getBytes());
		zip.close();
		new File(folder, "pack.zip").setLastModified(now - 7 * 3600000L);
	}

	void make(File file, int size, int hoursAgo) throws Exception {
		Files.write(file.toPath(), new byte[size]);
		file.setLastModified(now - hoursAgo * 3600000L);
	}

	void open() {
		activity = Device.start(appmanager.class);
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		Device.idle();
		list = (ListView) activity.findViewById(R.id.file_sdcard);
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

	void longPress(String name) {
		int i = position(name);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), i, i);
	}

	void mode(int which) {
		activity.findViewById(R.id.FrameLayout_setting).performClick();
		Device.pick(which);
	}

	void action() {
		Device.action(activity);
	}

	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Device.idle();
	}

	int icon(int row) {
		ImageView image = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.img_fileimage1);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void browseListsFoldersFirstThenNewestFilesWithTheirDetails() {
		open();
		assertEquals(Arrays.asList(folder.getPath(), "sub", "notes.txt", "song.mp3", "Beta.apk", "Other.apk", "pack.zip"), names());
		assertEquals(R.drawable.ic_back, icon(0));
		assertEquals(R.drawable.ic_folder, icon(1));
		assertEquals(R.drawable.ic_txt, icon(2));
		assertEquals(R.drawable.ic_mp3, icon(3));
		assertEquals(R.drawable.ic_zip, icon(6));
		assertEquals("2 items", Device.row(list, 1, R.id.tv_filesize1));
		assertEquals("1.5 KB", Device.row(list, 2, R.id.tv_filesize1));
		assertEquals("3 hours ago", Device.row(list, 2, R.id.tv_filedate1));
		assertTrue(Device.row(list, 4, R.id.tv_filesize1).startsWith("Installed "));
		assertTrue(Device.row(list, 5, R.id.tv_filesize1).startsWith("restore "));
		assertNull(Device.findText(list.getRootView(), activity.getString(R.string.empty_list)));
	}

	@Test
	public void anEmptyFolderShowsTheEmptyView() throws Exception {
		File empty = new File(folder, "sub");
		for (File file : empty.listFiles()) {
			file.delete();
		}
		new cmn_data(Device.context()).set_sd(empty.getPath());
		open();
		assertEquals(1, list.getCount());
		assertNotNull(Device.findText(list.getRootView(), activity.getString(R.string.empty_list)));
	}

	@Test
	public void withoutStorageTheRedMessageShowsAndNothingIsListed() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertNotNull(Device.findText(list.getRootView(), activity.getString(R.string.sd_crd)));
		assertEquals(0, list.getCount());
	}

	@Test
	public void foldersOpenTheParentRowGoesUpAndBackReturnsThenLeaves() {
		open();
		list.performItemClick(null, position("sub"), 0);
		assertEquals(7, list.getAdapter().getCount());
		Device.idle();
		assertEquals(Arrays.asList(new File(folder, "sub").getPath(), "a.txt", "b.txt"), names());
		tap(names().get(0));
		assertTrue(names().contains("notes.txt"));
		tap("sub");
		activity.onBackPressed();
		Device.idle();
		assertTrue(names().contains("notes.txt"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onBackPressed();
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void tapsAndSelectAllSelectFilesTickTheirBoxesAndCountThemInTheTab() {
		open();
		tap("notes.txt");
		assertEquals("Archived (1/5)", activity.tab2.getText().toString());
		assertEquals(R.drawable.ic_check_box, Device.box(list.getChildAt(2)));
		tap("notes.txt");
		assertEquals("Archived (0/5)", activity.tab2.getText().toString());
		assertEquals(R.drawable.ic_uncheck_box, Device.box(list.getChildAt(2)));
		activity.findViewById(R.id.FrameLayout_selectall).performClick();
		Device.idle();
		assertEquals("Archived (5/5)", activity.tab2.getText().toString());
		assertFalse(list.isItemChecked(1));
		for (int i = 2; i < 7; i++) {
			assertTrue(list.isItemChecked(i));
		}
		assertEquals(R.drawable.ic_check_box, Device.box(list.getChildAt(2)));
		activity.findViewById(R.id.FrameLayout_selectall).performClick();
		Device.idle();
		assertEquals("Archived (0/5)", activity.tab2.getText().toString());
		assertEquals(0, list.getCheckedItemCount());
		assertEquals(R.drawable.ic_uncheck_box, Device.box(list.getChildAt(2)));
	}

	@Test
	public void openModeViewsEachSelectedFileWithItsType() {
		open();
		tap("notes.txt");
		action();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(folder, "notes.txt")), view.getData());
		assertEquals("text/plain", view.getType());
	}

	@Test
	public void deleteModeRemovesTheSelectedFilesAfterTheConfirm() {
		open();
		mode(1);
		tap("notes.txt");
		tap("song.mp3");
		action();
		assertTrue(new File(folder, "notes.txt").exists());
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(folder, "notes.txt").exists());
		assertFalse(new File(folder, "song.mp3").exists());
		assertFalse(names().contains("notes.txt"));
	}

	@Test
	public void shareModeSendsAllSelectedFilesWithTheirText() throws Exception {
		make(new File(folder, "Broken.apk"), 10, 9);
		open();
		mode(2);
		tap("notes.txt");
		tap("Beta.apk");
		tap("Broken.apk");
		action();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.fromFile(new File(folder, "notes.txt")), Uri.fromFile(new File(folder, "Beta.apk")),
				Uri.fromFile(new File(folder, "Broken.apk"))), files);
		String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("1. notes.txt") && text.contains("2. Beta.apk") && text.contains("3. Broken.apk"));
	}

	@Test
	public void zipModeArchivesTheSelectionUnderTheTypedNameAndAnEmptyNameDoesNothing() throws Exception {
		open();
		mode(3);
		tap("notes.txt");
		tap("song.mp3");
		action();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = Device.find(dialog.getWindow().getDecorView(), EditText.class);
		name.setText("");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, list.getCount());
		action();
		name = Device.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class);
		name.setText("both.zip");
		press(DialogInterface.BUTTON_POSITIVE);
		ZipFile zip = new ZipFile(new File(folder, "both.zip"));
		assertNotNull(zip.getEntry("notes.txt"));
		assertNotNull(zip.getEntry("song.mp3"));
		zip.close();
		assertTrue(names().contains("both.zip"));
	}

	@Test
	public void aLongPressedFileCanBeOpenedRenamedSharedAndDeleted() throws Exception {
		make(new File(folder, "report (1).txt"), 10, 8);
		make(new File(folder, "Apk"), 10, 9);
		open();
		longPress("Beta.apk");
		Device.pick(0);
		assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
		longPress("report (1).txt");
		Device.pick(1);
		Device.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText("report-final.txt");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(folder, "report-final.txt").exists());
		assertFalse(new File(folder, "report (1).txt").exists());
		assertTrue(names().contains("report-final.txt"));
		longPress("Apk");
		Device.pick(1);
		Device.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class).setText("Apk.txt");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(folder, "Apk.txt").exists());
		longPress("Beta.apk");
		Device.pick(3);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(folder, "Beta.apk")), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(Html.toHtml((Spanned) share.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains("search?q=org.example.beta"));
		longPress("song.mp3");
		Device.pick(2);
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(folder, "song.mp3").exists());
	}

	@Test
	public void aLongPressedZipIsExtractedIntoTheFolderAndFoldersGetNoMenu() {
		open();
		longPress("pack.zip");
		Device.pick(0);
		assertTrue(new File(folder, "inner/readme.txt").exists());
		assertTrue(names().contains("inner"));
		ShadowDialog.reset();
		longPress("sub");
		longPress(folder.getPath());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void anotherFolderCanBeSetAsTheDefault() {
		open();
		assertFalse(activity.findViewById(R.id.default_folder).isShown());
		tap("sub");
		assertTrue(activity.findViewById(R.id.default_folder).isShown());
		activity.findViewById(R.id.default_folder).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(new File(folder, "sub").getPath(), new cmn_data(activity).get_sd(activity));
		assertEquals("Default folder saved !", ShadowToast.getTextOfLatestToast());
	}
}

package jalsaro.apkmanagerpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The device's part of a run: mounted storage, a connected Wi-Fi network, a MIME table, the
 * stub server as the HTTP proxy, and AsyncTasks run in order as they are started.
 */
final class Device {

	static StubServer server;

	static void prepare() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		network(true);
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		shadowOf(mime).addExtensionMimeTypeMapping("txt", "text/plain");
		shadowOf(mime).addExtensionMimeTypeMapping("zip", "application/zip");
		shadowOf(mime).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
		if (server == null) {
			server = new StubServer(new File("stubs/server"));
		}
		server.useAsProxy();
	}

	/** A Wi-Fi and a mobile network, named as a device names them; Wi-Fi connected or not. */
	static void network(boolean connected) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
	}

	static NetworkInfo info(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/** A small real APK that aapt builds from a manifest naming the package, version and label. */
	static File apk(String pkg, String version, String label) throws Exception {
		File dir = Files.createTempDirectory("apk").toFile();
		File manifest = new File(dir, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
				+ " package=\"" + pkg + "\" android:versionCode=\"1\" android:versionName=\"" + version
				+ "\"><application android:label=\"" + label + "\"/></manifest>").getBytes("UTF-8"));
		File apk = new File(dir, label + ".apk");
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
				.inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IllegalStateException("aapt failed for " + pkg);
		}
		return apk;
	}

	/** Installs a user app whose sourceDir is a real APK of the same package. */
	static void install(String pkg, String version, String label) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk(pkg, version, label).getPath();
		shadowOf(context().getPackageManager()).installPackage(info);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts an activity as Android would and lets what it started finish. */
	static <T extends Activity> T start(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		idle();
		return controller.get();
	}

	/** Taps item position of the pop-up menu shown last. */
	static void pick(int position) {
		GridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
		grid.performItemClick(null, position, position);
		idle();
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown TextView below root whose text is text, or null. */
	static TextView findText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The names the rows of list show, in order. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(row(list, i, R.id.tv_filename1));
		}
		return names;
	}

	/** Taps the row of list that shows name. */
	static void tap(ListView list, String name) {
		list.performItemClick(null, names(list).indexOf(name), 0);
		idle();
	}

	/** Presses the tab's action button. */
	static void action(Activity activity) {
		activity.findViewById(R.id.app_action).performClick();
		idle();
	}

	/** The text of one view of list row i. */
	static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	/** The drawable that the check box of a list row shows. */
	static int box(View row) {
		CheckBox box = (CheckBox) row.findViewById(R.id.check);
		return shadowOf(box.getButtonDrawable().getCurrent()).getCreatedFromResId();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

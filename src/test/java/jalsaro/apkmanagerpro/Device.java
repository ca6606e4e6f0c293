package jalsaro.apkmanagerpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetwork;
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

	/** With connected, one connected network of type name "WIFI"; without, none. */
	static void network(boolean connected) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) context()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.clearAllNetworks();
		if (connected) {
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
			cm.addNetwork(ShadowNetwork.newInstance(1), wifi);
		}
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

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

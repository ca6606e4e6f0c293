/*
 * Inflates the help layout into a button-less AlertDialog and shows it at once, through one lazily
 * created shared instance that holds no state.
 */
package jalsaro.apkmanagerpro;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class help_dialog {

	private static help_dialog instance = null;

	help_dialog() {

	}

	public void show_dia(final Context context) {

		LayoutInflater li;
		li = LayoutInflater.from(context);
		// A null parent means the root's layout params from the XML are not applied.
		View promptsView = li.inflate(R.layout.help, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(promptsView);

		final AlertDialog alertdialog = builder.create();
		alertdialog.show();

	}

	public static synchronized help_dialog getInstance() {

		if (null == instance) {
			instance = new help_dialog();

		}
		return instance;
	}

}

package org.talvevan.mehuan.dorrevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (not a test): under Robolectric, the way the phone's launcher starts it, against the stand-in
 * servers. Prints what each screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.useStandInServer();
		// 0x20000 is GLES 2.0: Android keeps the major version in the upper 16 bits and the minor
		// version in the lower 16.
		TestSupport.setGlEsVersion(0x20000);
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println("[splash] " + text(splash, "dcn_version_tv"));
		// This is a one-element array because the lambda can only capture effectively final locals
		// but must remember the last message it printed.
		String[] shown = {""};
		TestSupport.runUntil(() -> {
			String message = text(splash, "dcn_init_msg");
			if (!message.equals(shown[0]))
				System.out.println("[splash] " + (shown[0] = message));
			return splash.isFinishing() || message.contains("失败");
		});
		Intent next = shadowOf(splash).getNextStartedActivity();
		// If the splash started no activity, the run ends after the splash output.
		if (next == null)
			return;
		System.out.println("[start] " + next.getComponent().getClassName() + " " + next.getBundleExtra("CPINFO"));
		launch(next);
		AlertDialog dialog = TestSupport.latestDialog();
		// The cast assumes the dialog's custom view is a TextView, as the stub login dialog's
		// EditText is.
		System.out.println("[dialog] " + shadowOf(dialog).getTitle() + "\n" + ((TextView) shadowOf(dialog).getView()).getText());
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			if (log.tag.startsWith("Native") || log.tag.equals("Dorrevik"))
				System.out.println("[" + log.tag + "] " + log.msg);
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static String text(Activity activity, String id) {
		// The view id is looked up at run time by its resource name in the app's own package.
		return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
	}
}

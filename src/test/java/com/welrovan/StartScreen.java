/*
 * Takes the first launcher match that queryIntentActivities returns, loads that class by name and
 * builds it with setup() under Robolectric. The print walk then goes depth-first through the decor
 * view and writes each non-empty text with its view type. If a dialog is showing, its message and
 * positive button text follow.
 */
package com.welrovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the launcher activity of the manifest in Robolectric, as the launcher does, and
 * prints what the screen then shows. Kept out of the test command; run it with
 * mvn -B -q test -Dtest=StartScreen
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Screen of " + info.activityInfo.name + ":");
		print(activity.getWindow().getDecorView());
		// This is null when no dialog was shown. A dialog that is not an AlertDialog would fail
		// the cast.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
			System.out.println("Dialog button: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		}
	}

	private static void print(View view) {
		// Buttons and other TextView subclasses match here, and views with empty text are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// A parent prints before its children, and children print in child order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

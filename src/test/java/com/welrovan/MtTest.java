/*
 * Runs the package's launcher activity, mt, under Robolectric and checks the countdown screen it
 * draws, its buttons, its help grid and dialogs, and the hand-off to Default. Each test builds the
 * activity through launch(), which resolves the manifest's launcher entry first, and drives it
 * with press(), touch() or click(). Work that views post runs only when idle() drains the main
 * looper. The countdown runs on a real thread that mt.sharedThread exposes, so tests wait on it
 * with join and then idle. Expected strings and colours come from the Base64 assets through
 * asset(), so the tests follow the assets.
 */
package com.welrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MtTest {

	private Application app;

	@Before
	public void setUp() {
		// Robolectric resets the application and its shadows between tests, so the device id is
		// set again before every test.
		app = RuntimeEnvironment.getApplication();
		deviceId("device-1");
	}

	/** Stops the countdown that a test leaves running, so that it posts into no later test. */
	@After
	public void tearDown() throws InterruptedException {
		// The tests read sleep_on as 1 while a countdown runs and as 0 after a stop. commit()
		// writes synchronously, so the value is stored before the join starts. The join gives up
		// after 5 seconds and does not fail the test if the thread is still alive.
		prefs().edit().putInt("sleep_on", 0).commit();
		if (mt.sharedThread != null) mt.sharedThread.join(5000);
	}

	private void deviceId(String id) {
		// Tests read this id back from the stored id preference. Changing it between launches
		// makes the saved settings reset.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	/** Starts mt as the launcher does: the manifest's MAIN/LAUNCHER activity of the package. */
	private mt launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// resolveActivity returns null when no activity matches, which makes this line throw a
		// NullPointerException before the assertion can report.
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		assertEquals(mt.class.getName(), name);
		// setup() takes the activity through create, start, resume and visible, so the first
		// screen and any dialog exist on return.
		return Robolectric.buildActivity(mt.class, intent.setClassName(app, name)).setup().get();
	}

	/** A first launch, with its info dialog confirmed: the countdown runs. */
	private mt launchAndConfirm() {
		mt activity = launch();
		confirm();
		return activity;
	}

	private void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		// Drains every task already queued on the paused main looper. Tasks a background thread
		// posts later stay queued until the next idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(mt activity, int id) {
		// Only ACTION_DOWN is sent and no ACTION_UP follows, so an OnClickListener would not fire.
		// Views driven through press must react to the down itself, while click() serves views
		// that use performClick.
		touch(activity, id);
		idle();
	}

	/** A press whose posted work the main thread has not run yet. */
	private static void touch(mt activity, int id) {
		// The point (1, 1) is relative to the view, so it lands inside any view of at least 2×2
		// pixels.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static void click(mt activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static String text(mt activity, int id) {
		// This throws a ClassCastException for a view that is not a TextView. Buttons pass because
		// Button extends TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private android.content.SharedPreferences prefs() {
		return app.getSharedPreferences("mt_prefs", Context.MODE_PRIVATE);
	}

	/** The fields of a shipped text asset, which is Base64 text split on ';'. */
	private String[] asset(String name) throws Exception {
		java.io.InputStream in = app.getAssets().open("mt_items/txt/" + name);
		// Base64.DEFAULT accepts line breaks in the asset. split drops trailing empty fields, so a
		// field index counts only up to the last non-empty field.
		return new String(Base64.decode(in.readAllBytes(), Base64.DEFAULT)).split(";");
	}

	private static int background(mt activity) {
		// This throws a ClassCastException if the background has become anything other than a
		// plain colour.
		return ((ColorDrawable) activity.relLayout.getBackground()).getColor();
	}

	private static List<ImageView> pictures(mt activity) {
		List<ImageView> pictures = new ArrayList<>();
		// Only direct children of relLayout are searched, in child order, so pictures.get(0) is
		// the first ImageView added.
		for (int i = 0; i < activity.relLayout.getChildCount(); i++) {
			if (activity.relLayout.getChildAt(i) instanceof ImageView) {
				pictures.add((ImageView) activity.relLayout.getChildAt(i));
			}
		}
		return pictures;
	}

	private static int width(ImageView picture) {
		// Returns the pixel width of the bitmap, not of the view. Layout scaling does not change
		// it.
		return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth();
	}

	private Intent nextActivity() {
		// Each call removes the intent it returns from the shadow's queue and returns null when
		// the queue is empty. Successive calls therefore see successive starts.
		return shadowOf(app).getNextStartedActivity();
	}

	private void assertNextScreenOpened(mt activity) {
		Intent next = nextActivity();
		assertEquals("com.welrovan.Default", next.getAction());
		// The action string must resolve through the manifest to Default, so this checks the
		// intent filter as well as the action.
		assertEquals(Default.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launchDrawsTheCountdownScreen() throws Exception {
		mt activity = launch();
		String[] strings = asset("string.txt");
		assertFalse(activity.isFinishing());
		assertEquals(Color.parseColor(asset("colors.txt")[0]), background(activity));
		// Counts appear as two digits followed by a tab: 3 shows as "03\t".
		assertEquals("03\t", text(activity, 5));
		assertEquals(strings[5], text(activity, 4));
		assertEquals(strings[3], text(activity, 2));
		assertEquals(strings[1], text(activity, 1));
		// Robolectric records the asset path a typeface was created from as its family name.
		assertEquals("mt_items/fonts/font00.ttf",
				shadowOf(((Button) activity.findViewById(4)).getTypeface()).getFontDescription().getFamilyName());
		List<ImageView> pictures = pictures(activity);
		assertEquals(2, pictures.size());
		assertEquals(120, width(pictures.get(0)));
		assertEquals(240, width(pictures.get(1)));
		assertNotNull(activity.findViewById(15));
		// The id from setUp is stored on the very first launch, before any dialog is confirmed.
		assertEquals("device-1", prefs().getString("id", null));
	}

	@Test
	public void infoDialogShowsOnTheFirstLaunchAndItsConfirmationStartsTheCount() throws Exception {
		launch();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(asset("omode.txt")[0], shadowOf(dialog).getMessage().toString());
		assertEquals(asset("omode.txt")[2], dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		confirm();
		assertEquals(asset("string.txt")[37], ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs().getInt("sleep_on", 0));

		// Resetting clears the latest dialog, so the null below proves that the second launch
		// showed none. The preferences kept from the first launch are what suppress it.
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void countdownGoesThreeTwoOneZeroThenOpensTheNextScreen() throws Exception {
		mt activity = launchAndConfirm();
		List<String> counts = new ArrayList<>();
		counts.add(text(activity, 5));
		// The countdown sleeps in real time on its own thread, so the loop polls every 50 ms and
		// drains what it posted. The 20-second limit stops a broken countdown from hanging the
		// test.
		long end = System.currentTimeMillis() + 20000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			idle();
			String count = text(activity, 5);
			// Only changes are recorded. A count seen on several polls, such as "03\t" read three
			// times, enters the list once, which makes the list order exact.
			if (!count.equals(counts.get(counts.size() - 1))) counts.add(count);
		}
		assertEquals(List.of("03\t", "02\t", "01\t", "00\t"), counts);
		assertTrue(hasText(activity.relLayout, "\t" + asset("string.txt")[31] + "\t"));
		assertNextScreenOpened(activity);
	}

	private static boolean hasText(RelativeLayout layout, String text) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return true;
		}
		return false;
	}

	@Test
	public void tapOnTheMiddleOpensTheNextScreen() {
		// No confirm() comes first, so the tap lands while the first-launch info dialog is still
		// open.
		mt activity = launch();
		press(activity, 15);
		assertNextScreenOpened(activity);
	}

	@Test
	public void countButtonStopsAndRestartsTheCountdown() throws Exception {
		mt activity = launchAndConfirm();
		press(activity, 5);
		assertEquals(asset("string.txt")[33], ShadowToast.getTextOfLatestToast());
		// This waits up to 1 second. The isAlive check below then tells a finished thread from a
		// timed-out join.
		mt.sharedThread.join(1000);
		assertFalse("a stop ends the countdown thread early", mt.sharedThread.isAlive());
		idle();
		assertEquals("03\t", text(activity, 5));

		press(activity, 5);
		assertEquals(asset("string.txt")[37], ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs().getInt("sleep_on", 0));

		Thread restarted = mt.sharedThread;
		// touch() sends the stop without draining the looper. Anything the old thread queues stays
		// pending until the next press restarts the count and idles, and the shown count must
		// still be 03.
		touch(activity, 5);
		restarted.join(1000);
		press(activity, 5);
		assertEquals("a countdown stopped before a restart does not count", "03\t", text(activity, 5));
	}

	@Test
	public void aRecreatedScreenKeepsOneCountdown() throws Exception {
		mt activity = launchAndConfirm();
		Thread countdown = mt.sharedThread;
		activity.recreate();
		idle();
		// The join and idle let the old thread finish and apply what it posted before number_start
		// is read.
		countdown.join(3000);
		idle();
		assertEquals("the replaced screen's countdown does not count", 3, prefs().getInt("number_start", 0));
	}

	@Test
	public void topLeftButtonStopsTheCountAndSwapsTheMiddleForTheHelpGrid() throws Exception {
		mt activity = launchAndConfirm();
		press(activity, 4);
		assertEquals(asset("string.txt")[33], ShadowToast.getTextOfLatestToast());
		assertNull(activity.findViewById(15));
		// Help items use the even ids 6 to 18. Id 15 must be absent while they are shown.
		for (int id : new int[] {6, 8, 10, 12, 14, 16, 18}) assertNotNull(activity.findViewById(id));
		press(activity, 4);
		assertNotNull(activity.findViewById(15));
		assertNull(activity.findViewById(6));
	}

	@Test
	public void topRightButtonCyclesTheBackgroundAndWrapsAfter27() throws Exception {
		mt activity = launchAndConfirm();
		String[] colors = asset("colors.txt");
		press(activity, 2);
		assertEquals(0, prefs().getInt("sleep_on", 1));
		assertEquals(Color.parseColor(colors[1]), background(activity));
		// The first press showed colors[1]. Presses 2 to 27 bring the total to 27, which shows
		// colors[27]. The 28th press wraps to colors[0], so the asset must hold at least 28
		// colours.
		for (int i = 2; i <= 27; i++) press(activity, 2);
		assertEquals(Color.parseColor(colors[27]), background(activity));
		press(activity, 2);
		assertEquals(Color.parseColor(colors[0]), background(activity));
	}

	@Test
	public void bottomButtonHidesTheCornerButtonsAndClosesTheHelpGrid() {
		mt activity = launchAndConfirm();
		press(activity, 4);
		press(activity, 1);
		for (int id : new int[] {1, 2, 4}) {
			// The corner buttons stay in the layout with transparent text, so findViewById still
			// finds them.
			assertEquals(Color.TRANSPARENT, ((Button) activity.findViewById(id)).getCurrentTextColor());
		}
		assertNull(activity.findViewById(6));
		press(activity, 1);
		assertEquals(Color.WHITE, ((Button) activity.findViewById(4)).getCurrentTextColor());
	}

	@Test
	public void helpOneShowsTheInfoDialogAgainWithoutRestartingTheCount() throws Exception {
		mt activity = launchAndConfirm();
		press(activity, 4);
		int toasts = ShadowToast.shownToastCount();
		click(activity, 6);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(asset("omode.txt")[0], shadowOf(dialog).getMessage().toString());
		confirm();
		// An unchanged toast count, with sleep_on still 0, shows that confirming this dialog
		// started no count.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(0, prefs().getInt("sleep_on", 1));
	}

	@Test
	public void helpTwoAndFourOpenTheLinks() throws Exception {
		mt activity = launchAndConfirm();
		String[] strings = asset("string.txt");
		press(activity, 4);
		click(activity, 8);
		Intent first = nextActivity();
		assertEquals(Intent.ACTION_VIEW, first.getAction());
		assertEquals(strings[21], first.getDataString());
		click(activity, 10);
		// Because nextActivity() consumes intents, this call sees the start caused by id 10, not
		// the one from id 8.
		assertEquals(strings[23], nextActivity().getDataString());
	}

	@Test
	public void helpThreeShowsTheTips() throws Exception {
		mt activity = launchAndConfirm();
		press(activity, 4);
		click(activity, 16);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(asset("tips.txt")[0], shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void helpFiveOpensTheNextScreenAndLaterLaunchesSkipTheCountdown() {
		mt activity = launchAndConfirm();
		press(activity, 4);
		click(activity, 12);
		assertNextScreenOpened(activity);
		// The preferences persist within the test, so this second launch opens Default straight
		// away without a countdown or dialog.
		assertNextScreenOpened(launch());
	}

	@Test
	public void helpSixResetsTheScreenAndRunsTheCountdownFromThree() throws Exception {
		mt activity = launchAndConfirm();
		// The colour change gives id 18 a non-default background to reset.
		press(activity, 2);
		press(activity, 4);
		click(activity, 18);
		assertNull(activity.findViewById(6));
		assertEquals(Color.parseColor(asset("colors.txt")[0]), background(activity));
		assertEquals("03\t", text(activity, 5));
		// The join waits for whichever thread sharedThread holds, for at most 5 seconds. The idle
		// that follows must leave the count exactly one step down, at "02\t".
		mt.sharedThread.join(5000);
		idle();
		assertEquals("02\t", text(activity, 5));
	}

	@Test
	public void helpSevenStoresThePickedPictureAndShowsIt() throws Exception {
		mt activity = launchAndConfirm();
		press(activity, 4);
		click(activity, 14);
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		File im = new File(activity.getFilesDir(), "im");

		// A cancelled pick, even with null data, must leave no file named im in the files
		// directory.
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_CANCELED, null);
		assertFalse(im.exists());

		android.net.Uri uri = android.net.Uri.parse("content://media/picked");
		// The shadow content resolver returns this asset's stream for the picked uri, so no media
		// provider is needed.
		shadowOf(app.getContentResolver()).registerInputStream(uri,
				app.getAssets().open("mt_items/sound/sound02.ogg"));
		shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		byte[] head = new byte[2];
		try (RandomAccessFile file = new RandomAccessFile(im, "r")) {
			file.readFully(head);
		}
		assertEquals((byte) 0xFF, head[0]);
		assertEquals((byte) 0xD8, head[1]);
		List<ImageView> pictures = pictures(activity);
		assertEquals(1, pictures.size());
		// One picture, 180 wide, takes the place of the two default ones, which were 120 and 240
		// wide.
		assertEquals(180, width(pictures.get(0)));
	}

	@Test
	public void nextScreenThrowsUntilMtHasRunOnThisInstall() {
		try {
			Robolectric.buildActivity(Default.class).setup();
			// The AssertionError is not caught, because only ArithmeticException is. So a Default
			// that sets up without throwing fails the test.
			throw new AssertionError("expected ArithmeticException");
		} catch (ArithmeticException expected) {
		}
		launch();
		Robolectric.buildActivity(Default.class).setup();
	}

	@Test
	public void nextScreenShowsTheNoticeFourTimesThenOneOtherToast() {
		launch();
		ShadowToast.reset();
		Robolectric.buildActivity(Default.class).setup();
		List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
		assertEquals(4, toasts.size());
		// All four toasts must use LENGTH_LONG. The last one's text is kept to compare with the
		// next run.
		for (android.widget.Toast toast : toasts) assertEquals(android.widget.Toast.LENGTH_LONG, toast.getDuration());
		String notice = ShadowToast.getTextOfLatestToast();

		ShadowToast.reset();
		Robolectric.buildActivity(Default.class).setup();
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(notice.equals(ShadowToast.getTextOfLatestToast()));
	}

	private void apkSize(int size) throws Exception {
		File apk = File.createTempFile("apk", ".apk");
		try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
			// setLength gives the file exactly this many bytes. Pointing sourceDir at the file
			// makes the package manager report it as the installed APK.
			file.setLength(size);
		}
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.sourceDir = apk.getPath();
	}

	@Test
	public void apkSizeCheckShowsPathAndSizeOnlyWhenTheSizeLacksTheMarker() throws Exception {
		apkSize(52310);
		mt activity = launch();
		assertFalse(activity.isFinishing());
		// The text is searched for as the full "path, newline, size" string, so a partial match
		// does not count. With 52310 it must be absent and with 52300 present, as the test name
		// states.
		assertFalse(hasText(activity.relLayout, activity.apkPath + "\n52310"));

		apkSize(52300);
		activity = launch();
		assertFalse(activity.isFinishing());
		assertTrue(hasText(activity.relLayout, activity.apkPath + "\n52300"));
	}

	@Test
	public void deviceIdKeepsTheSettingsForTheSameIdAndResetsThemForAnother() throws Exception {
		String[] colors = asset("colors.txt");
		// One top-right press stores colors[1]. The next launch with the same id must show it, and
		// a launch after the id changes must fall back to colors[0].
		press(launchAndConfirm(), 2);
		assertEquals(Color.parseColor(colors[1]), background(launch()));
		deviceId("device-2");
		assertEquals(Color.parseColor(colors[0]), background(launch()));
	}

	@Test
	public void backStopsTheCountdownAndClosesTheScreen() throws Exception {
		mt activity = launchAndConfirm();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		mt.sharedThread.join(1000);
		assertFalse(mt.sharedThread.isAlive());
		assertEquals(0, prefs().getInt("sleep_on", 1));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w1000dp-h600dp")
	public void largeScreensUseTheLargeTextsAndPictures() {
		mt activity = launch();
		// getTextSize returns pixels, not sp, so 60 relies on the density these qualifiers set.
		assertEquals(60f, ((Button) activity.findViewById(5)).getTextSize(), 0.1f);
		List<ImageView> pictures = pictures(activity);
		assertEquals(180, width(pictures.get(0)));
		// Each picture is 1.5 times its default-screen width: 120 becomes 180 and 240 becomes 360.
		assertEquals(360, width(pictures.get(1)));
	}
}

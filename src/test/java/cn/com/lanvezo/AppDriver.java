package cn.com.lanvezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import catalogue.CatalogueServer;
import cn.com.lanvezo.activity.MainActivity;
import cn.com.lanvezo.activity.SplashActivity;
import cn.com.lanvezo.util.Consts;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user does: from the launcher, on the stand-in catalogue. */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the launcher's activity, the splash, as the launcher icon does. */
	public static SplashActivity startSplash() throws Exception {
		// The server is started before its address goes into VIDEO_DATA, so the splash never sees
		// an address with nothing behind it.
		CatalogueServer.start();
		Consts.VIDEO_DATA = CatalogueServer.CATALOGUE_URL;
		Context app = RuntimeEnvironment.getApplication();
		// Goes through the launcher entry, not a named class; the cast fails if that entry stops
		// being SplashActivity.
		return (SplashActivity) open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Lets the splash delay pass and opens the screen the splash started. */
	public static MainActivity openMain(SplashActivity splash) {
		// Two seconds of main-looper time fire the splash's delayed start, which HomeScreenTest
		// pins at exactly 2000 ms.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		return (MainActivity) start(splash);
	}

	/** From the launcher to the home screen with the catalogue loaded. */
	public static MainActivity launch() throws Exception {
		return launch(CatalogueServer.CATALOGUE_URL);
	}

	/** From the launcher to the home screen, once its loading from the given address is over. */
	public static MainActivity launch(String catalogueUrl) throws Exception {
		SplashActivity splash = startSplash();
		// Changed only once the splash is up, so the home screen loads from the address given
		// here.
		Consts.VIDEO_DATA = catalogueUrl;
		MainActivity main = openMain(splash);
		// The latest dialog is the home screen's loading dialog. Once it closes, the reply or the
		// error has been handled.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** Creates the activity that the given one started last. */
	public static Activity start(Activity from) {
		// getNextStartedActivity removes the intent from the queue, so each started activity can
		// be opened only once.
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** Creates and shows the activity that the intent names. */
	private static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() runs create, start, postCreate, resume and visible, so the screen is laid
			// out as on a device.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// An intent that names a missing class fails the test instead of surfacing as a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	/** The text of a dialog's text view. */
	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The grid of films in the given row of the home list. */
	public static GridView homeGrid(MainActivity main, int row) {
		// getChildAt counts only laid-out children, so the row must be on screen or this throws.
		return (GridView) ((ListView) main.findViewById(R.id.homeListView)).getChildAt(row).findViewById(R.id.gvFilm);
	}

	/** Moves the banner to the given page and taps its picture. */
	public static void tapBannerPage(MainActivity main, int page) {
		ViewPager pager = main.findViewById(R.id.vpImages);
		// No smooth scroll. The idle lets the pager lay out the new page before it is tapped.
		pager.setCurrentItem(page, false);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the page whose left edge matches the scroll offset is in view, so only that
			// page is tapped.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
			}
		}
	}

	/** Runs the main looper while other threads work, until the condition holds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of 50 ms, about 15 s. The sleep lets background threads work, and the
		// idle delivers what they posted to the main thread.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Checked once more, so a condition that holds after the last round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The texts of the shown text views under the given view, in screen order. */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// Kept only when the view and all its parents are visible and its text is not empty. A
		// parent comes before its children, which are taken in index order.
		if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}

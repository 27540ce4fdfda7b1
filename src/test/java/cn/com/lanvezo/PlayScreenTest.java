/*
 * Drives the film screen from the home grid or the banner and checks its details, episode tabs,
 * picture cache, payment outcomes and the back key. MiguSdk answers payments with a result set per
 * test, reset to unpaid after each one. Payment runs on another thread, so tests wait on the main
 * looper until a toast or an intent appears. The two back tests check that home asks before
 * exiting and finishes every registered screen, while the film screen closes alone and leaves
 * ApplicationController's map once destroyed.
 */
package cn.com.lanvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lanvezo.activity.MainActivity;
import cn.com.lanvezo.activity.PlayActivity;
import cn.com.lanvezo.app.ApplicationController;
import cn.com.lanvezo.bean.Element;
import cn.com.lanvezo.util.DomManager;
import cn.com.lanvezo.util.FileUtils;
import cn.com.lanvezo.util.ImageDownload;
import cn.com.lanvezo.view.ConfirmDialog;

import com.migu.sdk.api.MiguSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Film details, play or pay, back and exit, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

	@After
	public void billingAnswersUnpaidAgain() {
		MiguSdk.setPayResultForTest(MiguSdk.RESULT_UNPAID);
	}

	@Test
	public void filmScreenShowsDetailsAndEpisodesAndToggles() throws Exception {
		// Cell 0 of the hot row is the film merged from three rows, so three episodes are
		// expected.
		PlayActivity play = openFromHome(AppDriver.launch(), 0);
		assertEquals("小小足球", text(play, R.id.tvTitle));
		assertEquals("少年足球队的成长故事。", text(play, R.id.tvMovieInfo));
		GridView grid = play.findViewById(R.id.gvselect);
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(String.valueOf(i + 1), episodeText(grid, i, R.id.btnselectmovie));
			// An empty flag marks an episode that is not bought.
			assertEquals("", episodeText(grid, i, R.id.flagitem));
		}

		play.findViewById(R.id.btnInfo).performClick();
		assertEquals(View.VISIBLE, play.findViewById(R.id.tvMovieInfo).getVisibility());
		assertEquals(View.INVISIBLE, grid.getVisibility());
		// The pressed background marks the active tab; the two tabs always swap.
		assertEquals(R.drawable.bg_tabtwo_pressed, background(play, R.id.btnInfo));
		assertEquals(R.drawable.bg_tabtwo_normal, background(play, R.id.btnChoice));
		play.findViewById(R.id.btnChoice).performClick();
		assertEquals(View.INVISIBLE, play.findViewById(R.id.tvMovieInfo).getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(R.drawable.bg_tabtwo_normal, background(play, R.id.btnInfo));
		assertEquals(R.drawable.bg_tabtwo_pressed, background(play, R.id.btnChoice));

		play.findViewById(R.id.rl_title_back).performClick();
		assertTrue(play.isFinishing());
	}

	@Test
	public void pictureIsDownloadedOnceThenReadFromTheCache() throws Exception {
		MainActivity main = AppDriver.launch();
		PlayActivity first = openFromBanner(main, 2);
		String url = "http://127.0.0.1:18089/pic/banner3.png";
		ImageView picture = first.findViewById(R.id.ivMovie);
		// Until the download ends the view shows the default picture.
		assertEquals(R.drawable.icon_default, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// Waits until FileUtils.getCacheImg finds the picture for this address.
		AppDriver.waitFor(() -> FileUtils.getCacheImg(first, url, true) != null);
		first.finish();

		PlayActivity again = openFromBanner(main, 2);
		BitmapDrawable cached = (BitmapDrawable) ((ImageView) again.findViewById(R.id.ivMovie)).getDrawable();
		// Read with no waiting, so the picture on the second screen must have come from the cache;
		// one pixel is compared with the served image.
		assertEquals(0xFF00897B, cached.getBitmap().getPixel(10, 10));

		// Threads whose class lies in Volley's package are counted before and after two more
		// loads, and the test asserts the count does not grow.
		long dispatchers = volleyDispatcherThreads();
		for (int i = 0; i < 2; i++) {
			new ImageDownload(again, url, picture, R.drawable.icon_default, R.drawable.icon_default).loadImageByVolley();
		}
		assertEquals(dispatchers, volleyDispatcherThreads());
	}

	@Test
	public void refusedPaymentToastsAndLeavesTheEpisodeUnpaid() throws Exception {
		PlayActivity play = openFromHome(AppDriver.launch(), 0);
		tapEpisode(play, 0);
		AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast also carries the order, item and price, checked on the next lines.
		assertTrue(toast, toast.startsWith("购买道具失败！"));
		assertTrue(toast, toast.contains("order 40000001000000000001001"));
		assertTrue(toast, toast.contains("item 001, price 100"));
		assertEquals("", episodeText((GridView) play.findViewById(R.id.gvselect), 0, R.id.flagitem));
		// No player intent may follow a refused payment.
		assertNull(shadowOf(play).getNextStartedActivity());
	}

	@Test
	public void paidEpisodeIsKeptMarkedAndPlays() throws Exception {
		// Billing answers with a paid result for this test only; the @After method resets it.
		MiguSdk.setPayResultForTest(1);
		MainActivity main = AppDriver.launch();
		PlayActivity play = openFromHome(main, 0);
		tapEpisode(play, 1);
		// Payment completes off the main thread, so the test waits until the player intent is
		// posted.
		AppDriver.waitFor(() -> shadowOf(play).peekNextStartedActivity() != null);
		assertPlays(play, "/video/x-5.mp4");
		assertEquals("已订", episodeText((GridView) play.findViewById(R.id.gvselect), 1, R.id.flagitem));

		// Billing goes back to unpaid before reopening, so playing at once on the second tap
		// proves the mark was kept and no new payment was made.
		MiguSdk.setPayResultForTest(MiguSdk.RESULT_UNPAID);
		play.finish();
		PlayActivity again = openFromHome(main, 0);
		assertEquals("已订", episodeText((GridView) again.findViewById(R.id.gvselect), 1, R.id.flagitem));
		tapEpisode(again, 1);
		assertPlays(again, "/video/x-5.mp4");
	}

	@Test
	public void unknownPriceToasts() throws Exception {
		// Cell 2 is a film for which tapping play yields the missing item toast.
		PlayActivity play = openFromHome(AppDriver.launch(), 2);
		play.findViewById(R.id.btnplay).performClick();
		assertEquals("itemId or itemPrice is null", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondTapWithinASecondIsIgnored() throws Exception {
		PlayActivity play = openFromHome(AppDriver.launch(), 2);
		play.findViewById(R.id.btnplay).performClick();
		play.findViewById(R.id.btnplay).performClick();
		// The second tap lands within a second of the first, so only one toast must have shown.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void tapWhilePayingToastsAndThePaymentBuysTheEpisodeFirstTapped() throws Exception {
		MiguSdk.setPayResultForTest(1);
		PlayActivity play = openFromHome(AppDriver.launch(), 0);
		tapEpisode(play, 1);
		// Sleeps in 20 ms steps while the main looper stays idle, up to 100 times, until the
		// payment thread posts work back.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20);
		}
		// Waits out the one-second double-tap guard so the next tap is judged by the paying state
		// rather than ignored.
		Thread.sleep(1100);
		tapEpisode(play, 2);
		assertEquals("正在进行支付，请稍后", ShadowToast.getTextOfLatestToast());
		// Lets the queued payment result run; it must buy and play episode 1, not episode 2.
		ShadowLooper.idleMainLooper();
		assertPlays(play, "/video/x-5.mp4");
		GridView grid = play.findViewById(R.id.gvselect);
		assertEquals("已订", episodeText(grid, 1, R.id.flagitem));
		assertEquals("", episodeText(grid, 2, R.id.flagitem));
	}

	@Test
	public void payingReadsTheChargeAndChannelFiles() throws Exception {
		PlayActivity play = openFromHome(AppDriver.launch(), 0);
		// Reads the charge and channel assets with the same parser the payment path uses.
		Element charge = DomManager.parseData(FileUtils.getFromAssets(play, "Charge20.xml"));
		assertEquals("000000000001", charge.find("content").get("productId"));
		Element items = charge.find("itemList");
		assertEquals(2, items.getChildren().size());
		assertEquals("002", items.getChildren().get(1).get("itemId"));
		assertEquals("200", items.getChildren().get(1).get("itemPrice"));
		Element channel = DomManager.parseData(FileUtils.getFromAssets(play, "CHANNEL/channel.xml"));
		assertEquals("40000001", channel.find("content").get("channelId"));
	}

	@Test
	public void backOnHomeAsksAndConfirmingFinishesEveryScreen() throws Exception {
		MainActivity main = AppDriver.launch();
		ConfirmDialog ask = pressBack(main);
		assertEquals("确定要退出吗？", AppDriver.text(ask, R.id.tv_dialog_content));
		// Cancelling closes the dialog and keeps the home screen open.
		ask.findViewById(R.id.btn_negative).performClick();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		pressBack(main).findViewById(R.id.btn_positive).performClick();
		assertTrue(main.isFinishing());
		// Confirming must finish each activity still in the register.
		for (Activity activity : ApplicationController.activityMap.values()) {
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void backOnTheFilmScreenClosesOnlyItAndTheClosedScreenIsNoLongerHeld() throws Exception {
		MainActivity main = AppDriver.launch();
		GridView grid = AppDriver.homeGrid(main, 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Built through a controller so the test can destroy the screen and check that it is
		// unregistered.
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		PlayActivity play = controller.get();
		assertTrue(ApplicationController.activityMap.containsValue(play));
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(play.isFinishing());
		// The film screen closes on back without asking, unlike the base behaviour.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		assertFalse(main.isFinishing());
		// Destroying runs onDestroy, which must drop only this screen from the map.
		controller.destroy();
		assertFalse(ApplicationController.activityMap.containsValue(play));
		assertTrue(ApplicationController.activityMap.containsValue(main));
	}

	private static PlayActivity openFromHome(MainActivity main, int cell) {
		GridView grid = AppDriver.homeGrid(main, 0);
		grid.performItemClick(grid.getChildAt(cell), cell, 0);
		return (PlayActivity) AppDriver.start(main);
	}

	private static PlayActivity openFromBanner(MainActivity main, int page) {
		AppDriver.tapBannerPage(main, page);
		return (PlayActivity) AppDriver.start(main);
	}

	private static long volleyDispatcherThreads() {
		// Counts live threads whose class lies in Volley's package.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count();
	}

	private static void tapEpisode(PlayActivity play, int position) {
		GridView grid = play.findViewById(R.id.gvselect);
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	private static void assertPlays(Activity from, String videoPath) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("video/*", intent.getType());
		assertTrue(intent.getDataString().endsWith(videoPath));
	}

	private static ConfirmDialog pressBack(Activity activity) {
		// Only a key-down event is sent, which is what onKeyDown answers; the latest dialog must
		// then be the shown confirm dialog.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String episodeText(GridView grid, int position, int id) {
		// Builds the cell fresh from the adapter so its text reflects the adapter's current data.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}
}

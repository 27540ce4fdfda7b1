/*
 * Drives the home flow through AppDriver, from the launcher icon to MainActivity, against the
 * catalogue server. Tests cover the splash timing and its no-network toast, the loading dialog,
 * the grouping of catalogue rows into films, failed loads, the banner's dots and title, the four
 * column tabs and the About screen. Several tests open a screen by reading the intent the previous
 * activity started rather than by running it. Films opened from the lists are read back from the
 * intent sent to PlayActivity.
 */
package cn.com.lanvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import catalogue.CatalogueServer;
import cn.com.lanvezo.activity.AboutActivity;
import cn.com.lanvezo.activity.MainActivity;
import cn.com.lanvezo.activity.PlayActivity;
import cn.com.lanvezo.activity.SplashActivity;
import cn.com.lanvezo.adapter.MainAdapter;
import cn.com.lanvezo.bean.FilmBean;
import cn.com.lanvezo.bean.MainBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Splash, catalogue, banner, tabs and About, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void splashOpensHomeAfterTwoSeconds() throws Exception {
		SplashActivity splash = AppDriver.startSplash();
		// 1900 ms is just short of the two-second splash delay, so no activity may have been
		// started yet; the further 100 ms reaches the delay.
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashWithoutNetworkToastsAndStays() throws Exception {
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With no active network the splash must find no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SplashActivity splash = AppDriver.startSplash();
		// Idling past the two-second delay shows the splash never moves on without a network.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("网络连接不可用，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());
	}

	@Test
	public void catalogueFillsFourGroupsWhileTheLoadingDialogShows() throws Exception {
		MainActivity main = AppDriver.openMain(AppDriver.startSplash());
		// Taken right after MainActivity is created, the latest dialog is the loading dialog shown
		// while the catalogue request runs.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(ShadowDialog.getShownDialogs().contains(loading));
		assertEquals("正在加载数据,请稍后...", shadowOf((ProgressDialog) loading).getMessage());
		// waitFor runs the main looper while the request thread works, so the response can be
		// delivered and the dialog closed.
		AppDriver.waitFor(() -> !loading.isShowing());

		ListView home = main.findViewById(R.id.homeListView);
		List<String> titles = new ArrayList<String>();
		List<List<String>> names = new ArrayList<List<String>>();
		for (int i = 0; i < home.getAdapter().getCount(); i++) {
			// Rows are built straight from the adapter with no recycled view, so groups that would
			// be off screen are checked too.
			View row = home.getAdapter().getView(i, null, home);
			titles.add(((TextView) row.findViewById(R.id.tvGroupTitle)).getText().toString());
			names.add(filmNames((GridView) row.findViewById(R.id.gvFilm)));
		}
		assertEquals(Arrays.asList("热播", "新番", "电影", "亲子"), titles);
		assertEquals(Arrays.asList("小小足球", "快乐厨房", "魔法学院", "勇敢小火车"), names.get(0));
		assertEquals(Arrays.asList("星际小队", "森林音乐会"), names.get(1));
		assertEquals(Arrays.asList("冰雪奇遇"), names.get(2));
		assertEquals(Arrays.asList("宝宝学数字", "儿歌大全"), names.get(3));
	}

	@Test
	public void rowsOfOneNameBecomeOneFilmWithAnEpisodeEachAndTheLaterPicture() throws Exception {
		MainActivity main = AppDriver.launch();
		GridView hot = AppDriver.homeGrid(main, 0);
		// Rows sharing one name merge into one film: three episodes in row order and the picture
		// of the later row (film2), not the first.
		FilmBean football = (FilmBean) hot.getAdapter().getItem(0);
		assertEquals("小小足球", football.name);
		assertEquals(3, football.episode);
		assertEquals(3, football.episodeList.size());
		assertTrue(football.episodeList.get(0).videoUrl.endsWith("/film1-4.mp4"));
		assertTrue(football.episodeList.get(1).videoUrl.endsWith("/x-5.mp4"));
		assertTrue(football.episodeList.get(2).videoUrl.endsWith("/film2-6.mp4"));
		assertTrue(football.pictureUrl.endsWith("/pic/film2.png"));
		assertEquals(100, football.clickCount);
	}

	@Test
	public void catalogueServerDownOrUnreadableToastsAndDropsTheDialog() throws Exception {
		// Two addresses that must both fail: one the test expects no server on, and one that
		// serves a picture rather than JSON.
		String[] urls = { "http://127.0.0.1:18088/dm.json", CatalogueServer.BASE_URL + "pic/film1.png" };
		for (int i = 0; i < urls.length; i++) {
			AppDriver.launch(urls[i]);
			// Toasts add up within one test, so after launch i exactly i + 1 have shown, one per
			// failed load.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals("网络异常，请检查您的网络！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void catalogueWithoutFeatureFilmsShowsItsColumnsAndNoBanner() throws Exception {
		MainActivity main = AppDriver.launch(CatalogueServer.BASE_URL + "nobanner.json");
		// A catalogue with no banner films adds no indicator dots.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals(Arrays.asList("儿歌大全"), filmNames(AppDriver.homeGrid(main, 3)));
	}

	@Test
	public void homeAdapterGivenItsDataLaterSizesARowAsOneGivenItAtOnce() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainBean hot = new MainBean();
		hot.type = 1;
		hot.filmList.add(new FilmBean());
		hot.filmList.add(new FilmBean());
		MainAdapter later = new MainAdapter(activity);
		later.setDataList(Arrays.asList(hot));
		// The grid width of a row must be the same whether the list came through the constructor
		// or through setDataList.
		assertEquals(rowWidth(new MainAdapter(activity, Arrays.asList(hot))), rowWidth(later));
	}

	@Test
	public void bannerPagesMoveTheDotAndTheNameAndOpenTheirFilm() throws Exception {
		MainActivity main = AppDriver.launch();
		ViewGroup dots = main.findViewById(R.id.viewGroup);
		TextView name = main.findViewById(R.id.tvRecommendTitle);
		ViewPager pager = main.findViewById(R.id.vpImages);
		assertEquals(3, dots.getChildCount());
		assertEquals("星空旅行", name.getText().toString());
		// Before any swipe the first dot alone is marked current.
		assertEquals(Arrays.asList(R.drawable.icon_current_pic, R.drawable.icon_normal_pic, R.drawable.icon_normal_pic),
				dotResources(dots));

		AppDriver.tapBannerPage(main, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("海底探险", name.getText().toString());
		assertEquals(Arrays.asList(R.drawable.icon_normal_pic, R.drawable.icon_current_pic, R.drawable.icon_normal_pic),
				dotResources(dots));
		// Tapping the page's picture must open the film shown on that page.
		assertEquals("海底探险", openedFilm(main).name);
	}

	@Test
	public void tabsShowTheirColumnAndHomeComesBack() throws Exception {
		MainActivity main = AppDriver.launch();
		ListView list = main.findViewById(R.id.contentListView);
		int[] tabs = { R.id.btnHot, R.id.btnNew, R.id.btnMovie, R.id.btnChild };
		int[] marks = { R.id.ivHome, R.id.ivHot, R.id.ivNew, R.id.ivMovie, R.id.ivChild };
		String[] firstFilms = { "小小足球", "星际小队", "冰雪奇遇", "宝宝学数字" };
		// Expected list size per tab, in the same order as tabs and firstFilms.
		int[] counts = { 5, 2, 1, 2 };
		for (int t = 0; t < tabs.length; t++) {
			main.findViewById(tabs[t]).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(View.INVISIBLE, main.findViewById(R.id.homeListView).getVisibility());
			assertEquals(View.GONE, main.findViewById(R.id.flRecommend).getVisibility());
			for (int m = 0; m < marks.length; m++) {
				// marks starts with the home mark, so tab t's mark sits at t + 1 and every other
				// mark must be hidden.
				assertEquals(m == t + 1 ? View.VISIBLE : View.INVISIBLE, main.findViewById(marks[m]).getVisibility());
			}
			assertEquals(counts[t], list.getAdapter().getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(firstFilms[t], ((TextView) row.findViewById(R.id.tvSectionTitle)).getText().toString());
			assertEquals("点击次数：100", ((TextView) row.findViewById(R.id.tvClickCount)).getText().toString());
			assertTrue(((ImageView) row.findViewById(R.id.ivThumbnail)).getDrawable() != null);
		}

		// No looper idle is run here, so switching back to home takes effect within the click
		// itself.
		main.findViewById(R.id.btnHome).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.homeListView).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.flRecommend).getVisibility());
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ivHome).getVisibility());
	}

	@Test
	public void aListRowAndAHomeCellOpenTheirFilm() throws Exception {
		MainActivity main = AppDriver.launch();
		main.findViewById(R.id.btnHot).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = main.findViewById(R.id.contentListView);
		// Position 4 is the fifth film of the hot column.
		list.performItemClick(list.getChildAt(4), 4, 0);
		assertEquals("恐龙乐园", openedFilm(main).name);

		main.findViewById(R.id.btnHome).performClick();
		ShadowLooper.idleMainLooper();
		GridView grid = AppDriver.homeGrid(main, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("快乐厨房", openedFilm(main).name);
	}

	@Test
	public void moreOpensAboutAndItsBackClosesIt() throws Exception {
		MainActivity main = AppDriver.launch();
		main.findViewById(R.id.rlMore).performClick();
		// The About screen is created from the intent MainActivity started when More was tapped.
		Activity about = AppDriver.start(main);
		assertTrue(about instanceof AboutActivity);
		assertTrue(AppDriver.shownTexts(about.getWindow().getDecorView()).contains(about.getString(R.string.about_content)));
		about.findViewById(R.id.rl_title_back).performClick();
		assertTrue(about.isFinishing());
	}

	private static int rowWidth(MainAdapter adapter) {
		// Built with no parent; only the width the adapter sets on the grid's layout params is
		// read.
		return adapter.getView(0, null, null).findViewById(R.id.gvFilm).getLayoutParams().width;
	}

	private static List<String> filmNames(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((FilmBean) grid.getAdapter().getItem(i)).name);
		}
		return names;
	}

	private static List<Integer> dotResources(ViewGroup dots) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Each dot is identified by the drawable resource its background was created from.
			ids.add(shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		return ids;
	}

	private static FilmBean openedFilm(Activity from) {
		// Consumes the next started intent, asserts it targets PlayActivity and returns the film
		// passed under "BUNDLE_FILM".
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), intent.getComponent().getClassName());
		return (FilmBean) intent.getSerializableExtra("BUNDLE_FILM");
	}
}

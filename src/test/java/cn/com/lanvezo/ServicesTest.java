/*
 * Drives the app's service layer inside Robolectric against a local HTTP server that the test
 * itself starts. The server is created once, on the first url call, and shared by every test; it
 * echoes each request's method, body and Content-Type as JSON, or answers a few fixed paths with a
 * PNG or a chosen status. Network tests queue requests on the application's Volley queue, and each
 * success listener built by reply stores its response in a map keyed by name. The tests then poll
 * with AppDriver.waitFor until the expected replies or toasts appear, and assert on what was
 * recorded. Other tests exercise the file cache, assets, sound, dialogs and JSON helpers directly
 * on the application object.
 */
package cn.com.lanvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;

import cn.com.lanvezo.app.ApplicationController;
import cn.com.lanvezo.net.AbstractVolleyErrorListener;
import cn.com.lanvezo.net.VolleyJavaBeanJsonRequest;
import cn.com.lanvezo.net.VolleyJavaBeanRequest;
import cn.com.lanvezo.net.VolleyJsonObjectRequest;
import cn.com.lanvezo.net.VolleyJsonRequest;
import cn.com.lanvezo.net.VolleyStringRequset;
import cn.com.lanvezo.netservice.HttpConnect;
import cn.com.lanvezo.util.FileUtils;
import cn.com.lanvezo.util.JSONUtils;
import cn.com.lanvezo.util.PreferenceHelper;
import cn.com.lanvezo.util.SoundPlayerUtils;
import cn.com.lanvezo.view.ConfirmDialog;
import cn.com.lanvezo.view.LoadingProgressDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Application start, server API helpers, image cache, sound, dialogs, JSON. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/** What the echo server hands back: the request it got. */
	public static class Echo {
		/**
		 * The field names match the keys of the echo JSON, so the bean requests can fill an Echo
		 * from a reply.
		 */
		public String method;
		public String body;
		public String contentType;
	}

	/**
	 * Static so that one server, started lazily in url, serves all tests in the class.
	 */
	private static HttpServer server;
	/**
	 * The PNG bytes served for /picture.png, encoded once when the server starts.
	 */
	private static byte[] picture;

	/**
	 * The application instance that Robolectric created and started for this test, so its onCreate
	 * has already run once.
	 */
	private final ApplicationController app = (ApplicationController) RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each test method, so this map starts empty in every
	 * test.
	 */
	private final Map<String, Object> replies = new HashMap<String, Object>();

	@Test
	public void applicationStartKeepsTheDeviceIdAndReadiesPreferencesAndTheNativeLibrary() throws Exception {
		// The id is read before the explicit onCreate call, so it must already have been written
		// when Robolectric started the application; the second start must keep the same value and
		// not replace it.
		SharedPreferences device = app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String id = device.getString("openudid", null);
		assertNotNull(id);
		app.onCreate();
		assertEquals(id, device.getString("openudid", null));

		// A key that was never saved reads back as false when asked for as a Boolean.
		assertEquals(false, PreferenceHelper.getFromSharedPreferences("http://v/1.mp4", Boolean.class.getName()));
		PreferenceHelper.saveToSharedPreferences("http://v/1.mp4", true);
		assertEquals(true, PreferenceHelper.getFromSharedPreferences("http://v/1.mp4", Boolean.class.getName()));
		// Lists the files mapped into this process, so the assert holds only if starting the
		// application loaded the native library.
		assertTrue(new String(Files.readAllBytes(Paths.get("/proc/self/maps"))).contains("/libmg20pbase.so"));
	}

	@Test
	public void queuedRequestsCarryTheirTagAndCancelByIt() throws Exception {
		Request<String> untagged = new VolleyStringRequset(url("/text"), null, reply("untagged"));
		Request<String> tagged = new VolleyStringRequset(url("/text"), null, reply("tagged"));
		app.addToRequestQueue(untagged, "");
		app.addToRequestQueue(tagged, "home");
		assertEquals(ApplicationController.TAG, untagged.getTag());
		assertEquals("home", tagged.getTag());
		// Cancelling by "home" must leave the request with the default tag untouched.
		app.canclePandingRequests("home");
		assertTrue(tagged.isCanceled());
		assertFalse(untagged.isCanceled());
	}

	@Test
	public void requestHelpersSendWhatTheySayAndHandOnTheParsedReply() throws Exception {
		// The non-ASCII value checks that form bodies are percent-encoded as UTF-8 bytes.
		Map<String, String> form = Collections.singletonMap("name", "小小足球");
		app.addToRequestQueue(new VolleyJsonObjectRequest(url("/version"), reply("object"), null), "api");
		app.addToRequestQueue(new VolleyJsonRequest(url("/json"), "{\"a\":1}", reply("json"), null), "api");
		app.addToRequestQueue(new VolleyJavaBeanRequest<Echo>(url("/bean"), reply("beanGet"), null, Echo.class), "api");
		app.addToRequestQueue(new VolleyJavaBeanRequest<Echo>(url("/bean"), form, reply("beanPost"), null, Echo.class), "api");
		app.addToRequestQueue(new VolleyJavaBeanJsonRequest<Echo>(url("/gson"), "{\"b\":2}", reply("gson"), null, Echo.class), "api");
		app.addToRequestQueue(new VolleyStringRequset(url("/text"), null, reply("textGet")), "api");
		app.addToRequestQueue(new VolleyStringRequset(url("/text"), form, null, reply("textPost"), app), "api");
		// All seven requests run asynchronously, and each success listener adds one key, so the
		// test waits for seven entries before asserting.
		AppDriver.waitFor(() -> replies.size() == 7);

		assertEquals("GET", ((JSONObject) replies.get("object")).getString("method"));
		JSONObject json = (JSONObject) replies.get("json");
		assertEquals("POST {\"a\":1} application/json; charset=utf-8",
				json.getString("method") + " " + json.getString("body") + " " + json.getString("contentType"));
		assertEquals("GET", ((Echo) replies.get("beanGet")).method);
		Echo beanPost = (Echo) replies.get("beanPost");
		// The form body is each pair as name=value followed by "&", so even a single pair ends
		// with a trailing "&".
		assertEquals("POST name=%E5%B0%8F%E5%B0%8F%E8%B6%B3%E7%90%83&", beanPost.method + " " + beanPost.body);
		assertTrue(beanPost.contentType.startsWith("application/x-www-form-urlencoded"));
		Echo gson = (Echo) replies.get("gson");
		assertEquals("POST {\"b\":2}", gson.method + " " + gson.body);
		assertEquals("GET", new JSONObject((String) replies.get("textGet")).getString("method"));
		assertEquals("name=%E5%B0%8F%E5%B0%8F%E8%B6%B3%E7%90%83&", new JSONObject((String) replies.get("textPost")).getString("body"));
	}

	@Test
	public void errorListenerCallsOnErrorAndToastsTheMessageForEachKindOfFailure() throws Exception {
		int[] errors = { 0 };
		AbstractVolleyErrorListener listener = new AbstractVolleyErrorListener(app) {
			@Override
			public void onError() {
				errors[0]++;
			}
		};
		// Binding port 0 picks a free port, and closing the socket straight away leaves a local
		// port that refuses connections, which produces the network-error case.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// The four URLs are, in order, a timeout, a 404, a 500 and a refused connection, and each
		// lines up with the toast at the same index below.
		String[] urls = { url("/slow"), url("/status/404"), url("/status/500"), "http://127.0.0.1:" + closed.getLocalPort() + "/" };
		// The 404 text equals the error field that the server sends for /status/ paths.
		String[] toasts = { app.getString(R.string.time_out_error), "没有这个地址", app.getString(R.string.generic_server_down),
				app.getString(R.string.network_error) };
		for (int i = 0; i < urls.length; i++) {
			Request<String> request = new VolleyStringRequset(urls[i], listener, reply("unexpected"));
			// A 300 ms timeout with no retries makes /slow, which sleeps 1500 ms, fail with a
			// timeout after a single attempt.
			request.setRetryPolicy(new DefaultRetryPolicy(300, 0, 1));
			app.addToRequestQueue(request, "errors");
			// Copied into its own local so that the lambda captures a value that does not change;
			// each failure must add exactly one toast.
			int shown = i + 1;
			AppDriver.waitFor(() -> ShadowToast.shownToastCount() == shown);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// The PNG body cannot be parsed into an Echo, so this request fails in parsing rather than
		// on the network and must give the generic error toast.
		app.addToRequestQueue(new VolleyJavaBeanRequest<Echo>(url("/picture.png"), reply("unexpected"), listener, Echo.class), "errors");
		AppDriver.waitFor(() -> ShadowToast.shownToastCount() == 5);
		assertEquals(app.getString(R.string.generic_error), ShadowToast.getTextOfLatestToast());
		// Five failures give five onError calls, and the empty map shows that no success listener
		// ran.
		assertEquals(5, errors[0]);
		assertTrue(replies.isEmpty());
	}

	@Test
	public void httpConnectGivesEachRequestOnlyItsOwnReply() throws Exception {
		HttpConnect connect = new HttpConnect();
		assertEquals("GET", new JSONObject(connect.requestGetData(url("/text"))).getString("method"));
		// A non-200 reply gives null from requestGetData, while the status code is still kept in
		// responseCode.
		assertNull(connect.requestGetData(url("/status/404")));
		assertEquals(404, connect.responseCode);
		assertEquals("{}", new JSONObject(connect.requestPostData(url("/text"), "{}")).getString("body"));
		assertNull(connect.requestPostData(url("/status/500"), "{}"));
	}

	@Test
	public void downloadedPictureIsStoredLocallyAndReadBack() throws Exception {
		String url = url("/picture.png");
		assertNull(FileUtils.getCacheImg(app, url, true));
		// The download runs in the background, so the test polls until the cached image can be
		// read.
		FileUtils.cacheImageToLocal(app, Arrays.asList(url));
		AppDriver.waitFor(() -> FileUtils.getCacheImg(app, url, true) != null);
		// The server's picture is a 4×4 image filled with red, so any pixel inside it, such as (1,
		// 1), must read red whichever value the flag has.
		assertEquals(Color.RED, FileUtils.getCacheImg(app, url, true).getPixel(1, 1));
		assertEquals(Color.RED, FileUtils.getCacheImg(app, url, false).getPixel(1, 1));
	}

	@Test
	public void assetsAreReadOrGiveNothingWhenMissing() {
		assertTrue(FileUtils.getFromAssets(app, "CHANNEL/channel.xml").contains("<channelId>40000001</channelId>"));
		// A missing asset gives an empty string rather than null.
		assertEquals("", FileUtils.getFromAssets(app, "missing.xml"));
		assertNull(FileUtils.getAssetsCacheImg(app, "missing.png", false));
		assertNull(FileUtils.getAssetsCacheImg(app, "", false));
	}

	@Test
	public void clickSoundAndMusicPlayPauseAndStop() throws Exception {
		// Every MediaPlayer that the shadow creates reports a 60 ms duration and prepares with no
		// delay, so playback state can be checked at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SoundPlayerUtils.init(app);
		// soundPool is a private static field, read by reflection so that its shadow can report
		// which resources were played.
		Field poolField = SoundPlayerUtils.class.getDeclaredField("soundPool");
		poolField.setAccessible(true);
		SoundPool pool = (SoundPool) poolField.get(null);
		try {
			SoundPlayerUtils.playSound(R.raw.click);
			assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
			shadowOf(pool).clearPlayed();
			// With sound turned off, playSound must not reach the pool at all.
			SoundPlayerUtils.setSoundSt(false);
			SoundPlayerUtils.playSound(R.raw.click);
			assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click));

			// The test takes the most recently created player as the music player.
			MediaPlayer music = players.get(players.size() - 1);
			SoundPlayerUtils.setMusicSt(true);
			assertTrue(music.isPlaying());
			SoundPlayerUtils.pauseMusic();
			assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
			SoundPlayerUtils.setMusicSt(false);
			assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(music).getState());
			SoundPlayerUtils.setMusicSt(true);
			assertTrue(music.isPlaying());
		} finally {
			SoundPlayerUtils.setSoundSt(true);
			SoundPlayerUtils.setMusicSt(true);
		}
	}

	@Test
	public void loadingDialogShowsItsMessageOrTheDefaultForABlankOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ProgressDialog paying = LoadingProgressDialog.CreateCancelableDialog(activity, "正在支付");
		paying.show();
		assertEquals("正在支付", shadowOf(paying).getMessage());
		// A message of a single space counts as blank and is replaced by the default loading text
		// from the resources.
		ProgressDialog blank = LoadingProgressDialog.CreateCancelableDialog(activity, " ");
		blank.show();
		assertEquals(activity.getString(R.string.loding_dialog_message), shadowOf(blank).getMessage());
	}

	@Test
	public void confirmDialogShowsItsTextsAndButtonsAndCallsItsListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> clicks = new ArrayList<String>();
		ConfirmDialog dialog = new ConfirmDialog(activity);
		dialog.setMessage("删除这条记录？");
		dialog.setBtnPositiveValue("删除");
		dialog.setBtnNegativeValue("保留");
		dialog.setPositiveClickListener(v -> clicks.add("positive"));
		dialog.setNegativeClickListener(v -> clicks.add("negative"));
		dialog.show();
		assertEquals("删除这条记录？", AppDriver.text(dialog, R.id.tv_dialog_content));
		assertEquals("删除", AppDriver.text(dialog, R.id.btn_positive));
		assertEquals("保留", AppDriver.text(dialog, R.id.btn_negative));
		// The clicks must reach the listeners in the order they were performed.
		dialog.findViewById(R.id.btn_positive).performClick();
		dialog.findViewById(R.id.btn_negative).performClick();
		assertEquals(Arrays.asList("positive", "negative"), clicks);
		dialog.setBtnPositiveVisible(View.GONE);
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_positive).getVisibility());
	}

	@Test
	public void jsonUtilsGiveTheValueOrNull() throws Exception {
		JSONObject reply = new JSONObject("{\"name\":\"小小足球\",\"status\":1}");
		assertEquals("小小足球", JSONUtils.getString(reply, "name"));
		assertNull(JSONUtils.getString(reply, "desc"));
		assertEquals(Integer.valueOf(1), JSONUtils.getStatus(reply));
		// A reply without a status key gives null rather than throwing.
		assertNull(JSONUtils.getStatus(new JSONObject("{}")));
		assertEquals("{\"name\":\"小小足球\"}", JSONUtils.getStringFromObject(Collections.singletonMap("name", "小小足球")));
		// A null object serializes to null instead of the text "null".
		assertNull(JSONUtils.getStringFromObject(null));
	}

	private <T> com.android.volley.Response.Listener<T> reply(String name) {
		// Each reply stores its response under the name it was given, so the tests can tell which
		// request answered.
		return response -> replies.put(name, response);
	}

	/** The test's own server: echoes each request as JSON, or answers by its path. */
	private static synchronized String url(String path) throws Exception {
		if (server == null) {
			Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			red.eraseColor(Color.RED);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			red.compress(Bitmap.CompressFormat.PNG, 100, png);
			picture = png.toByteArray();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// A cached thread pool lets other requests be answered while /slow is sleeping.
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", exchange -> {
				String requestPath = exchange.getRequestURI().getPath();
				byte[] body;
				int status = 200;
				if (requestPath.equals("/picture.png")) {
					body = picture;
				} else if (requestPath.startsWith("/status/")) {
					// "/status/" is eight characters long, so for example "/status/404" parses to
					// 404.
					status = Integer.parseInt(requestPath.substring(8));
					body = "{\"error\":\"没有这个地址\"}".getBytes(StandardCharsets.UTF_8);
				} else {
					if (requestPath.equals("/slow")) {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							// An interrupted sleep returns without sending any reply.
							return;
						}
					}
					Map<String, String> echo = new HashMap<String, String>();
					echo.put("method", exchange.getRequestMethod());
					echo.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					// String.valueOf turns a missing Content-Type header into the text "null"
					// instead of failing.
					echo.put("contentType", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
					body = new JSONObject(echo).toString().getBytes(StandardCharsets.UTF_8);
				}
				exchange.sendResponseHeaders(status, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}

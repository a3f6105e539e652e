/*
 * Tests BWBX resource fetching against a local HttpServer that serves bodies by path, logs each
 * request URI, can fail a set number of requests with 404 and pauses halfway through each body.
 * restartBwbx resets statics as a new process finds them, fills fileList and fileMd5Map from the
 * served bodies, stores the base URL, runs BwbxUtil.init and waits for the init thread and any
 * prefetch. A receiver collects the QUERY_USER and QUERY_RETRY broadcasts BWBX sends to the
 * player. Results are read from hook return values, the cache directory and the download-info
 * preferences.
 */
package com.galtenor.kxqp.sdk.bwbx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yk.mini.PluginTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class BwbxUtilTest extends PluginTestBase {
	/** The resource server: a plain static file server on this machine. */
	private final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Request URIs, query strings included, in arrival order; synchronized because the server
	 * thread appends while the test reads.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Requests still to be forced to 404. Every 404 decrements it, a missing body included, so it
	 * can drop below zero, which still forces nothing.
	 */
	private volatile int failures;
	/**
	 * Pause after the first half of each body; volatile so a change made by the test reaches the
	 * server thread.
	 */
	private volatile long pauseMs;
	private HttpServer server;
	/** The questions BWBX put to the player (QUERY_USER, QUERY_RETRY), in order. */
	private final List<Intent> queries = new ArrayList<Intent>();

	@Before
	public void startServerAndListen() throws Exception {
		// Port 0 lets the system pick a free port; url() reads the actual port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
		// BWBX broadcasts its questions with the package name as a prefix, so the filter uses the
		// same form.
		IntentFilter filter = new IntentFilter(app.getPackageName() + BwbxUtil.ACTION_QUERY_USER);
		filter.addAction(app.getPackageName() + BwbxUtil.ACTION_QUERY_RETRY);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				queries.add(intent);
			}
		}, filter);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws java.io.IOException {
		// Read once per request, so lowering pauseMs mid-test doesn't shorten a response already
		// under way.
		long pause = pauseMs;
		requests.add(exchange.getRequestURI().toString());
		byte[] body = served.get(exchange.getRequestURI().getPath());
		if (body == null || failures > 0) {
			failures--;
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream os = exchange.getResponseBody();
			// Sending half, flushing and sleeping leaves the client with a partial body for the
			// pause, which is how tests make a fetch slow or catch it in flight.
			os.write(body, 0, body.length / 2);
			os.flush();
			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
				// On interrupt the rest of the body is never written.
				return;
			}
			os.write(body, body.length / 2, body.length - body.length / 2);
		}
		exchange.close();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Starts BWBX again as a start of the app with a list finds it: the list (key, body, ...) as
	 * loadLocalData leaves it, each file served under /res/, and the stored base URL.
	 */
	private void restartBwbx(String storedBaseUrl, Object... keysAndBodies) throws Exception {
		// Lets the previous init thread finish so it can't write statics after the reset.
		waitUntilStatic(BwbxUtil.class, "engineInitialized", true);
		resetForNewStart();
		// A null URL removes the stored baseUrl, so BWBX must look it up again.
		app.getSharedPreferences("excl_lb_domain", 0).edit().putString("baseUrl", storedBaseUrl).commit();
		for (int i = 0; i < keysAndBodies.length; i += 2) {
			String key = (String) keysAndBodies[i];
			byte[] body = bytes(keysAndBodies[i + 1]);
			served.put("/res/" + key, body);
			// Lowercase two-digit hex per byte, for example byte 0x0a gives "0a", so cached bodies
			// match their listed md5.
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
				md5.append(String.format("%02x", b));
			}
			BwbxUtil.fileMd5Map.put(key, md5.toString());
			BwbxUtil.fileList.add(key);
		}
		BwbxUtil.init(app, true);
		// The start-up prefetch may run on Wi-Fi; waiting for prefetching to clear keeps its
		// requests from leaking into the test.
		waitUntilStatic(BwbxUtil.class, "engineInitialized", true);
		waitUntilStatic(BwbxUtil.class, "prefetching", false);
	}

	private static byte[] bytes(Object body) {
		return body instanceof String ? ((String) body).getBytes() : (byte[]) body;
	}

	/**
	 * Sets the active network BWBX sees. In these tests TYPE_WIFI lets the start-up prefetch run
	 * and TYPE_MOBILE holds it back.
	 */
	private void network(int type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * The cache path is the cache directory with the key appended directly, so cached keys keep
	 * their "assets/" prefix.
	 */
	private static File cached(String key) {
		return new File(BwbxUtil.getCachePath() + key);
	}

	/**
	 * Renders each query as its action suffix plus whichever of type, progress, size and errcode
	 * it carries, ending in ';', for example ".action.QUERY_RETRY errcode=5;".
	 */
	private String describeQueries() {
		StringBuilder all = new StringBuilder();
		for (Intent query : queries) {
			all.append(query.getAction().substring(app.getPackageName().length()));
			for (String key : new String[] { "type", "progress", "size", "errcode" }) {
				if (query.hasExtra(key)) {
					all.append(' ').append(key).append('=').append(query.getExtras().get(key));
				}
			}
			all.append(';');
		}
		return all.toString();
	}

	private SharedPreferences downloadInfo() {
		return app.getSharedPreferences("excl_lb_dloadInfo", 0);
	}

	@Test
	public void withoutListEveryHookRecordsTheFileItIsAskedFor() throws Exception {
		File onSd = new File(BwbxUtil.getSdPath(), "assets/scene.unity3d");
		onSd.getParentFile().mkdirs();
		onSd.createNewFile();
		// With no list loaded, the hooks pass calls through: preFileProcess returns its name,
		// postDataProcess returns null and postCheckProcess returns its flag.
		assertEquals("a.png", BwbxCocos.preFileProcess("a.png"));
		assertNull(BwbxCocos.postDataProcess(true, "b/c.plist"));
		assertNull(BwbxCocos.postDataProcess(false, "not-found.plist"));
		assertTrue(BwbxCocos.postCheckProcess(true, "assets/d.json"));
		// The Unity hook returns null for files inside the APK, and the SD-card path when a copy
		// exists there.
		assertNull(UnityAssetRedirector.onAccessAsset("/data/app/mini.apk/assets/bin/Data/level0.bundle"));
		assertNull(UnityAssetRedirector.onAccessAsset("/data/app/mini.apk/assets/bin/Data/sharedassets0.resS"));
		assertEquals(onSd.getPath(), UnityAssetRedirector.onAccessAsset("assets/bin/scene.unity3d"));
		// The record holds each requested file once, under assets/, with the not-found plist and
		// the .resS file left out.
		assertEquals("assets/a.png\nassets/b/c.plist\nassets/d.json\nassets/level0.bundle\nassets/scene.unity3d\n",
				new String(Files.readAllBytes(new File(BwbxUtil.getSdPath(), "fileSet.txt").toPath())));
	}

	@Test
	public void listedMissingFileIsFetchedCheckedAndCachedAndUnlistedLeftToTheEngine() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		restartBwbx(url("/res/"), "assets/data/a.txt", "A", "assets/data/level 1.txt", "L1", "assets/level0.bundle", "B0");
		// On mobile the start-up prefetch doesn't run, so every request below comes from a hook.
		assertTrue("the start-up prefetch waits for Wi-Fi", requests.isEmpty());

		// A listed file missing from the cache is fetched, checked against its md5, cached and
		// returned.
		assertArrayEquals("A".getBytes(), BwbxCocos.postDataProcess(false, "data/a.txt"));
		assertTrue(BwbxCocos.postCheckProcess(false, "data/level 1.txt"));
		// Once cached, preFileProcess redirects the name to the cache path.
		assertEquals(cached("assets/data/level 1.txt").getPath(), BwbxCocos.preFileProcess("data/level 1.txt"));
		assertArrayEquals("L1".getBytes(), Files.readAllBytes(cached("assets/data/level 1.txt").toPath()));
		// Unity's assets/bin/Data/ path maps to the assets/ key of the list.
		assertEquals(cached("assets/level0.bundle").getPath(),
				UnityAssetRedirector.onAccessAsset("/data/app/mini.apk/assets/bin/Data/level0.bundle"));
		assertNull(UnityAssetRedirector.onAccessAsset("assets/bin/Data/level0.resS"));
		// Unlisted names and absolute paths are left to the engine: null data, false check, name
		// unchanged.
		assertNull(BwbxCocos.postDataProcess(false, "other.txt"));
		assertNull(BwbxCocos.postDataProcess(false, "/sdcard/data/a.txt"));
		assertFalse(BwbxCocos.postCheckProcess(false, "other.txt"));
		assertEquals("other.txt", BwbxCocos.preFileProcess("other.txt"));
		assertArrayEquals("A".getBytes(), BwbxCocos.postDataProcess(false, "data/a.txt"));
		// One request per listed file: the second read of a.txt comes from the cache, and the
		// space in "level 1" is sent as %20.
		assertEquals("[/res/assets/data/a.txt, /res/assets/data/level%201.txt, /res/assets/level0.bundle]", requests.toString());
	}

	@Test
	public void twoFilesFetchedAtOnceEachLandUnderItsOwnName() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		restartBwbx(url("/res/"), "assets/a.txt", "A", "assets/b.txt", "B");
		// The pause holds a.txt's fetch open so that b.txt is fetched while a.txt is still in
		// flight, and each must land under its own name.
		pauseMs = 1500;
		final byte[][] got = new byte[1][];
		Thread game = new Thread(() -> got[0] = BwbxCocos.postDataProcess(false, "a.txt"));
		game.start();
		// serve reads the pause when a request starts, so a.txt keeps its 1.5 s pause while b.txt
		// is served at once.
		while (requests.isEmpty()) {
			Thread.sleep(20);
		}
		pauseMs = 0;
		assertArrayEquals("B".getBytes(), BwbxCocos.postDataProcess(false, "b.txt"));
		game.join(10000);
		assertArrayEquals("A".getBytes(), got[0]);
	}

	@Test
	public void failedDownloadAsksToRetryAndGivesUpAfterTheThirdFailure() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		restartBwbx(url("/res/"), "assets/a.txt", "A");
		// The served body no longer matches the listed md5, and the first request is also forced
		// to 404, so every attempt fails.
		served.put("/res/assets/a.txt", "not A".getBytes());
		failures = 1;
		final byte[][] got = { new byte[0] };
		Thread game = new Thread(() -> got[0] = BwbxCocos.postDataProcess(false, "a.txt"));
		game.start();
		int retries = 0;
		long end = System.currentTimeMillis() + 30000;
		// Acts as the player: each time a new retry query has arrived and the game thread is
		// waiting, it answers with userRetry.
		while (game.isAlive() && System.currentTimeMillis() < end) {
			idleMainLooper();
			if (queries.size() > retries && game.getState() == Thread.State.WAITING) {
				retries++;
				BwbxUtil.userRetry();
			}
			Thread.sleep(20);
		}
		assertNull(got[0]);
		// Three requests but two retry queries: the 404 reports errcode -1, the bad md5 errcode 5,
		// and after the third failure the hook gives null without asking again.
		assertEquals(3, requests.size());
		assertEquals(".action.QUERY_RETRY errcode=-1;.action.QUERY_RETRY errcode=5;", describeQueries());
		assertFalse(cached("assets/a.txt").exists());
	}

	@Test
	public void prefetchFetchesAllOnWifiOrWhenThePlayerAgreesAndStopsWhenCancelled() throws Exception {
		// On Wi-Fi the start-up prefetch fetches every listed file and stores success in the
		// download-info preferences.
		network(ConnectivityManager.TYPE_WIFI);
		restartBwbx(url("/res/"), "assets/a.txt", "A", "assets/b.txt", "B");
		assertTrue(cached("assets/a.txt").exists() && cached("assets/b.txt").exists());
		assertTrue(downloadInfo().getBoolean("success", false));

		network(ConnectivityManager.TYPE_MOBILE);
		// Cleared so the first start's success flag can't carry into the asserts below.
		downloadInfo().edit().clear().commit();
		restartBwbx(url("/res/"), "assets/c.txt", "C", "assets/d.txt", "D", "assets/e.txt", "E");
		assertFalse(cached("assets/c.txt").exists());
		pauseMs = 1500;
		// Agreeing to download all starts the prefetch on mobile; the pause keeps each file in
		// flight long enough to watch downloadingFile.
		app.sendBroadcast(new Intent(app.getPackageName() + BwbxUtil.ACTION_DOWNLOAD_ALL));
		idleMainLooper();
		waitUntilStatic(BwbxUtil.class, "downloadingFile", "assets/c.txt");
		final byte[][] got = new byte[1][];
		// The game reads c.txt while it is being prefetched; it waits for that fetch, and no
		// second request for c.txt is made.
		Thread game = new Thread(() -> got[0] = BwbxCocos.postDataProcess(false, "c.txt"));
		game.start();
		game.join(10000);
		assertArrayEquals("the game waits for the prefetch of its file", "C".getBytes(), got[0]);
		waitUntilStatic(BwbxUtil.class, "downloadingFile", "assets/d.txt");
		// Cancelling while d.txt is in flight lets d.txt finish but stops before e.txt, so success
		// stays unset.
		app.sendBroadcast(new Intent(app.getPackageName() + BwbxUtil.ACTION_CANCEL_DOWNLOAD_ALL));
		idleMainLooper();
		waitUntilStatic(BwbxUtil.class, "prefetching", false);
		assertTrue(cached("assets/d.txt").exists());
		assertFalse(cached("assets/e.txt").exists());
		assertFalse(downloadInfo().getBoolean("success", false));
		assertEquals("[/res/assets/a.txt, /res/assets/b.txt, /res/assets/c.txt, /res/assets/d.txt]", requests.toString());
	}

	@Test
	public void startUpDropsCachedFileWhoseMd5NoLongerMatches() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		// The cached a.txt differs from its listed body, b.txt matches, and c.txt isn't cached at
		// all.
		cached("assets/a.txt").getParentFile().mkdirs();
		Files.write(cached("assets/a.txt").toPath(), "old A".getBytes());
		Files.write(cached("assets/b.txt").toPath(), "B".getBytes());
		downloadInfo().edit().putBoolean("success", true).commit();
		restartBwbx(url("/res/"), "assets/a.txt", "A", "assets/b.txt", "B", "assets/c.txt", "C");
		assertFalse(cached("assets/a.txt").exists());
		assertTrue(cached("assets/b.txt").exists());
		// Dropping a stale file also clears the stored success flag.
		assertFalse(downloadInfo().getBoolean("success", true));

		// a line of the list without an md5 leaves the key mapped to null
		BwbxUtil.fileMd5Map.put("assets/0.txt", null);
		Files.write(cached("assets/0.txt").toPath(), "0".getBytes());
		Files.write(cached("assets/a.txt").toPath(), "old A".getBytes());
		// A key with a null md5 keeps its cached file; only a real mismatch is deleted.
		BwbxUtil.deleteInvalidCacheFiles();
		assertTrue(cached("assets/0.txt").exists());
		assertFalse(cached("assets/a.txt").exists());
	}

	@Test
	public void baseUrlComesFromStoredSettingElseServerLookUpElseDefault() throws Exception {
		waitUntilStatic(BwbxUtil.class, "engineInitialized", true);
		// The spare domain in the meta-data points the look-up at this server, which answers with
		// a uinfo url in XML.
		served.put("/getsdkassetsurl.php", ("<?xml version=\"1.0\"?><sdk><uinfo url=\"" + url("/res/") + "\"/></sdk>").getBytes());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("BWBX_SPARE_DOMAIN", "localhost:" + server.getAddress().getPort());
		// With no stored URL, BWBX asks the server, uses the returned url and stores it.
		restartBwbx(null);
		assertEquals(url("/res/"), BwbxUtil.getBaseUrl());
		assertEquals(url("/res/"), app.getSharedPreferences("excl_lb_domain", 0).getString("baseUrl", null));
		// The look-up sends chid, vercode, cpmeta and assetsver; here chid and cpmeta are empty
		// and vercode is 1.
		assertEquals("[/getsdkassetsurl.php?chid=&vercode=1&cpmeta=&assetsver=0]", requests.toString());

		// With nothing served, the look-up fails and BWBX falls back to a default URL. Requests
		// rise from 1 to 4, so this start made three look-up requests.
		served.clear();
		restartBwbx(null);
		assertEquals("http://cdn.assets.example/gameres//1/0/", BwbxUtil.getBaseUrl());
		assertEquals(4, requests.size());

		// A stored URL is used as is, and no look-up request is made.
		restartBwbx("http://127.0.0.1:1/stored/");
		assertEquals("http://127.0.0.1:1/stored/", BwbxUtil.getBaseUrl());
		assertEquals(4, requests.size());
	}

	@Test
	public void withFullPackageMissingFileIsTakenFromTheZipAndASlowFetchAsksToSwitch() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		restartBwbx(url("/res/"), "assets/a.txt", "A", "assets/b.txt", "B");
		File zip = new File(app.getCacheDir(), "full.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("assets/a.txt"));
			out.write("A".getBytes());
		}
		// With a full package set, a listed file found in the zip is returned from it without any
		// request.
		BwbxUtil.setFull("2", zip.getPath());
		assertArrayEquals("A".getBytes(), BwbxCocos.postDataProcess(false, "a.txt"));
		assertTrue(requests.isEmpty());

		// b.txt isn't in the zip, so it is fetched. The 2.5 s pause makes the fetch slow, and BWBX
		// asks the player about switching with type 8.
		pauseMs = 2500;
		assertArrayEquals("B".getBytes(), BwbxCocos.postDataProcess(false, "b.txt"));
		idleMainLooper();
		assertEquals(".action.QUERY_USER type=8;", describeQueries());
	}

	@Test
	public void slowFetchShowsAndHidesProgressAndTwoMegabytesOnMobileAskOnceToFetchAll() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		// 2 MB of random bytes from a fixed seed.
		byte[] big = new byte[2 * 1024 * 1024];
		new Random(1).nextBytes(big);
		restartBwbx(url("/res/"), "assets/big.bin", big, "assets/c.txt", "C");
		pauseMs = 2500;
		// The slow fetch shows progress (type 2, progress=1) and then hides it (progress=0); the
		// idle lets the queued hide run.
		assertArrayEquals(big, BwbxCocos.postDataProcess(false, "big.bin"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(BwbxUtil.progressShown);
		pauseMs = 0;
		// After the 2 MB have been fetched on mobile, the next fetch asks the player to fetch
		// everything (type 9).
		assertArrayEquals("C".getBytes(), BwbxCocos.postDataProcess(false, "c.txt"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(describeQueries(), describeQueries().startsWith(".action.QUERY_USER type=2 progress=1;"
				+ ".action.QUERY_USER type=2 progress=0;.action.QUERY_USER type=9 size=0;"));
		// Counting occurrences of "type=9" confirms the question isn't repeated.
		assertEquals("asked once", 1, describeQueries().split("type=9").length - 1);
	}
}

/*
 * Exercises DownloadManager and DownloadService against a local HTTP server that starts once per
 * JVM. Static sets steer the server's answer for each file: gated files send half and wait on the
 * latch, the down file has its connection closed, cut files break off once, and whole files ignore
 * Range. job() fills files with random bytes for each name, creates a fresh game folder, gives the
 * manager its path info and returns the job JSON with maps, update list, thread count and cdn. A
 * test passes that JSON to SetDownloadInfo, binds a service, starts it and polls with Main.until,
 * then checks the local bytes, download.cache and the manager's reports. tearDown cancels the
 * bound binders, opens the gate and resets gated, whole and down.
 */
package download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import Common.EngineActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import support.Main;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    // The CDN: DownloadManager keeps the first cdn it is given for the whole JVM, so one server serves every test.
    static HttpServer server;
    /**
     * The base URL with a trailing slash, set once by serve and put into every job.
     */
    static String cdn;
    /**
     * Keys are paths with the rdata prefix removed, such as "up/d.syrd". Entries are never
     * removed, so the map grows across tests.
     */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Counts requests per path, including 404s and dropped connections, and is cleared by each job
     * call.
     */
    static final Map<String, Integer> hits = new ConcurrentHashMap<>();
    static final Set<String> gated = ConcurrentHashMap.newKeySet(); // these send half, then wait for gate
    /**
     * A count of 0 lets gated files go straight through. Tests install a latch of 1 to hold them,
     * and tearDown releases it.
     */
    static volatile CountDownLatch gate = new CountDownLatch(0);
    static volatile String down; // this one gets no answer
    static final Set<String> cut = ConcurrentHashMap.newKeySet(); // these break off halfway, once, when fetched from 0
    static final Set<String> whole = ConcurrentHashMap.newKeySet(); // these ignore the range

    /**
     * A singleton shared by every test, which is why tearDown has to end each test's work.
     */
    final DownloadManager mgr = DownloadManager.getInstance();
    final Application app = RuntimeEnvironment.getApplication();
    final List<DownloadService.DownloadBinder> binders = new ArrayList<>(); // each test's services, ended in tearDown
    /**
     * The current job's folder. A new one per job keeps tests from seeing each other's files.
     */
    File game;

    /**
     * Synchronized with an early return, so only one server and one port ever exist. Port 0 lets
     * the system pick a free port.
     */
    static synchronized void serve() throws Exception {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Daemon threads keep a handler waiting on the gate from holding the JVM open. The cached
        // pool gives each concurrent download its own thread.
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
        server.createContext("/", ex -> {
            // Stripping the prefix makes request paths match the keys of files. Any other path is
            // looked up as it is and gets a 404.
            String p = ex.getRequestURI().getPath().replaceFirst("^/client/androidbundle/rdata/", "");
            // Counted before the down check, so tests can see requests that get no answer.
            hits.merge(p, 1, Integer::sum);
            byte[] b = files.get(p);
            if (p.equals(down)) {
                ex.close(); // the connection drops unanswered
                return;
            }
            try (OutputStream os = ex.getResponseBody()) {
                if (b == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                // Every non-digit is removed from the Range header, so "bytes=1024-" gives 1024.
                // No header, or a file in whole, starts at 0.
                int from = range == null || whole.contains(p) ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // A resume offset at or past the end gets 416. For example, a local file 100 bytes
                // longer than the served one asks to start past its end.
                if (from >= b.length) {
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                // The declared length is what remains from the offset. A file in whole gets 200
                // and its full length even when a range was asked.
                ex.sendResponseHeaders(from > 0 ? 206 : 200, b.length - from);
                // cut.remove makes the break happen once, on the first ranged fetch from 0, so the
                // next attempt, resuming from the half, is served normally.
                boolean breaks = range != null && from == 0 && cut.remove(p);
                // Integer half. A 2055-byte file sends 1027 bytes first.
                int half = gated.contains(p) || breaks ? b.length / 2 : b.length;
                os.write(b, from, half - from);
                os.flush();
                // A gated file sends its rest once the gate opens or after 20 s. A broken one
                // stops here, short of the length it declared.
                if (half < b.length && !breaks) {
                    gate.await(20, TimeUnit.SECONDS);
                    os.write(b, half, b.length - half);
                }
            } catch (Exception ignored) {
                // the client went away
            } finally {
                ex.close();
            }
        });
        server.start();
        cdn = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // a download still running would record itself into the next test's job
        binders.forEach(DownloadService.DownloadBinder::cancelDownload);
        // Frees any handler still waiting on the old latch so its thread can end. The next test
        // sets a fresh latch.
        gate.countDown();
        gated.clear();
        whole.clear();
        down = null;
        mgr.SetFinish(); // ends the service's wait-for-finish thread
    }

    /** Serves the named files and lays out a game folder under the app's files as an installed game has it. */
    JSONObject job(String maps, String updates, int threads, String... names) throws Exception {
        serve();
        hits.clear();
        game = new File(app.getFilesDir(), "game" + System.nanoTime());
        for (String name : names) {
            new File(game, "client/androidbundle/rdata/" + name).getParentFile().mkdirs();
            // A name not yet in files gets 2048 + 1024 × entries + 7 bytes, so the first file is
            // 2055 bytes and each new one is 1 KiB larger. Seeding with the name keeps its content
            // the same for a given size.
            byte[] b = new byte[2048 + 1024 * files.size() + 7];
            new Random(name.hashCode()).nextBytes(b);
            files.put(name + ".syrd", b);
        }
        // The manager is given the game folder through SetPathInfo as well as inside the job.
        mgr.SetPathInfo(new JSONObject().put("path_prefix", game.getPath()).put("ignore_str", "").put("engine_ver", 50));
        // res_index 0 starts at the first map. org.json accepts the unquoted keys and single
        // quotes.
        JSONObject info = new JSONObject("{map_id:'', res_index:0, thread_num:" + threads + ", res_map:" + maps + "}")
                .put("path_prefix", game.getPath()).put("ignore_str", "").put("cdn", cdn).put("engine_ver", 50);
        return updates == null ? info : info.put("update_list", new JSONArray(updates));
    }

    File local(String name) {
        return new File(game, "client/androidbundle/rdata/" + name + ".syrd");
    }

    String record(String name) {
        // The size is in whole KiB, so a 2055-byte file gives "name.syrd@2", the form the cache
        // file and the manager's lists are checked against.
        return name + ".syrd@" + files.get(name + ".syrd").length / 1024;
    }

    /** The names in a list the manager reports (Android's org.json writes a List as its toString). */
    static Set<String> list(String json, String key) throws Exception {
        // Strips brackets, quotes, backslashes and spaces, then splits on commas. An empty list
        // gives a set holding one empty string.
        String text = new JSONObject(json).get(key).toString().replaceAll("[\\[\\]\"\\\\ ]", "");
        return new HashSet<>(Arrays.asList(text.split(",")));
    }

    DownloadService.DownloadBinder bind() {
        // Creates the service and calls onBind directly, with no system binding. The binder is
        // kept so that tearDown can cancel it.
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent());
        binders.add(binder);
        return binder;
    }

    @Test
    public void engineFetchesMapsAndUpdatesIntoTheGameAndKeepsTheCache() throws Exception {
        DownloadService.DownloadBinder bound = bind();
        // Registers the binder so that the activity's bindService receives this one.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), bound);
        EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
        Main.until(() -> activity.GetDownloadBinder() != null, 5000);

        String[] names = {"m1/a", "m1/b", "m2/c", "up/d", "up/e"};
        mgr.SetDownloadInfo(job("[{map_id:'m1', arr:['m1/a','m1/b']}, {map_id:'m2', arr:['m2/c']}]", "['up/d','up/e']", 2, names));
        activity.GetDownloadBinder().startDownload();
        // Waits until all five names are recorded as downloaded.
        Main.until(() -> mgr.GetFileContent().size() == 5, 15000);

        // Exactly one download.cache may exist anywhere under the game folder.
        File[] cache = Files.walk(game.toPath()).filter(f -> f.endsWith("download.cache")).map(f -> f.toFile()).toArray(File[]::new);
        assertEquals(1, cache.length);
        String text = new String(Files.readAllBytes(cache[0].toPath()));
        Set<String> all = new HashSet<>();
        for (String name : names) {
            assertArrayEquals(name, files.get(name + ".syrd"), Files.readAllBytes(local(name).toPath()));
            // Each record in the cache text must be followed by ";".
            assertTrue(text, text.contains(record(name) + ";"));
            all.add(record(name));
        }
        assertEquals(all, list(mgr.GetDownloadCacheInfo(), "download_cache_list"));

        // Listing records under update_cache_list removes them from GetFileContent, so only the
        // other three remain.
        mgr.UpdateFile(new JSONObject().put("update_cache_list", new JSONArray().put(record("m1/b")).put(record("up/d"))), null);
        assertEquals(new HashSet<>(Arrays.asList(record("m1/a"), record("m2/c"), record("up/e"))), new HashSet<>(mgr.GetFileContent()));

        // the next job on the same binder runs whole
        mgr.SetDownloadInfo(job("[{map_id:'m3', arr:['m3/f','m3/g']}]", "['up/k']", 2, "m3/f", "m3/g", "up/k"));
        activity.GetDownloadBinder().startDownload();
        // Waits on the byte length of the new job's last file.
        Main.until(() -> local("up/k").length() == files.get("up/k.syrd").length, 15000);
    }

    @Test
    public void downloadInfoReportsTheMapCountSizeAndFinishedFilesOnce() throws Exception {
        gate = new CountDownLatch(1);
        gated.add("m1/b.syrd");
        gated.add("m1/c.syrd");
        mgr.SetDownloadInfo(job("[{map_id:'m1', arr:['m1/a','m1/b','m1/c']}]", "['up/d']", 2, "m1/a", "m1/b", "m1/c", "up/d"));
        bind().startDownload();
        // With two threads, b and c are both held at half while a completes.
        Main.until(() -> hits.containsKey("m1/c.syrd"), 10000); // a is recorded, b and c are held

        // The first report covers a alone: count 1, its size in KiB and its URL. The second report
        // has no download_file, so each finished file is reported once.
        mgr.UpdateDownloadInfo();
        JSONObject info = new JSONObject(mgr.GetDownloadInfo());
        assertEquals("m1", info.getString("map_id"));
        assertEquals(1, info.getInt("download_count"));
        assertEquals(files.get("m1/a.syrd").length / 1024, info.getLong("download_size"));
        assertEquals(Collections.singleton(cdn + "client/androidbundle/rdata/" + record("m1/a")), list(info.toString(), "download_file"));
        mgr.UpdateDownloadInfo();
        assertFalse(new JSONObject(mgr.GetDownloadInfo()).has("download_file"));
    }

    @Test
    public void resumeStartsAtTheGivenResourceAndTheUpdateListIsReportedAsSuch() throws Exception {
        gate = new CountDownLatch(1);
        gated.add("up/u.syrd");
        // res_index 1 skips the map's first resource, and one thread makes the order strict.
        mgr.SetDownloadInfo(job("[{map_id:'m5', arr:['m5/a','m5/b']}]", "['up/u']", 1, "m5/a", "m5/b", "up/u").put("res_index", 1));
        bind().startDownload();
        Main.until(() -> hits.containsKey("up/u.syrd"), 10000); // the map is done, the update list is served
        assertFalse(hits.containsKey("m5/a.syrd"));
        mgr.UpdateDownloadInfo();
        JSONObject info = new JSONObject(mgr.GetDownloadInfo());
        // Files from the update list are reported under the map id "update".
        assertEquals("update", info.getString("map_id"));
        assertEquals(Collections.singleton(cdn + "client/androidbundle/rdata/" + record("m5/b")), list(info.toString(), "download_file"));
    }

    @Test
    public void brokenOffOrWronglyAnsweredFilesAreFetchedWhole() throws Exception {
        JSONObject info = job("[]", "['up/c','up/h','up/l']", 1, "up/c", "up/h", "up/l");
        cut.add("up/c.syrd"); // the connection drops halfway
        whole.add("up/h.syrd"); // the server sends the whole file to a resumed download
        // A 100-byte local prefix makes the client resume at 100. The server answers with the
        // whole file, and the result must still match exactly.
        Files.write(local("up/h").toPath(), Arrays.copyOf(files.get("up/h.syrd"), 100));
        byte[] longer = Arrays.copyOf(files.get("up/l.syrd"), files.get("up/l.syrd").length + 100); // an older, longer file
        // The local copy is longer than the served file, so its resume gets 416. The file must
        // still end up identical.
        Files.write(local("up/l").toPath(), longer);
        mgr.SetDownloadInfo(info);
        bind().startDownload();
        Main.until(() -> mgr.GetFileContent().size() == 3, 15000);
        for (String name : new String[] {"up/c", "up/h", "up/l"}) {
            assertArrayEquals(name, files.get(name + ".syrd"), Files.readAllBytes(local(name).toPath()));
        }
    }

    @Test
    public void retryEndsOnceTheJobIsCancelledAndAnotherStarted() throws Exception {
        down = "up/v.syrd";
        mgr.SetDownloadInfo(job("[]", "['up/v']", 1, "up/v"));
        DownloadService.DownloadBinder binder = bind();
        binder.startDownload();
        // At least two hits means the first attempt failed and one retry ran.
        Main.until(() -> hits.getOrDefault("up/v.syrd", 0) >= 2, 10000); // the task failed, its retry found the server down
        File cancelled = local("up/v");
        binder.cancelDownload();
        down = null;
        gate = new CountDownLatch(1);
        gated.add("up/w.syrd");
        mgr.SetDownloadInfo(job("[]", "['up/w']", 1, "up/w"));
        binder.startDownload();
        // Once the old retry has woken, the cancelled file must still be absent, so the retry did
        // not run under the new job.
        long woken = System.currentTimeMillis() + 6500; // the retry sleeps 5 s
        Main.until(() -> System.currentTimeMillis() > woken, 10000);
        assertFalse(cancelled.exists());
    }

    @Test
    public void pauseStopsTheRunningTasks() throws Exception {
        gate = new CountDownLatch(1);
        gated.add("up/p.syrd");
        mgr.SetDownloadInfo(job("[]", "['up/p','up/q']", 1, "up/p", "up/q"));
        DownloadService.DownloadBinder binder = bind();
        binder.startDownload();
        Main.until(() -> local("up/p").length() > 0, 10000);
        // Pausing before the gate opens means the held task never writes its rest. q never starts,
        // and nothing is recorded.
        binder.pauseDownload();
        gate.countDown();
        long later = System.currentTimeMillis() + 500;
        Main.until(() -> System.currentTimeMillis() > later, 5000);
        assertTrue(local("up/p").length() < files.get("up/p.syrd").length);
        assertFalse(local("up/q").exists());
        assertTrue(mgr.GetFileContent().isEmpty());
    }

    @Test
    public void cancelDeletesThePartialFile() throws Exception {
        gate = new CountDownLatch(1);
        gated.add("up/x.syrd");
        mgr.SetDownloadInfo(job("[]", "['up/x']", 1, "up/x"));
        DownloadService.DownloadBinder binder = bind();
        binder.startDownload();
        Main.until(() -> local("up/x").length() > 0, 10000);
        // Cancel removes the partial file at once and leaves the binder not downloading.
        binder.cancelDownload();
        assertFalse(local("up/x").exists());
        assertFalse(binder.IsDownloading());
    }

    @Test
    public void missingUpdateListLeavesTheEarlierState() throws Exception {
        JSONObject info = job("[]", "['up/y']", 1, "up/y");
        mgr.SetDownloadInfo(info);
        // After SetFinish, a job without update_list leaves the finished state and the earlier
        // parameters in place.
        mgr.SetFinish();
        info.remove("update_list");
        mgr.SetDownloadInfo(info.put("res_map", new JSONArray("[{map_id:'m9', arr:['m9/n']}]")));
        assertTrue(mgr.HasFinish());
        assertEquals(local("up/y").getPath(), new File(mgr.GetDownloadParams()[1]).getPath());
    }

    @Test
    public void failedFileIsFetchedAgainOnceTheServerAnswers() throws Exception {
        down = "up/z.syrd";
        mgr.SetDownloadInfo(job("[]", "['up/z']", 1, "up/z"));
        bind().startDownload();
        Main.until(() -> hits.containsKey("up/z.syrd"), 5000);
        // The wait lets the first failure and its retry both hit the closed connection.
        long retrying = System.currentTimeMillis() + 2500; // the task fails, and its retry finds the server still down
        Main.until(() -> System.currentTimeMillis() > retrying, 5000);
        assertFalse(local("up/z").exists());
        down = null;
        // Once the server answers, the file arrives without a new start.
        Main.until(() -> mgr.GetFileContent().contains(record("up/z")), 15000);
        assertArrayEquals(files.get("up/z.syrd"), Files.readAllBytes(local("up/z").toPath()));
    }

    @Test
    public void networkStateFollowsTheDevice() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Columns: network type, subtype, whether it is available, the expected GetNetworkState
        // value and the expected IsNewworkAvailable answer. A null type means no active network.
        Object[][] cases = {
            {ConnectivityManager.TYPE_WIFI, 0, true, 1, true},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, 2, true},
            {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false, 3, false},
            {null, 0, false, 0, false},
        };
        for (Object[] c : cases) {
            shadowOf(cm).setActiveNetworkInfo(c[0] == null ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, (Integer) c[0], (Integer) c[1], (Boolean) c[2], NetworkInfo.State.CONNECTED));
            assertEquals(c[3], DownloadService.GetNetworkState(app));
            assertEquals(c[4], DownloadService.IsNewworkAvailable(app));
        }
        // A null context gives -1 and reports no network.
        assertEquals(-1, DownloadService.GetNetworkState(null));
        assertFalse(DownloadService.IsNewworkAvailable(null));
    }
}

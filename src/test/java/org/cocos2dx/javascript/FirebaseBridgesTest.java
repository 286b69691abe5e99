package org.cocos2dx.javascript;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FirebaseBridgesTest {

    /**
     * These are prefixes of the script lines: HOT for hot updates and ST for stage storage. AB is
     * the line sent when the config has no ab_test, and SETS is the storage path of stage zips in
     * the bucket that stage() names.
     */
    static final String HOT = "talefun.SDKManager.hotUpdateManager.", ST = "talefun.SDKManager.StorageManager.",
            AB = "talefun.SDKManager.setFirebaseRemoteConfig(\"\")", SETS = "storage/app-storage.example/storage/set_";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File dir;
    /**
     * The hot updates and stage packs are unzipped here, and the tests look for their files here.
     */
    File files = RuntimeEnvironment.getApplication().getFilesDir();

    @Before
    public void setUp() {
        dir = new File(tmp.getRoot(), "firebase");
        System.setProperty("firebase.dir", dir.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.dir");
    }

    static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /**
     * Arguments alternate entry name and text content, so each zip holds exactly the files a test
     * names; an odd count throws.
     */
    static byte[] zip(String... nameContent) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < nameContent.length; i += 2) {
                zip.putNextEntry(new ZipEntry(nameContent[i]));
                zip.write(nameContent[i + 1].getBytes());
            }
        }
        return out.toByteArray();
    }

    void put(String path, byte[] data) throws Exception {
        write(new File(dir, path), data);
    }

    void config(Object... keyValue) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValue.length; i += 2) o.put((String) keyValue[i], keyValue[i + 1]);
        put("remote_config.json", o.toString().getBytes());
    }

    static String hot(int version) {
        return ("{'1.1.4':{'version':" + version + ",'force':1},'google_could_path':'gs://b'}").replace('\'', '"');
    }

    /**
     * stage("3", "115") names bucket app-storage.example with one new version 3 whose minimum app
     * entry is 115; both lists are comma-separated numbers.
     */
    static String stage(String versions, String minApps) {
        return ("{'google_could_path':'gs://app-storage.example','new_version_list':[" + versions
                + "],'min_app_list':[" + minApps + "]}").replace('\'', '"');
    }

    static void start() throws Exception {
        for (String name : new String[] {"localStorageGroupId", "localStorageVersionId"}) {
            Field f = FirebaseStorageBridge.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, -1); // a new process: nothing loaded yet
        }
        // A new activity reruns the whole startup, including the remote config fetch and the
        // bridges' checks of saved state.
        Robolectric.buildActivity(AppActivity.class).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void refetch() {
        FirebaseConfigBridge.loadRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TalefunPublihSharedPreferences", Context.MODE_PRIVATE);
    }

    @Test
    public void remoteConfigIsFetchedThreeTimesAtMostThenGivesTheAbTestToTheScript() throws Exception {
        start();
        // With no remote_config.json every fetch fails, so three attempts are logged and no line
        // reaches the script.
        assertEquals(3, Logs.of("FirebaseRemoteConfig").size());
        assertEquals(asList(), Logs.script());
        config("ab_test", "B");
        refetch();
        assertEquals(asList("talefun.SDKManager.setFirebaseRemoteConfig(\"B\")"), Logs.script());
    }

    @Test
    public void tokenStaysUntilDeleted() throws Exception {
        start();
        FirebaseConfigBridge.getFirebaseToken();
        FirebaseConfigBridge.getFirebaseToken();
        FirebaseConfigBridge.deleteFirebaseToken();
        FirebaseConfigBridge.getFirebaseToken();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> s = Logs.script();
        assertEquals(3, s.size());
        assertTrue(s.get(0).matches("talefun\\.SDKManager\\.setFirebaseToken\\('.+'\\)"));
        assertEquals(s.get(0), s.get(1));
        assertNotEquals(s.get(0), s.get(2));
    }

    @Test
    public void hotUpdateNewerThanTheSavedOneIsUnzippedAndSavedThenNotDoneAgain() throws Exception {
        config("gc_hotupdate_config", hot(5));
        put("storage/b/hotupdate/1.1.4.5.zip", zip("src/main.js", "js"));
        start();
        assertEquals(asList(HOT + "onStartDownload()", HOT + "onHotUpdateSuccess(1)"), Logs.script());
        assertEquals("js", read(new File(files, "src/main.js")));
        assertEquals(5, prefs().getInt("hotUpdateVersionCode", 0));
        refetch();
        // The saved version 5 equals the config's, so the refetch only sends the ab_test line.
        assertEquals(asList(HOT + "onStartDownload()", HOT + "onHotUpdateSuccess(1)", AB), Logs.script());
    }

    @Test
    public void hotUpdateFailsOnMissingOrCorruptZipOrEntryLeavingItsFolder() throws Exception {
        // Cutting the zip to 40 bytes corrupts it. Version 5 has no zip at all, and version 7's
        // entry climbs out of the target folder.
        put("storage/b/hotupdate/1.1.4.6.zip", Arrays.copyOf(zip("src/a.js", "a"), 40));
        put("storage/b/hotupdate/1.1.4.7.zip", zip("../evil.txt", "x"));
        config("gc_hotupdate_config", hot(5));
        start();
        config("gc_hotupdate_config", hot(6));
        refetch();
        config("gc_hotupdate_config", hot(7));
        refetch();
        String s = HOT + "onStartDownload()", f = HOT + "onHotUpdateFail()";
        assertEquals(asList(s, f, s, f, s, f), Logs.script());
        // Hot updates unzip into the files folder itself, so a ../ entry would land in its parent.
        assertFalse(new File(files.getParentFile(), "evil.txt").exists());
        assertEquals(0, prefs().getInt("hotUpdateVersionCode", 0));
    }

    @Test
    public void savedHotUpdateOfAnotherAppVersionIsDeleted() throws Exception {
        // A saved hot update for app version name 1.0.0 does not match the running app, so start
        // removes res and src and resets the code.
        prefs().edit().putInt("hotUpdateVersionCode", 3).putString("hotUpdateVersionName", "1.0.0").commit();
        write(new File(files, "res/a.png"), new byte[1]);
        write(new File(files, "src/a.js"), new byte[1]);
        config();
        start();
        assertFalse(new File(files, "res").exists());
        assertFalse(new File(files, "src").exists());
        assertEquals(0, prefs().getInt("hotUpdateVersionCode", 0));
        assertEquals(asList(AB), Logs.script());
    }

    @Test
    public void stagePackIsDownloadedWhenNeededRestoredAtNextStartAndFoundAfterAGroupChange() throws Exception {
        put(SETS + "1_0_3.zip", zip("a.json", "1"));
        put(SETS + "2_0_4.zip", zip("b.json", "2"));
        config("set_group_id", 1, "gc_stage_config", stage("3", "115"));
        start();
        config("set_group_id", 1, "gc_stage_config", stage("3", "100"));
        refetch();
        start();
        config("set_group_id", 2, "gc_stage_config", stage("3,4", "100,100"));
        refetch();
        String ok = ST + "onDownloadSuccess(0)";
        // The first start has nothing saved, giving (0, 0). A minimum of 115 blocks the download
        // and 100 allows set_1_0_3.zip. The next start restores group 1 version 3, and group 2
        // then downloads set_2_0_4.zip.
        assertEquals(asList(ST + "onUpdateStageParam(0, 0)", AB, AB, ok, ST + "onUpdateStageParam(1, 3)", AB, AB, ok),
                Logs.script());
        assertEquals("1", read(new File(files, "set1/a.json")));
        assertEquals("2", read(new File(files, FirebaseStorageBridge.getStagePath("b.json"))));
    }

    @Test
    public void stagePackFailsOnMissingOrCorruptZipOrEntryLeavingItsFolder() throws Exception {
        config("set_group_id", 1, "gc_stage_config", stage("3", "100"));
        start();
        put(SETS + "1_0_3.zip", Arrays.copyOf(zip("a.json", "1"), 40));
        refetch();
        put(SETS + "1_0_3.zip", zip("../evil.txt", "x"));
        refetch();
        String f = ST + "onUnZipFail()";
        // The first fetch finds no zip and reports a download failure; the corrupt zip and the
        // climbing zip both fail at unzipping.
        assertEquals(asList(AB, ST + "onDownloadFail()", AB, f, AB, f), Logs.script());
        assertFalse(new File(files, "evil.txt").exists());
    }
}

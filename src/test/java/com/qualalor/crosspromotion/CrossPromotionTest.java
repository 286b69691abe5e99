/*
 * Runs the cross promotion flow end to end under Robolectric against a local HTTP server. The
 * game's start sends the list request, the server holds its answer until awaitEnd releases a
 * latch, and each test then checks the list, the screen's pages, dots and buttons, or the intents
 * a page click starts. CrossPromotion, the config and the event listeners are static, so every
 * test resets them first.
 */
package com.qualalor.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.qualalor.crosspromotion.view.CrossPromotionActivity;
import com.qualalor.crosspromotion.view.WebViewActivity;
import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppActivityTest;
import org.cocos2dx.javascript.Logs;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.one";
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    /**
     * Counted down once by awaitEnd and never renewed, so only requests made before the first
     * awaitEnd are held.
     */
    private final CountDownLatch answer = new CountDownLatch(1);
    private int status = 200;
    private CountDownLatch end;
    private AppActivity game;

    @Before
    public void serve() throws Exception {
        // Without this join, a request still held from the previous test could post its end event
        // into this test's fresh listeners.
        for (Thread request : Thread.getAllStackTraces().keySet()) {
            if (request.getName().equals("NetWorkHelper")) request.join(); // another test's request ends first
        }
        AppActivityTest.resetCrossPromotion();
        // A real image file served as one.png, so the cached copy decodes to a drawable that is
        // not the placeholder.
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/point_selected.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            // Every path except /one.png gets the list: app one with an image on this server, app
            // two a web app with an empty image, so exactly one image download is expected.
            byte[] body = exchange.getRequestURI().getPath().equals("/one.png") ? image : ("{\"red_point_ver\":2,\"cp_button_visible\":1,\"cp_button_count_limit\":3,\"apps\":["
                    + "{\"package\":\"com.example.one\",\"platform\":\"android\",\"url\":\"" + STORE + "\",\"image\":\"" + base + "/one.png\"},"
                    + "{\"package\":\"com.example.two\",\"platform\":\"web\",\"url\":\"https://two.example.com\",\"image\":\"\"}]}").getBytes("UTF-8");
            try {
                // Holds the first answer so a test can look at the in-flight state; after 5
                // seconds it answers anyway.
                answer.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The JSON body is sent even with status 500, so the failure comes from the status
            // alone.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        CrossPromotionConfig.server = 0;
        CrossPromotionConfig.setPosition("");
        EventCenter.getInstance().listeners.clear();
        CrossPromotionConfig.formalUrl = base + "/formal";
        CrossPromotionConfig.testUrl = base + "/test";
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    /** Starts the game, whose start requests the app list; the server answers once awaitEnd is called. */
    private void startGame() {
        // listen comes first because the request starts inside onCreate, and its end must find
        // this listener already registered.
        listen();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** The next request's end, told after the listeners already there. */
    private void listen() {
        // Each call gets its own latch, captured by its listener, so older listeners keep counting
        // down their own latches, not the new one.
        CountDownLatch next = end = new CountDownLatch(1);
        ArrayList listeners = (ArrayList) EventCenter.getInstance().listeners.computeIfAbsent("HTTP_GET_APPINFO_END", k -> new ArrayList());
        // Appended last, and post runs listeners in order, so when this latch drops, the screen's
        // own listener has already run.
        listeners.add((EventListener) event -> next.countDown());
    }

    private void awaitEnd() throws InterruptedException {
        answer.countDown();
        assertTrue(end.await(5, TimeUnit.SECONDS));
        // The screen hands its UI work to the main looper; idling runs it before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The promotion screen, created but not yet drawn, so its open animation has not run. */
    private ActivityController<CrossPromotionActivity> screen(String isExit) {
        CrossPromotion.getInstance().show(game, "home", isExit);
        return Robolectric.buildActivity(CrossPromotionActivity.class, shadowOf(game).getNextStartedActivity()).create();
    }

    /** The promotion screen once shown: drawing it runs its open animation to its end. */
    private CrossPromotionActivity show(String isExit) {
        return screen(isExit).start().resume().visible().get();
    }

    @Test
    public void requestsTheAppListOnceAtATimeFromTheChosenServer() throws Exception {
        CrossPromotion promotion = CrossPromotion.getInstance();
        // After the reset, the three settings add up to 0 and the list is empty, not null.
        assertEquals(0, promotion.getRedPointVer() + promotion.getCPButtonVisible() + promotion.getCPButtonCountLimit());
        assertTrue(promotion.getAppInfoList().isEmpty());
        startGame();
        // Null while the request is held, not the empty list seen before.
        assertNull(promotion.getAppInfoList());
        assertEquals(1, Logs.of("NetWorkHelper").size());
        awaitEnd();
        // The list request is a POST; the GET for one.png follows because app one has an image and
        // app two does not.
        assertEquals(Arrays.asList("POST /formal?position=", "GET /one.png"), requests);
        assertEquals(Arrays.asList("com.example.one", "com.example.two"), Arrays.asList(packages(promotion)));
        assertEquals(2, promotion.getRedPointVer());
        assertEquals(1, promotion.getCPButtonVisible());
        assertEquals(3, promotion.getCPButtonCountLimit());

        listen();
        promotion.useTestServer();
        promotion.start(game);
        awaitEnd();
        assertEquals("POST /test?position=", requests.get(2));
    }

    private static String[] packages(CrossPromotion promotion) {
        ArrayList list = promotion.getAppInfoList();
        String[] names = new String[list.size()];
        for (int k = 0; k < names.length; k++) names[k] = ((AppInfo) list.get(k)).packageName;
        return names;
    }

    @Test
    public void showOpensOnePageAndDotPerAppAndBackClosesOnlyAfterTheOpenAnimation() throws Exception {
        startGame();
        awaitEnd();
        ActivityController<CrossPromotionActivity> controller = screen("false");
        CrossPromotionActivity screen = controller.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed before the open animation ends, yet the screen stays open, as the
        // isFinishing check after drawing shows.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        controller.start().resume().visible();
        assertFalse(screen.isFinishing());
        ViewPager pager = screen.findViewById(R.id.view_pager);
        ViewGroup dots = screen.findViewById(R.id.point_container);
        // One page per app: page 0 shows the downloaded image and page 1 keeps the placeholder;
        // both open counts are 0, so sorting keeps the server's order.
        assertEquals(2, pager.getChildCount());
        assertNotEquals(R.drawable.app_placeholder, shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.app_placeholder, shadowOf(((ImageView) pager.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(2, dots.getChildCount());
        assertSame(dots.getChildAt(0), CrossPromotionActivity.getImageView(screen));
        pager.setCurrentItem(1);
        assertSame(dots.getChildAt(1), CrossPromotionActivity.getImageView(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.exit_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_close).getVisibility());

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The close animation runs on the main looper; idling lets CloseAnimationListener hide
        // anim_view and finish the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.anim_view).getVisibility());

        // A destroyed screen must leave the event list, or later end events would reach an
        // activity that is gone.
        controller = screen("false").destroy(); // by a rotation, say
        assertFalse(((ArrayList) EventCenter.getInstance().listeners.get("HTTP_GET_APPINFO_END")).contains(controller.get()));
    }

    @Test
    public void theExitLayoutQuitsTheGameOrClosesTheScreen() throws Exception {
        startGame();
        awaitEnd();
        CrossPromotionActivity screen = show("true");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.exit_container).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_close).getVisibility());
        // Cancel needs the looper idled before the screen finishes, and the game keeps running.
        screen.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertFalse(game.isFinishing());

        screen = show("true");
        // Quit finishes the screen without idling and ends the game through onExitGame.
        screen.findViewById(R.id.btn_quit).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void aFailedRequestHidesTheProgressViewAndAnEmptyListAsksAgain() throws Exception {
        status = 500;
        startGame();
        CrossPromotionActivity screen = show("false");
        // No list has arrived, so the screen shows its progress view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        // A second latch listener, registered after the screen's, so awaitEnd returns only once
        // the screen has seen the failure.
        listen();
        awaitEnd();
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        listen();
        // After the failure a second request is already out, and the list reads null while it is
        // in flight.
        assertNull(CrossPromotion.getInstance().getAppInfoList());
        awaitEnd();
        // The second request carries the position "home" passed to show; the first, sent before
        // show, had the empty one.
        assertEquals(Arrays.asList("POST /formal?position=", "POST /formal?position=home"), requests);
    }

    @Test
    public void aPageOpensItsInstalledAppOrItsStoreOrWebPage() throws Exception {
        startGame();
        awaitEnd();
        CrossPromotionActivity screen = show("false");
        ViewPager pager = screen.findViewById(R.id.view_pager);
        pager.getChildAt(0).performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link gains an encoded referrer naming the source and this package as the
        // campaign.
        assertEquals(STORE + "&referrer=utm_source%3DcrossPromotion%26utm_campaign%3Dcom.qualalor.crosspromotion", store.getDataString());

        pager.getChildAt(1).performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        WebView page = (WebView) ((ViewGroup) Robolectric.buildActivity(WebViewActivity.class, web).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://two.example.com", shadowOf(page).getLastLoadedUrl());

        AppInfo other = new AppInfo();
        other.packageName = "com.example.three";
        other.url = "https://three.example.com";
        other.platform = "ios";
        // A platform that is neither android nor web starts nothing.
        CrossPromotion.getInstance().downloadApp(other);
        assertNull(shadowOf(game).getNextStartedActivity());

        // Registering a launcher activity makes getLaunchIntentForPackage non-null, so the same
        // page now opens the app.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.one");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = "com.example.one";
        main.activityInfo.name = "com.example.one.Main";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(launcher, main);
        pager.getChildAt(0).performClick();
        assertEquals("com.example.one", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());

        listen();
        // A fresh request reads the saved open counts back into new AppInfo objects.
        CrossPromotion.getInstance().start(game);
        awaitEnd();
        CrossPromotion.getInstance().show(game, "home", "false");
        // show sorts by open count: app one has 1 and app two 0, so the comparator gives 1 and app
        // two comes first.
        assertEquals(Arrays.asList("com.example.two", "com.example.one"), Arrays.asList(packages(CrossPromotion.getInstance())));
        // Only one of app one's two clicks was counted, and the count survived the new list.
        assertEquals(1, ((AppInfo) CrossPromotion.getInstance().getAppInfoList().get(1)).openCount);
    }
}

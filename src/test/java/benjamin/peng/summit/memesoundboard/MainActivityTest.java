/*
 * Robolectric tests that build and set up MainActivity afresh for each test and check its start
 * screen, sound views, touch playback, per-sound volumes, the Share and Stop menu items, and
 * shutdown. The SoundPool and, in two tests, the AssetManager are replaced by the recording
 * shadows below, so tests read pause, release, playback and stream-closing state straight from
 * them. Sound loads are started on a thread other than the test's, so complete polls the pool
 * until each named load has begun and then reports it done, which is what makes sound views
 * appear. Tests that sleep or count down a latch give that thread time to act before asserting.
 */
package benjamin.peng.summit.memesoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.RecordingSoundPool.class)
public class MainActivityTest {

    /** Records the pause and release that ShadowSoundPool does not. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Set only by the overrides below; each test builds a new activity and so a new pool, so
         * both start false.
         */
        boolean paused;
        boolean released;

        @Implementation
        protected void autoPause() {
            // Only records the call; the Stop test reads it.
            paused = true;
        }

        @Implementation
        protected void release() {
            // Only records the call, so the Stop test can tell that release comes on destroy and
            // not on Stop.
            released = true;
        }
    }

    /** Serves, once let through, a sound list whose second line has no comma, and records its closing. */
    @Implements(AssetManager.class)
    public static class LineWithoutComma extends ShadowArscAssetManager14 {
        /**
         * Count of one: every open blocks until a test counts down once, after which all opens
         * pass straight through.
         */
        final CountDownLatch letThrough = new CountDownLatch(1);
        /**
         * Written by whichever thread closes the stream, which need not be the test thread, hence
         * volatile.
         */
        volatile boolean closed;

        @Implementation
        protected InputStream open(String fileName) throws InterruptedException {
            // setup() in the field initializer returns while this still waits, so the list must be
            // opened off the main thread; otherwise every test using this shadow would hang.
            letThrough.await();
            // Three lines: a valid first entry, a second with no comma, and a valid third that the
            // tests expect never to be reached; the requested file name is ignored.
            return new ByteArrayInputStream("Dankstorm,dankstorm\nno comma\nFlute,flute\n".getBytes()) {
                @Override
                public void close() {
                    closed = true;
                }
            };
        }
    }

    /** In the order of the lines of sound_data. */
    private static final int[] SOUNDS = {R.raw.dankstorm, R.raw.somemilk, R.raw.flute, R.raw.mom_get_the_camera,
            R.raw.yeahboi, R.raw.crippling, R.raw.computer, R.raw.sike, R.raw.fine, R.raw.expose_him, R.raw.longwae,
            R.raw.wrong, R.raw.cheesecake, R.raw.noice, R.raw.familiarfaces};

    /**
     * Field initializers run once per test, so every test gets a newly created, started and
     * resumed activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    /**
     * Reads the sound manager's private soundPool by reflection; the cast holds because the
     * class-level Config puts RecordingSoundPool in place of the default shadow.
     */
    private final RecordingSoundPool pool =
            Shadow.extract(ReflectionHelpers.getField(activity.getSoundManager(), "soundPool"));

    /** Completes each sound's load once the loader thread has started it. */
    private void complete(int... sounds) throws InterruptedException {
        for (int sound : sounds) {
            for (int tries = 0; ; tries++) {
                try {
                    // Throws IllegalArgumentException while the pool has not yet been asked to
                    // load this sound.
                    pool.notifyResourceLoaded(sound, true);
                    break;
                } catch (IllegalArgumentException notStarted) {
                    // At 10 ms per try, gives up after about 5 seconds and rethrows.
                    if (tries == 500) throw notStarted;
                    Thread.sleep(10);
                }
            }
        }
    }

    private View soundView(int column, int row) {
        // Each column is a LinearLayout; getChildAt returns null past its last row.
        return ((LinearLayout) activity.findViewById(column)).getChildAt(row);
    }

    private TextView label(View soundView) {
        return soundView.findViewById(R.id.sound_text_view);
    }

    private int count(int column) {
        return ((LinearLayout) activity.findViewById(column)).getChildCount();
    }

    @Test
    public void startShowsColumnsAdAndMenu() {
        // No load has completed yet, so all three columns are empty.
        assertEquals(0, count(R.id.column1) + count(R.id.column2) + count(R.id.column3));
        assertTrue(activity.findViewById(R.id.ad_view).isShown());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Share", menu.findItem(R.id.share_action_bar_button).getTitle());
        assertEquals("Stop", menu.findItem(R.id.stop_action_bar_button).getTitle());
    }

    @Test
    public void loadedSoundsAppearAcrossThreeColumnsAndFadeIn() throws InterruptedException {
        complete(SOUNDS[0]);
        View first = soundView(R.id.column1, 0);
        assertEquals("Dankstorm", label(first).getText().toString());
        // A new view starts transparent; 100 ms of main-looper time completes its fade to fully
        // opaque.
        assertEquals(0f, first.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1f, first.getAlpha(), 0f);
        // The second listed sound belongs in column2, which stays empty until another load
        // completes.
        assertEquals(0, count(R.id.column2));
        complete(Arrays.copyOfRange(SOUNDS, 1, SOUNDS.length));
        // Fifteen sounds fill the columns in turn, sound i at column i%3, row i/3: Yeahboi, index
        // 4, lands in column2, row 1.
        assertEquals(5, count(R.id.column1));
        assertEquals(5, count(R.id.column2));
        assertEquals(5, count(R.id.column3));
        assertEquals("Yeahboi", label(soundView(R.id.column2, 1)).getText().toString());
    }

    @Test
    public void labelShowsTheNameInTheFont() throws InterruptedException {
        complete(SOUNDS);
        TextView longName = label(soundView(R.id.column1, 1));
        assertEquals("Mom get the camera", longName.getText().toString());
        // The 18-character name gets the smaller size, 14.
        assertEquals(14f, longName.getTextSize(), 0f);
        assertEquals("ClearSans.ttf", shadowOf(longName.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void labelSizeRule() {
        // Length alone does not set the size: 15 characters gives 16 and 16 gives 14, yet the
        // 10-character Disgustang also gives 14.
        assertEquals(16f, label(new SoundView(activity, "fifteen letters", R.raw.fine)).getTextSize(), 0f);
        assertEquals(14f, label(new SoundView(activity, "sixteen letters!", R.raw.fine)).getTextSize(), 0f);
        assertEquals(14f, label(new SoundView(activity, "Disgustang", R.raw.fine)).getTextSize(), 0f);
    }

    @Test
    public void touchingAButtonPlaysItsSoundWhilePressed() throws InterruptedException {
        complete(R.raw.somemilk);
        ImageButton button = soundView(R.id.column1, 0).findViewById(R.id.sound_image_button);
        // Only somemilk has loaded, yet the first view's button plays dankstorm, so this press
        // must record no playback.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(pool.getResourcePlaybacks(R.raw.dankstorm).isEmpty());
        complete(R.raw.dankstorm);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(R.drawable.button_pressed, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Sound id 1, left volume .21, right .12, priority 1, no loop, rate 1.
        assertEquals(new ShadowSoundPool.Playback(1, .21f, .12f, 1, 0, 1f),
                pool.getResourcePlaybacks(R.raw.dankstorm).get(0));
        // Releasing the touch restores the normal drawable.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(R.drawable.button, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void volumeBranches() throws InterruptedException {
        complete(SOUNDS);
        int[] sounds = {R.raw.mom_get_the_camera, R.raw.yeahboi, R.raw.computer, R.raw.longwae, R.raw.noice};
        // Left and right volume expected for each sound above, index for index; each is played
        // once, so get(0) is its only playback.
        float[][] volumes = {{.17f, .1f}, {.16f, .25f}, {.35f, .25f}, {.45f, .3f}, {.62f, .21f}};
        for (int i = 0; i < sounds.length; i++) {
            activity.getSoundManager().playSound(sounds[i]);
            ShadowSoundPool.Playback played = pool.getResourcePlaybacks(sounds[i]).get(0);
            assertEquals(volumes[i][0], played.leftVolume, 0f);
            assertEquals(volumes[i][1], played.rightVolume, 0f);
        }
    }

    @Test
    public void shareStartsAChooserAroundThePlainTextLink() {
        shadowOf(activity).clickMenuItem(R.id.share_action_bar_button);
        // The share item starts a chooser wrapping the send intent, not the send intent itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the link's ending is checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.example.memesoundboard"));
    }

    @Test
    @Config(shadows = LineWithoutComma.class)
    public void stopPausesAllSoundsAndClosingReleasesThePool() throws InterruptedException {
        // Stop must pause without releasing; release waits for destroy.
        shadowOf(activity).clickMenuItem(R.id.stop_action_bar_button);
        assertTrue(pool.paused);
        assertFalse(pool.released);
        controller.pause().stop().destroy();
        assertTrue(pool.released);
        ((LineWithoutComma) Shadow.extract(activity.getAssets())).letThrough.countDown();
        Thread.sleep(300);
        assertThrows(IllegalArgumentException.class, () -> pool.notifyResourceLoaded(R.raw.dankstorm, true));
    }

    @Test
    @Config(shadows = LineWithoutComma.class)
    public void aLineWithoutACommaEndsTheList() throws InterruptedException {
        LineWithoutComma soundList = Shadow.extract(activity.getAssets());
        soundList.letThrough.countDown();
        // The first line still loads and shows normally.
        complete(R.raw.dankstorm);
        Thread.sleep(300);
        // Reading stops at the comma-less line, so flute, on the third line, is never loaded, only
        // one view exists, and the stream has been closed.
        assertThrows(IllegalArgumentException.class, () -> pool.notifyResourceLoaded(R.raw.flute, true));
        assertEquals(1, count(R.id.column1));
        assertTrue(soundList.closed);
    }
}

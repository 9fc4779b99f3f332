/*
 * Tests the Utils singleton's Android helpers on Robolectric shadows of the package manager,
 * started activities, clipboard and toasts. Each test launches AppActivity through Launch.start,
 * whose onCreate binds Utils to it; install() registers the GAME package, optionally with a
 * launcher activity.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static final String GAME = "com.example.othergame";

    private AppActivity activity;
    private Utils utils;

    @Before
    public void launch() throws Exception {
        activity = Launch.start();
        utils = Utils.getInstance(activity);
    }

    /**
     * Registers GAME as installed; only when launchable does it get an activity matching
     * ACTION_MAIN with CATEGORY_LAUNCHER, so that a launch intent for the package can resolve.
     */
    private void install(boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(GAME, GAME + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addActivityIfNotPresent(main);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void awakeAppLaunchesTheAppOrElseOpensItsStorePage() {
        utils.awakeApp(GAME);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + GAME, store.getDataString());

        install(true);
        utils.awakeApp(GAME);
        // Once launchable, only the app's own activity is started and no store page follows.
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void awakeAppWithNoStoreToOpenDoesNotCrash() {
        // Makes startActivity throw when no activity resolves the intent; awakeApp must absorb
        // that and start nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        utils.awakeApp(GAME);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void utilsWorksOnTheActivityOfTheLatestLaunch() throws Exception {
        activity.finish();
        AppActivity next = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Utils.mInstance is not reset before this second launch, yet getInstance must now hold
        // the newest activity.
        assertSame(next, Launch.field(Utils.class, "activity").get(Utils.getInstance(next)));
    }

    @Test
    public void copyToPasteboardPutsTheTextOnTheClipboard() {
        utils.copyToPasteboard("ABC-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is read back from the first item of the primary clip.
        assertEquals("ABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void showToastShowsAShortToast() {
        utils.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void isAppInstalledTellsInstalledFromMissing() {
        assertFalse(utils.isAppInstalled(GAME));
        install(false);
        // A package counts as installed even without a launcher activity.
        assertTrue(utils.isAppInstalled(GAME));
    }
}

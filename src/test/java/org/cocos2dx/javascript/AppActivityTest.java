/*
 * Launches AppActivity as a fresh process would, then checks that onCreate connects billing and
 * binds Utils, and that runJSCode hands the engine scripts whose event and data survive quoting.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import pay.util.GooglePlayUtil;
import utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchConnectsBillingAndSetsUpUtils() throws Exception {
        AppActivity activity = Launch.start();

        assertEquals("com.valtavik.bjmg", activity.getPackageName());

        assertTrue(GooglePlayUtil.getInstance().isServiceConnected());
        // Reads the private static mInstance and then its activity field by reflection;
        // getInstance(this) in onCreate must have bound this very activity.
        assertSame(activity, Launch.field(Utils.class, "activity").get(Launch.field(Utils.class, "mInstance").get(null)));
    }

    @Test
    public void runJSCodeHandsTheScriptEventAndDataIntact() throws Exception {
        Launch.start();
        // The data holds a backslash, escaped quotes and a trailing newline, each of which would
        // break an unquoted script literal; events() parses them back, so equality shows the
        // quoting round-trips.
        String data = "{\"orderId\":\"a\\\\b \\\"c\\\"\"}\n";

        AppActivity.runJSCode("GP_PAY_SUCCESS", data);
        AppActivity.runJSCode("GP_PAY_FAIL", null);

        assertEquals(Arrays.asList("GP_PAY_SUCCESS " + data, "GP_PAY_FAIL null"), Launch.events());
        // events() prints null data and the string "null" alike, so the raw second script is
        // checked to end in a bare null.
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(1).msg.endsWith(", null);"));
    }
}

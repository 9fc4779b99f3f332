/*
 * Test helper shared by the test classes: start() clears the static state of GooglePlayUtil and
 * Utils and then drives AppActivity through its launch, events() parses the scripts logged under
 * the bridge's tag, and field() opens private fields for reflection.
 */
package org.cocos2dx.javascript;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pay.util.GooglePlayUtil;
import utils.Utils;

/** Launches AppActivity as Android does, on the app's statics as a fresh process has them. */
public final class Launch {
    public static AppActivity start() throws Exception {
        // Statics outlive a test, so without this reset a launch would reuse the previous test's
        // billing client, connection flag and Utils instance.
        field(GooglePlayUtil.class, "mBillingClient").set(null, null);
        field(GooglePlayUtil.class, "mIsServiceConnected").set(null, false);
        field(Utils.class, "mInstance").set(null, null);
        // One test switches auto-consume off, so it is switched back on before every launch.
        GooglePlayUtil.getInstance().setIsAutoConsumeAsync(true);
        // setup() runs create, start and resume, so AppActivity.onCreate sets up billing and Utils
        // here.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Each script the engine was handed, decoded to "event data". */
    public static List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            String prefix = "cc.eventManager.dispatchCustomEvent(";
            // Any other message under the tag fails the test, naming that message.
            if (!item.msg.startsWith(prefix) || !item.msg.endsWith(");")) throw new AssertionError(item.msg);
            // Wraps the two call arguments in brackets so they parse as a JSON array:
            // "GP_PAY_FAIL", null becomes ["GP_PAY_FAIL",null], and JSONObject.NULL then prints as
            // null.
            JSONArray call = new JSONArray("[" + item.msg.substring(prefix.length(), item.msg.length() - 2) + "]");
            events.add(call.getString(0) + " " + call.get(1));
        }
        return events;
    }

    public static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

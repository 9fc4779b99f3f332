/*
 * Game activity that, when created, binds the Utils singleton to itself and configures the Google
 * Play billing helper with its three listeners before build(). runJSCode turns native events into
 * cc.eventManager custom events that run on the engine's GL thread.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import pay.util.GooglePlayUtil;
import utils.Utils;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.getInstance(this);
        GooglePlayUtil.getInstance().init(this)
                .setOnStartSetupFinishedListener(new MyOnStartSetupFinishedListener())
                .setOnQueryFinishedListener(new MyOnQueryFinishedListener())
                .setOnPurchaseFinishedListener(new MyOnPurchaseFinishedListener())
                .build();
    }

    // Hands the game's script the event with its data, both as quoted string literals.
    public static void runJSCode(String event, String data) {
        // JSONObject.quote escapes quotes, backslashes and newlines, so any data stays one string
        // literal; null data becomes a bare null, e.g. GP_PAY_FAIL with no data gives
        // dispatchCustomEvent("GP_PAY_FAIL", null);.
        final String script = "cc.eventManager.dispatchCustomEvent(" + JSONObject.quote(event) + ", "
                + (data == null ? "null" : JSONObject.quote(data)) + ");";
        ((Cocos2dxActivity) getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}

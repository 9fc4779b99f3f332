/*
 * Receives billing connection setup outcomes from GooglePlayUtil and ignores all of them.
 */
package org.cocos2dx.javascript;

import pay.util.GooglePlayUtil;

class MyOnStartSetupFinishedListener implements GooglePlayUtil.OnStartSetupFinishedListener {
    public void onSetupError() {
    }

    public void onSetupFail(int responseCode) {
    }

    public void onSetupSuccess() {
    }
}

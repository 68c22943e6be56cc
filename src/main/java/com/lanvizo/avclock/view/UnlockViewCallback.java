/*
 * Receives an UnlockView's outcome: a correct unlock or a wrong answer.
 */
package com.lanvizo.avclock.view;

interface UnlockViewCallback {
    void onUnlock(UnlockView view);

    void onWrong();
}

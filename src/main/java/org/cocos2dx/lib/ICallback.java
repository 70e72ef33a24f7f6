/*
 * Callback interface whose single method signals that some work has finished.
 */
package org.cocos2dx.lib;

public interface ICallback {
    void onFinish();
}

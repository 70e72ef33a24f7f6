// Stand-in for Unity's player (the host engine is not rebuilt): the game's current activity and the
// messages sent to its GameObjects, printed and kept for a caller to read.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    /**
     * Unity itself calls the named method on the named GameObject; nothing is delivered here.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
        synchronized (messages) {
            messages.add(new String[] {gameObject, method, message});
        }
    }
}

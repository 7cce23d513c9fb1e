// Stand-in for the Unity engine's UnityPlayer (the host program that loads this plug-in, not
// available here): it holds the game's activity and prints what Java sends to the C# side.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The activity that hosts the game; the bridges read it by reflection. */
    public static Activity currentActivity;

    /** Delivers a message to a method of a game object in the C# scripts; here it is printed. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Prints at once on the caller's thread, unlike Unity, which queues the message for the
        // game's thread.
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}

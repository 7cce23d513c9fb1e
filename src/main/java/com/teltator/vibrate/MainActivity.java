/*
 * Vibrates the device for a given number of milliseconds, using the Unity player's current
 * activity, which is looked up by reflection once and then cached.
 */
package com.teltator.vibrate;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

public class MainActivity {
	Activity _unityActivity;
	public void Vibrate(long milliseconds)
	{
		Vibrator vibrator = (Vibrator)getActivity().getSystemService(Service.VIBRATOR_SERVICE);

		vibrator.vibrate(milliseconds);
	}

	Activity getActivity() {
		if (_unityActivity == null) {
			try {
				Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
				// The field is static, so the argument to get is ignored; a caught failure leaves
				// null, making Vibrate throw.
				_unityActivity = (Activity) (unityPlayer.getDeclaredField("currentActivity").get(unityPlayer));
			} catch (ClassNotFoundException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (NoSuchFieldException ignored) {

			}
		}
		return _unityActivity;
	}
}

/*
 * Gives a short 20 ms vibration on request; any failure while getting the vibrator service or
 * vibrating is printed and otherwise ignored.
 */
package ru.rennevia.moduleconfigurator;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {

	private Vibrator vibrator;
	
	public void Vibrate()
	{
		try {
			// vibrator stays null if the constructor's lookup failed, and then Vibrate does
			// nothing.
			if (vibrator != null)
				vibrator.vibrate(20);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public VibrationHelper(Context context) {
		try {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

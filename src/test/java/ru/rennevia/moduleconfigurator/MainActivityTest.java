/*
 * Builds MainActivity through Robolectric and checks the start screen: its navigation buttons, the
 * Bluetooth LED that mirrors the adapter state, the keep-screen-on window flag, the vibrating tap
 * that opens the system Bluetooth settings, and the About screen reached through the intent the
 * main screen starts. setUp installs the Mc03Adapter before every test, so each activity is built
 * against it, and a test that changes Bluetooth state does so before building its activity.
 */
package ru.rennevia.moduleconfigurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import mc03.Mc03Adapter;

/**
 * The start: Android launches MainActivity; here Robolectric does, from the merged manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// Installed before any activity is built, since the LED reads the adapter state while
		// setup() runs.
		Mc03Adapter.install("SPI", 0x10);
	}

	@Test
	public void mainScreenShowsButtonsAndBluetoothState() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.main_about));
		assertNotNull(activity.findViewById(R.id.main_autoSelectModel));
		assertNotNull(activity.findViewById(R.id.main_bluetoothSettings));
		assertNotNull(activity.findViewById(R.id.main_modelList));
		// The LED is a status display only: checked means Bluetooth is on, and it is not
		// clickable, so a tap cannot change the state it reports.
		ToggleButton led = activity.findViewById(R.id.main_btLed);
		assertTrue(led.isChecked());
		assertFalse(led.isClickable());
		// FLAG_KEEP_SCREEN_ON is one bit among the window flags, so it is masked out rather than
		// compared against the whole value.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		activity.findViewById(R.id.main_bluetoothSettings).performClick();
		// The settings button starts the system Bluetooth settings and also vibrates; the shadow
		// Vibrator keeps the duration of the last call, 20 ms here.
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, settings.getAction());
		assertEquals(20, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void bluetoothOffAndMissingShowInTheLed() {
		// Bluetooth present but switched off: the LED must show unchecked.
		Mc03Adapter.setBluetoothEnabled(false);
		ToggleButton led = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.main_btLed);
		assertFalse(led.isChecked());

		// No Bluetooth hardware at all is reported with a toast; the flag lives in Robolectric's
		// shadow, so finally puts it back before later tests run.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_does_not_support_bt), ShadowToast.getTextOfLatestToast());
		} finally {
			ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		}
	}

	@Test
	public void aboutShowsVersion() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.main_about).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// AboutActivity is built from the very intent MainActivity started, so anything it reads
		// from that intent comes from the main screen.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		String text = ((TextView) about.findViewById(R.id.about_versoin)).getText().toString();
		// The shown text doubles as the assertion message, so a failure prints what the screen
		// actually says; both version pieces must appear somewhere in it.
		assertTrue(text, text.contains("1.6.4") && text.contains("31"));
	}
}

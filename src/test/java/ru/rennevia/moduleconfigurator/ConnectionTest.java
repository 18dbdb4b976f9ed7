/*
 * Robolectric tests of finding a module and talking to it: auto search from the main screen,
 * connecting from the configuration screen, periodic rereads and debug display. Each test sets up
 * Mc03Adapter through install, setValue and its Bluetooth and answer switches. It then polls the
 * UI with Screens helpers until the expected state appears.
 */
package ru.rennevia.moduleconfigurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import mc03.Mc03Adapter;

/**
 * Auto search, connecting and reading, through the MC03 stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	@Before
	public void setUp() {
		// Auto search with this default setup is expected to resolve to the mk10 profile.
		Mc03Adapter.install("I2C1", 0x10); // MK10
	}

	private static MainActivity autoSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_autoSelectModel).performClick();
		return main;
	}

	private static void waitForSearch() {
		// The search is over once its progress dialog closes, whatever the outcome.
		Screens.waitUntil("the search", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static int connectIcon(ModuleConfigurationActivity activity) {
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_connect);
		// The connection state is read from the drawable that the connect menu icon was created
		// from.
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	@Test
	public void autoSearchOpensTheAnsweringModuleAndConnects() {
		MainActivity main = autoSearch();
		waitForSearch();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(R.raw.mk10, intent.getIntExtra("module_profile_id", 0));
		// The extra makes the screen connect right after loading, so the test only opens it and
		// waits for a value.
		assertTrue(intent.hasExtra("connect_after_load"));

		// Set before the screen opens, so the first read of Sensitivity already finds 7.
		Mc03Adapter.setValue(0x10, 1, 7);
		ModuleConfigurationActivity activity = Screens.open(intent);
		Screens.selectGroup(activity, "Settings");
		Screens.waitForValue(activity, "Sensitivity", "7");
		assertEquals("I2C1", Mc03Adapter.mode());
	}

	@Test
	public void autoSearchFailuresEachTellTheUser() {
		// Three failure cases run one after another in this test, each with its own search and its
		// own toast.
		Mc03Adapter.setBluetoothEnabled(false);
		autoSearch();
		waitForSearch();
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.bluetooth_is_disabled)));

		Mc03Adapter.setBluetoothEnabled(true);
		Mc03Adapter.setAdapterAnswers(false);
		autoSearch();
		waitForSearch();
		Screens.assertToast(R.string.AutoSearch_ErrorConnection);

		Mc03Adapter.install(null, 0);
		autoSearch();
		waitForSearch();
		Screens.assertToast(R.string.ErrorSearchResult);
	}

	@Test
	public void cancellingTheSearchTellsTheUser() {
		autoSearch();
		ShadowDialog.getLatestDialog().cancel();
		// Idling the main looper runs the cancel handling that posts the toast.
		shadowOf(Looper.getMainLooper()).idle();
		Screens.assertToast(R.string.task_was_canceled);
	}

	@Test
	public void connectReadsTheGroupAndDisconnects() {
		Mc03Adapter.install("SPI", 0x32);
		Mc03Adapter.setValue(0x02, 2, 1250); // supply voltage, Coeff_B 0.01
		Mc03Adapter.setValue(0x04, 1, 130); // temperature, -40 + 0.5 * raw
		ModuleConfigurationActivity activity = Screens.openFromList("MK32");
		Screens.selectGroup(activity, "Status");
		Screens.tapConnect(activity);
		Screens.waitUntil("the connected icon", () -> connectIcon(activity) == R.drawable.connect_on_normal_bt);
		// Raw 130 gives -40 + 0.5 × 130 = 25.0 °C, and 1250 × 0.01 gives 12.5 V.
		Screens.waitForValue(activity, "Temperature", "25.0 °C");
		Screens.waitForValue(activity, "Supply voltage", "12.5 V");

		Mc03Adapter.setValue(0x04, 1, 140); // the Refresh group is reread by the timer
		// Raw 140 gives -40 + 70 = 30.0 °C, and it appears without another tap.
		Screens.waitForValue(activity, "Temperature", "30.0 °C");

		// Tapping the item while connected disconnects at once, so the state and icon are checked
		// without waiting.
		shadowOf(activity).clickMenuItem(R.id.menu_connect);
		assertFalse(activity.IsConnected());
		assertEquals(R.drawable.connect_off_normal_bt, connectIcon(activity));
	}

	@Test
	public void aModuleThatDoesNotAnswerFailsTheConnection() {
		// The module sits at 0x33 rather than the 0x32 used for MK32 elsewhere, so the
		// connection's init is expected to fail.
		Mc03Adapter.install("SPI", 0x33);
		ModuleConfigurationActivity activity = Screens.openFromList("MK32");
		Screens.tapConnect(activity);
		Screens.waitUntil("the failure", () -> !activity.IsConnected());
		// The disconnect can show before the toast is posted, so the toast is awaited separately.
		Screens.waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
		Screens.assertToast(R.string.Configuration_InitInterfaceFailed);
	}

	@Test
	public void debugModeShowsRawValuesAndAddresses() throws Exception {
		// Creating debug.info in external storage puts the screen into debug mode for this test.
		File debug = new File(Environment.getExternalStorageDirectory(), "debug.info");
		debug.getParentFile().mkdirs();
		assertTrue(debug.createNewFile());
		Mc03Adapter.install("SPI", 0x32);
		Mc03Adapter.setValue(0x04, 1, 130);
		ModuleConfigurationActivity activity = Screens.openFromList("MK32");
		Screens.selectGroup(activity, "Status");
		Screens.tapConnect(activity);
		Screens.waitForValue(activity, "Temperature", "25.0"); // without its unit
		View row = Screens.parameterRow(activity, "Temperature");
		TextView address = row.findViewById(R.id.parameter_item_parameter_adress);
		assertEquals(View.VISIBLE, address.getVisibility());
		// The address column shows register 0x04 in decimal, and the state column shows the name
		// of the last read's status.
		assertEquals("4", address.getText().toString());
		TextView state = row.findViewById(R.id.simple_cell_view_state);
		assertEquals(View.VISIBLE, state.getVisibility());
		assertEquals("ReadSuccess", state.getText().toString());
	}
}

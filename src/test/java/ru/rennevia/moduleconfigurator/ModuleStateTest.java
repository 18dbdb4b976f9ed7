/*
 * Runs the configuration screen against the Mc03Adapter to check three kinds of module state: the
 * group commands in the options menu and when they may be sent, the lock item that shows and
 * toggles the alarm lock, and the firmware version that decides which groups, parameters and enum
 * entries appear. Registers are changed with Mc03Adapter.setValue, and Screens.waitUntil lets the
 * main looper and the app's threads run until polling brings the change into the views. Menu
 * helpers skip the first two items, the connect and lock entries, and the tree and parameter
 * helpers read titles through their adapters.
 */
package ru.rennevia.moduleconfigurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mc03.Mc03Adapter;
import ru.rennevia.moduleconfigurator.parameterVews.ParametersGroupsViewAdapter;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

/** Module commands, the alarm lock and firmware visibility. */
@RunWith(RobolectricTestRunner.class)
public class ModuleStateTest {

	@Before
	public void setUp() {
		// Each test starts from an MK32 reporting firmware v1.20; tests needing another version or
		// module overwrite these before opening a screen.
		Mc03Adapter.install("SPI", 0x32); // MK32
		Mc03Adapter.setValue(0x00, 2, 120); // firmware v1.20
	}

	private static Menu menu(ModuleConfigurationActivity activity) {
		// Read anew on every call rather than kept, so the helpers always see the current items
		// and their states.
		return shadowOf(activity).getOptionsMenu();
	}

	/** The module commands in the options menu (after the connect and lock items). */
	private static List<String> commands(ModuleConfigurationActivity activity) {
		List<String> titles = new ArrayList<>();
		// Titles are collected in menu order, which the asserts compare as whole lists.
		for (int i = 2; i < menu(activity).size(); i++)
			titles.add(menu(activity).getItem(i).getTitle().toString());
		return titles;
	}

	private static MenuItem command(ModuleConfigurationActivity activity, String title) {
		for (int i = 2; i < menu(activity).size(); i++)
			if (title.contentEquals(menu(activity).getItem(i).getTitle()))
				return menu(activity).getItem(i);
		// A missing command fails here with its title, instead of as a null item further on.
		throw new AssertionError("no command " + title);
	}

	/** Taps a command item of the options menu. */
	private static void tap(ModuleConfigurationActivity activity, String title) {
		// performIdentifierAction goes through the menu's own dispatch, which skips disabled
		// items; the reset check below relies on that.
		menu(activity).performIdentifierAction(command(activity, title).getItemId(), 0);
	}

	@Test
	public void theGroupsCommandsAreInTheMenuAndWriteTheirCode() {
		ModuleConfigurationActivity activity = Screens.openFromList("MK32");
		Screens.selectGroup(activity, "Device");
		assertEquals(Arrays.asList(), commands(activity)); // LockAlarm/UnlockAlarm are not Visible
		Screens.selectGroup(activity, "Alarm");
		assertEquals(Arrays.asList("Reset alarm memory", "Test siren"), commands(activity));
		Screens.selectGroup(activity, "Output 1"); // a sub-group shows its ancestors' commands
		assertEquals(Arrays.asList("Reset alarm memory", "Test siren"), commands(activity));
		assertFalse(command(activity, "Reset alarm memory").isEnabled()); // NeedAlarmLock, not connected
		// Test siren does not need the alarm lock, so it is enabled even before connecting.
		assertTrue(command(activity, "Test siren").isEnabled());

		Screens.tapConnect(activity);
		// Being connected is not enough: the wait also needs the reset item's icon to be the
		// unlocked-disabled drawable, which only follows from a read of the lock register.
		Screens.waitUntil("the unlocked state", () -> activity.IsConnected()
				&& shadowOf(command(activity, "Reset alarm memory").getIcon()).getCreatedFromResId() == R.drawable.lock_unlocked_disabled);
		assertFalse(command(activity, "Reset alarm memory").isEnabled());
		tap(activity, "Reset alarm memory"); // disabled: sends nothing
		tap(activity, "Test siren");
		// The siren test writes 1 to 0x0A; waiting for it also proves the earlier, disabled tap
		// reached no register.
		Screens.waitUntil("the siren test", () -> Mc03Adapter.getValue(0x0A, 1) == 1);
		assertEquals(0, Mc03Adapter.getValue(0x09, 1)); // requests go in order: the reset was not sent

		Mc03Adapter.setValue(0x08, 1, 1); // the module reports the alarm locked
		Screens.waitUntil("the reset enabled", () -> command(activity, "Reset alarm memory").isEnabled());
		tap(activity, "Reset alarm memory");
		// Once 0x08 reads 1 the poll enables the reset, and the command then writes its code 5 to
		// 0x09.
		Screens.waitUntil("the reset", () -> Mc03Adapter.getValue(0x09, 1) == 5);
	}

	private static String lockTitle(ModuleConfigurationActivity activity) {
		return menu(activity).findItem(R.id.menu_lock_alarm).getTitle().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void theLockItemShowsAndTogglesTheAlarmLock() {
		Mc03Adapter.setValue(0x08, 1, 1); // LogicOffUser: locked
		ModuleConfigurationActivity activity = Screens.openFromList("MK32");
		assertEquals(string(R.string.alarm_unknown), lockTitle(activity)); // not connected
		Screens.tapConnect(activity);
		// The title follows the polled register 0x08, and 1 there gives alarm_locked.
		Screens.waitUntil("locked", () -> string(R.string.alarm_locked).equals(lockTitle(activity)));
		MenuItem lock = menu(activity).findItem(R.id.menu_lock_alarm);
		// The icon is identified by the drawable resource it was inflated from.
		assertEquals(R.drawable.lock_locked_normal, shadowOf(lock.getIcon()).getCreatedFromResId());

		shadowOf(activity).clickMenuItem(R.id.menu_lock_alarm); // sends UnlockAlarm: 00 to 0x08
		Screens.waitUntil("unlocked", () -> string(R.string.alarm_unlocked).equals(lockTitle(activity)));
		assertEquals(0, Mc03Adapter.getValue(0x08, 1));
		shadowOf(activity).clickMenuItem(R.id.menu_lock_alarm); // sends LockAlarm: 01 to 0x08
		Screens.waitUntil("locked again", () -> string(R.string.alarm_locked).equals(lockTitle(activity)));
		assertEquals(1, Mc03Adapter.getValue(0x08, 1));
		Mc03Adapter.setValue(0x08, 1, 0); // unlocked at the module: the poll shows it
		Screens.waitUntil("unlocked by the module", () -> string(R.string.alarm_unlocked).equals(lockTitle(activity)));
		shadowOf(activity).clickMenuItem(R.id.menu_connect); // disconnect: the next screen gets the one socket

		// MK10 has no LogicOffUser nor lock commands: unavailable, which the editors take as locked.
		Mc03Adapter.install("I2C1", 0x10);
		// Sensitivity of this MK10 is read from 0x10, so 7 is what its cell must show.
		Mc03Adapter.setValue(0x10, 1, 7);
		ModuleConfigurationActivity mk10 = Screens.openFromList("MK10");
		Screens.selectGroup(mk10, "Settings");
		Screens.tapConnect(mk10);
		Screens.waitForValue(mk10, "Sensitivity", "7");
		assertTrue(Screens.editButton(mk10, "Sensitivity").isEnabled());
		// After connecting the lock title stays unknown, since this profile has no lock state to
		// poll.
		assertEquals(string(R.string.alarm_unknown), lockTitle(mk10));
	}

	private static List<String> tree(ModuleConfigurationActivity activity) {
		// Titles of the rows the tree adapter holds at this moment, so the list reflects groups
		// hidden by the firmware version.
		ParametersGroupsViewAdapter tree = Screens.treeAdapter(activity);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tree.getCount(); i++)
			titles.add(((XNodeInfo) tree.getItem(i)).Group().Group().Title());
		return titles;
	}

	/** The parameter titles of the selected group's list. */
	private static List<String> parameters(ModuleConfigurationActivity activity) {
		// The parameter list is found by searching the editor page for its ListView, then read
		// through the adapter so rows not yet laid out count too.
		ListView list = Screens.findListView(activity.findViewById(R.id.parameters_editor_editor_layout));
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((ParameterViewModel) list.getAdapter().getItem(i)).Title());
		return titles;
	}

	/** The entries the select dialog of Siren mode offers (the dialog is then cancelled). */
	private static List<String> sirenModes(ModuleConfigurationActivity activity) {
		// The edit button stays disabled until the value is read and editing is allowed, so the
		// click waits for it.
		Screens.waitUntil("Siren mode editable", () -> Screens.editButton(activity, "Siren mode").isEnabled());
		Screens.editButton(activity, "Siren mode").performClick();
		List<String> names = new ArrayList<>();
		for (TextView row : Screens.dialogRows())
			names.add(row.getText().toString());
		// Cancelled so no value is written and the next getLatestDialog call finds the next
		// dialog.
		ShadowDialog.getLatestDialog().cancel();
		return names;
	}

	@Test
	public void theFirmwareVersionHidesGroupsParametersAndEnumValues() {
		Mc03Adapter.setValue(0x00, 2, 100); // v1.00
		Mc03Adapter.setValue(0x08, 1, 1);
		ModuleConfigurationActivity activity = Screens.openFromList("MK32");
		assertTrue(tree(activity).contains("Extended settings")); // version unknown yet
		Screens.tapConnect(activity);
		// With v1.00 read, Extended settings leaves the tree, so the whole root list is compared.
		Screens.waitUntil("the tree for v1.00", () -> tree(activity).equals(Arrays.asList("Device", "Status", "Alarm", "Zones")));
		Screens.selectGroup(activity, "Alarm");
		// Legacy beep shows only below v1.20 and Pulsed only from v1.20, as the second half of
		// this test confirms.
		assertEquals(Arrays.asList("Entry delay", "Overheat threshold", "Siren mode", "Legacy beep"), parameters(activity));
		assertEquals(Arrays.asList("Silent", "Continuous"), sirenModes(activity));

		shadowOf(activity).clickMenuItem(R.id.menu_connect); // disconnect, the module is updated to v1.20
		Mc03Adapter.setValue(0x00, 2, 120);
		Screens.tapConnect(activity);
		// Reconnecting rereads the version and rebuilds the tree with the new rules, so Alarm is
		// selected again on the new tree.
		Screens.waitUntil("the tree for v1.20", () -> tree(activity).contains("Extended settings"));
		Screens.selectGroup(activity, "Alarm");
		assertEquals(Arrays.asList("Entry delay", "Overheat threshold", "Siren mode"), parameters(activity));
		assertEquals(Arrays.asList("Silent", "Continuous", "Pulsed"), sirenModes(activity));

		// MK20 names FirmwareBuild, which no parameter has.
		Screens.openFromList("MK20");
		// The unknown FirmwareBuild tag is reported through this toast while the profile opens.
		assertTrue(ShadowToast.showedToast("No parameter with tag FirmwareBuild was found"));
	}
}

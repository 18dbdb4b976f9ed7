/*
 * Robolectric tests of the module configuration screen with the MK32 profile. They check how the
 * group tree and tabs are laid out in portrait and landscape, and how selecting groups and the
 * next and previous buttons move the current group. They also check that a missing profile hands
 * the user back to the main screen, and that destroying the screen stops both of its timer
 * threads. setUp installs Mc03Adapter in SPI mode at 0x32 before every test.
 */
package ru.rennevia.moduleconfigurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import mc03.Mc03Adapter;
import ru.rennevia.moduleconfigurator.parameterVews.ParametersGroupsViewAdapter;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationScreenTest {

	@Before
	public void setUp() {
		Mc03Adapter.install("SPI", 0x32);
	}

	/**
	 * Tree items are XNodeInfo nodes, and the group's title sits two Group() calls deep.
	 */
	private static String groupTitle(ParametersGroupsViewAdapter tree, int position) {
		return ((XNodeInfo) tree.getItem(position)).Group().Group().Title();
	}

	private static String currentGroup(ModuleConfigurationActivity activity) {
		return ((TextView) activity.findViewById(R.id.parameters_editor_current_goup_title)).getText().toString();
	}

	@Test
	public void portraitShowsTheTreeUnderTabsAndWalksTheGroups() {
		ModuleConfigurationActivity activity = Screens.openFromList("MK32");
		assertEquals("MK32", activity.getSupportActionBar().getTitle());
		// Portrait has two action-bar tabs, and selecting a parameter group below is expected to
		// switch to index 1.
		assertEquals(2, activity.getSupportActionBar().getTabCount());
		// The detail container exists only in the two-pane layout, so its absence confirms the
		// portrait layout.
		assertNull(activity.findViewById(R.id.channel_detail_container));

		ParametersGroupsViewAdapter tree = Screens.treeAdapter(activity);
		// Firmware version unknown before connecting: "Extended settings" (gte110) is still shown.
		assertEquals(5, tree.getCount());
		assertEquals("Device", groupTitle(tree, 0));
		assertEquals("Zones", groupTitle(tree, 4));
		Screens.selectGroup(activity, "Zones"); // a group without parameters of its own expands
		// Expanding Zones inserts its three child groups after it: 5 rows plus 3 gives 8, with
		// Zone 1 at position 5.
		assertEquals(8, tree.getCount());
		assertEquals("Zone 1", groupTitle(tree, 5));

		Screens.selectGroup(activity, "Zone 3");
		assertEquals("Zone 3", currentGroup(activity));
		assertEquals("Zones", ((TextView) activity.findViewById(R.id.parameters_editor_parent_goup_title)).getText().toString());
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertNotNull(Screens.parameterRow(activity, "Zone 3 delay"));

		activity.findViewById(R.id.parameters_editor_next).performClick(); // wraps to the first
		assertEquals("Device", currentGroup(activity));
		// Previous undoes the wrap and returns to Zone 3.
		activity.findViewById(R.id.parameters_editor_previous).performClick();
		assertEquals("Zone 3", currentGroup(activity));
	}

	@Test
	public void withoutAProfileTheScreenHandsOverToTheMainScreenAndFinishes() {
		// The activity is built with no intent, so no module_profile_id extra is present.
		ModuleConfigurationActivity activity = Robolectric.buildActivity(ModuleConfigurationActivity.class).create().get();
		assertEquals("ru.rennevia.moduleconfigurator.DEFAULT", shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Collects live threads across the whole JVM that carry either timer's name.
	 */
	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("RefreshParametersTimer") || thread.getName().equals("LockAlarmTimer"))
				timers.add(thread);
		return timers;
	}

	@Test
	public void closingTheScreenEndsItsTimers() throws Exception {
		// Timer threads from earlier tests may still be alive. A snapshot taken first lets the
		// count below cover only this activity's timers.
		Set<Thread> before = timerThreads();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleConfigurationActivity.class)
				.putExtra("module_profile_id", R.raw.mk32);
		ActivityController<ModuleConfigurationActivity> controller =
				Robolectric.buildActivity(ModuleConfigurationActivity.class, intent).setup();
		// The test polls until the tree adapter exists, so the timers are counted only after the
		// profile has loaded.
		Screens.waitUntil("the profile", () -> Screens.treeAdapter(controller.get()) != null);
		Set<Thread> timers = timerThreads();
		timers.removeAll(before);
		assertEquals(2, timers.size()); // the parameter refresh and the alarm lock poll

		controller.pause().stop().destroy();
		for (Thread timer : timers) {
			// Each timer gets up to 5 seconds to end after destroy. One still alive fails the test
			// with its name.
			timer.join(5000);
			assertFalse(timer.getName() + " still runs", timer.isAlive());
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTreeAndParametersSideBySide() {
		ModuleConfigurationActivity activity = Screens.openFromList("MK32");
		assertNotNull(activity.findViewById(R.id.channel_list));
		assertNotNull(activity.findViewById(R.id.channel_detail_container));
		Screens.selectGroup(activity, "Alarm");
		assertEquals("Alarm", currentGroup(activity));
		assertNotNull(Screens.parameterRow(activity, "Entry delay"));
	}
}

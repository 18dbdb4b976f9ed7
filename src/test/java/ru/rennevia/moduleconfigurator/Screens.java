package ru.rennevia.moduleconfigurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.rennevia.moduleconfigurator.parameterVews.ParametersGroupsViewAdapter;

/**
 * Walks the app as a user does: from MainActivity to the list and the configuration screen, while
 * the app's tasks and the request thread do their work on their own threads.
 */
final class Screens {

	/** Lets the main looper and the app's threads run until the condition holds. */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Main screen, Module list, a tap on the profile of that Model: the configuration screen, loaded. */
	static ModuleConfigurationActivity openFromList(String model) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_modelList).performClick();
		ModulesListActivity list = Robolectric
				.buildActivity(ModulesListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView listView = list.findViewById(R.id.modellist_listView);
		int position = 0;
		while (!model.equals(listView.getAdapter().getItem(position)))
			position++;
		listView.performItemClick(null, position, position);
		return open(shadowOf(list).getNextStartedActivity());
	}

	/** Starts the configuration screen with an intent of the app's and waits for its profile. */
	static ModuleConfigurationActivity open(Intent intent) {
		ActivityController<ModuleConfigurationActivity> controller =
				Robolectric.buildActivity(ModuleConfigurationActivity.class, intent).setup();
		ModuleConfigurationActivity activity = controller.get();
		waitUntil("the profile", () -> treeAdapter(activity) != null);
		return activity;
	}

	/** Taps the connect item (the first in the menu) and waits for the connection task to end. */
	static void tapConnect(ModuleConfigurationActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_connect);
		waitUntil("the connection task", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static ParametersGroupsViewAdapter treeAdapter(ModuleConfigurationActivity activity) {
		ListView tree = findListView(activity.getWindow().getDecorView());
		return tree == null ? null : (ParametersGroupsViewAdapter) tree.getAdapter();
	}

	/** Taps the title of the group with that title in the tree, expanding its parents as a user would. */
	static void selectGroup(ModuleConfigurationActivity activity, String title) {
		ParametersGroupsViewAdapter tree = treeAdapter(activity);
		for (int position = 0; position < tree.getCount(); position++) {
			View row = tree.getView(position, null, null);
			TextView titleView = row.findViewById(R.id.parameter_group_item_title);
			if (title.equals(titleView.getText().toString())) {
				View viewParameters = row.findViewById(R.id.parameter_group_item_view_parameters);
				(viewParameters.getVisibility() == View.VISIBLE ? viewParameters : titleView).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no group " + title);
	}

	/** The row that shows the parameter with that title on the parameters page. */
	static View parameterRow(ModuleConfigurationActivity activity, String title) {
		ViewGroup page = activity.findViewById(R.id.parameters_editor_editor_layout);
		ListView parameters = findListView(page);
		for (int position = 0; position < parameters.getAdapter().getCount(); position++) {
			View row = parameters.getChildAt(position);
			if (row == null)
				row = parameters.getAdapter().getView(position, null, parameters);
			TextView titleView = row.findViewById(R.id.parameter_item_parameter_title);
			if (title.equals(titleView.getText().toString()))
				return row;
		}
		throw new AssertionError("no parameter " + title);
	}

	/** The value text a simple cell shows for that parameter, once it is read. */
	static String waitForValue(ModuleConfigurationActivity activity, String title, String expected) {
		try {
			waitUntil(title + " = " + expected, () -> expected.equals(valueText(activity, title)));
		} catch (AssertionError e) {
			assertEquals(title, expected, valueText(activity, title));
		}
		return valueText(activity, title);
	}

	static String valueText(ModuleConfigurationActivity activity, String title) {
		TextView value = parameterRow(activity, title).findViewById(R.id.simple_cell_view_value);
		return value.getText().toString();
	}

	/** The edit button of the cell that shows that parameter. */
	static View editButton(ModuleConfigurationActivity activity, String title) {
		return parameterRow(activity, title).findViewById(R.id.simple_cell_view_edit);
	}

	/** The rows of the list in the latest dialog (the enum select dialog). */
	static List<TextView> dialogRows() {
		ListView list = findListView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		List<TextView> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add((TextView) list.getAdapter().getView(i, null, list));
		return rows;
	}

	static ListView findListView(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findListView(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void assertToast(int resource) {
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(resource),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}

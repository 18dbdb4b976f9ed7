/*
 * Checks the model list: MainActivity's list button starts ModulesListActivity, whose adapter
 * holds every bundled profile by model name in a fixed order, and tapping a row starts
 * ModuleConfigurationActivity with that profile's raw resource id as an extra. The second test
 * calls ModuleInfoAdapter directly to check that a recycled row is rebound to its new profile.
 */
package ru.rennevia.moduleconfigurator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfileInfo;

@RunWith(RobolectricTestRunner.class)
public class ModuleListTest {

	@Test
	public void listsEveryProfileByModelAndOpensTheTappedOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_modelList).performClick();
		ModulesListActivity list = Robolectric
				.buildActivity(ModulesListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		ListView listView = list.findViewById(R.id.modellist_listView);
		ListAdapter adapter = listView.getAdapter();
		List<String> models = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			models.add((String) adapter.getItem(i));
		// The full list in display order; adding or renaming a profile changes it and can shift
		// the position tapped below.
		assertEquals(Arrays.asList("BI24", "BM61", "BRCAN01", "DPE23EX-M", "DPE23MVP", "DT400-010",
				"IC400-001 CAN-RS", "IP36EX-M", "LU400-001", "MC03 Bluetooth", "MK10", "MK11", "MK11 r2",
				"MK20", "MK22", "MK30", "MK32", "MK32 v1.7", "MK40", "MK62", "MK65", "MK70", "MK71", "MK73",
				"MK92-1F", "MP26"), models);

		// Counting from 0, position 16 in the list above is MK32, so the started intent must carry
		// R.raw.mk32.
		listView.performItemClick(null, 16, 16);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ModuleConfigurationActivity.class.getName(), intent.getComponent().getClassName());
		// The profile id travels as the extra module_profile_id; the default 0 cannot match, since
		// Android resource ids are never 0.
		assertEquals(R.raw.mk32, intent.getIntExtra("module_profile_id", 0));
	}

	@Test
	public void aRecycledModuleInfoRowShowsItsNewModule() {
		ModulesListActivity list = Robolectric.buildActivity(ModulesListActivity.class).setup().get();
		// The expected texts come from the same profile list the screen reads from its resources,
		// not from literals.
		ArrayList<IModuleProfileInfo> profiles = XmlProfileListInfoProvider.GetAvailableList(list.getResources());
		ModuleInfoAdapter adapter = new ModuleInfoAdapter(list, profiles);
		// The row built for position 0 is passed back as convertView for position 1, as a
		// scrolling ListView does; its title and version must then be those of profile 1, with
		// nothing left over from profile 0.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(profiles.get(1).getModuleName(), ((TextView) row.findViewById(R.id.module_info_item_title)).getText().toString());
		assertEquals(profiles.get(1).getProfileVersion(), ((TextView) row.findViewById(R.id.module_info_item_version)).getText().toString());
	}
}

/*
 * Shows every module profile returned by XmlProfileListInfoProvider as a plain text list and opens
 * a configuration screen for the tapped one. onCreate fills the modules field and builds the
 * labels in the same order, so the list position handed to onItemClick indexes modules directly.
 * The chosen profile's resource id goes to the next activity as the "module_profile_id" extra.
 */
package ru.rennevia.moduleconfigurator;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfileInfo;
import ru.rennevia.moduleconfigurator.task.Task;

public class ModulesListActivity extends McActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "ModulesListActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modellist);

		ListView lv = findViewById(R.id.modellist_listView);
		modules = XmlProfileListInfoProvider.GetAvailableList(getResources());
		ArrayList<String> labels = new ArrayList<String>();
		for (IModuleProfileInfo module : modules) {
			labels.add(module.getModuleName());
		}

		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		lv.setOnItemClickListener(this);

		getSupportActionBar().setTitle(R.string.main_modelList);
	}

	/**
	 * Filled in onCreate before any click can arrive; onItemClick depends on it keeping the same
	 * order as the adapter labels.
	 */
	ArrayList<IModuleProfileInfo> modules;

	/**
	 * Overridable hook that chooses which activity onItemClick starts; here it is
	 * ModuleConfigurationActivity.
	 */
	protected Class<?> getModuleConfigurationActivityClass() {
		return ModuleConfigurationActivity.class;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		IModuleProfileInfo profile = modules.get(position);
		Intent intent = new Intent(this, getModuleConfigurationActivityClass());
		intent.putExtra("module_profile_id", profile.getResourceId());

		// If no activity can be resolved for the intent, a long toast is shown and the exception
		// goes no further.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.ErrorStartingComponent, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	public void onTaskComplete(Task task) {
		
	}
}

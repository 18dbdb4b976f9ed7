/*
 * Binds a list of module profile infos to rows that show each module's name and profile version.
 */
package ru.rennevia.moduleconfigurator;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfileInfo;

public class ModuleInfoAdapter extends BaseAdapter {
	private final ArrayList<IModuleProfileInfo> modules;
	private final Activity activity;

	@Override
	public int getCount() {
		return modules.size();
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when the list is reordered.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			// A new row is inflated only when there is no recycled view.
			view = activity.getLayoutInflater().inflate(R.layout.module_info_list_item, null);
		}
		// A recycled row is filled again for its new position.
		IModuleProfileInfo info = modules.get(position);
		TextView tv = view.findViewById(R.id.module_info_item_title);
		// A null entry shows "NO" as the title and leaves the version text as it is.
		if(info != null) {
			tv.setText(info.getModuleName());
			tv = view.findViewById(R.id.module_info_item_version);
			tv.setText(info.getProfileVersion());
		}
		else{
			tv.setText("NO");
		}
		return view;
	}

	/**
	 * The list is kept by reference; later changes show after notifyDataSetChanged.
	 */
	public  ModuleInfoAdapter(Activity activity, ArrayList<IModuleProfileInfo> modules) {
		super();
		this.modules = modules;
		this.activity = activity;
	}
}

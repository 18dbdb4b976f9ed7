/*
 * Background task that parses a module profile from a raw resource with XmlModuleProfileProvider
 * and keeps it for getProfile.
 */
package ru.rennevia.moduleconfigurator;

import android.content.res.Resources;

import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfile;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.XmlModuleProfileProvider;
import ru.rennevia.moduleconfigurator.task.Task;

public class ModuleInfoTask extends Task {

	private final int resourceId;
	private IModuleProfile profile;

	public ModuleInfoTask(int resourceId, Resources resources) {
		super(resources, resources.getString(R.string.config_loading_profile));
		this.resourceId = resourceId;
	}

	/**
	 * Null until doInBackground succeeds.
	 */
	public IModuleProfile getProfile() {
		return profile;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean result;
		try {
			Resources resources = getResources();
			publishProgress(resources
					.getString(R.string.AutoSearch_LoadingModuleProfile));
			IModuleProfile profile = XmlModuleProfileProvider.ParseValue(resources.openRawResource(resourceId),resources);
			// A null parse result reports failure and leaves the stored profile unset.
			if (profile != null) {
				this.profile = profile;
				result = true;
			} else
				result = false;
		} catch (Exception e) {
			// Any exception, such as a missing resource or bad XML, reports failure with no
			// profile.
			e.printStackTrace();
			return false;
		}
		return result;
	}

}

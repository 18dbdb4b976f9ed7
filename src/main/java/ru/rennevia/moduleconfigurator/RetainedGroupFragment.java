/*
 * Holds one XNodeInfo across configuration changes: setRetainInstance keeps this fragment
 * instance, and so its data field, alive while the activity is recreated.
 */
package ru.rennevia.moduleconfigurator;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class RetainedGroupFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// запрет на уничтожение при смене ориентации
		setRetainInstance(true);
	}

	private XNodeInfo data;

	public void setData(XNodeInfo data_) {
		data = data_;
	}

	public XNodeInfo getData() {
		return data;
	}
}

/*
 * Dialog that shows one editable DigitViewModel per supplied digit, preset to its value, and on
 * save collects each view's byte into SelectedDigits before dismissing. The owner reads
 * SelectedDigits from its dismiss listener; it is non-null only when save was pressed.
 */
package ru.rennevia.moduleconfigurator.bi24;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class Bi24DigitEditorDialog extends Dialog {
	private final IConfigurationView configuration_view;
	private final ArrayList<B24DigitInfo> digits;
	/**
	 * Keyed by parameter so the save handler can pair each edited view with its parameter; HashMap
	 * iteration order is unspecified, so SelectedDigits need not follow the order of the input
	 * digits.
	 */
	HashMap<ParameterViewModel, DigitViewModel> view_models = new HashMap<ParameterViewModel, DigitViewModel>();
	public ArrayList<B24DigitInfo> SelectedDigits;

	public Bi24DigitEditorDialog(IConfigurationView configuration_view, ArrayList<B24DigitInfo> digits_) {
		super(configuration_view.getContext());
		this.configuration_view = configuration_view;
		digits = digits_;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.bi24_digits_dialog, null);

		LinearLayout digit_view_layout;

		for (B24DigitInfo digit_info : digits) {

			digit_view_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.digit_view, null);
	
			try {
				DigitViewModel digit_view = new DigitViewModel(configuration_view, digit_view_layout);
				// Unlocked here, unlike the locked views in the editor row, so its controls accept
				// input.
				digit_view.SetByte(digit_info.getValue());
				digit_view.UnLockControls();
				view_models.put(digit_info.getParameter(), digit_view);
	
				root.addView(digit_view_layout);
			} catch (Exception e) {
				// A digit whose view fails to build is left out of view_models, so it is missing
				// from SelectedDigits and its parameter is not written.
				e.printStackTrace();
			}
		
		}
		
		final Dialog dialog = this;
		final Button btn = root.findViewById(R.id.bi24_digits_dialog_save_button);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				configuration_view.Vibrate();
				SelectedDigits = new ArrayList<B24DigitInfo>();

				for (ParameterViewModel param : view_models.keySet()) {
					DigitViewModel digit_view = view_models.get(param);
					SelectedDigits.add(new B24DigitInfo(param, digit_view.GetByte()));
				}

				dialog.dismiss();
			}
		});

		setContentView(root);

	}
}

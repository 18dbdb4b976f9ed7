/*
 * Edits a group of four digit parameters, tagged number_4 down to number_1, shown as a row of
 * small locked digit views plus an edit button. Each digit is wrapped in a Bi24DigitValueEditor
 * that receives read results and calls back DigitsUpdateState, which enables the button only while
 * connected and after every wrapped parameter has read successfully. The button opens
 * Bi24DigitEditorDialog with the current values; when the dialog is dismissed, onDismiss writes
 * any values it selected back to their parameters.
 */
package ru.rennevia.moduleconfigurator.bi24;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.groupEditors.IParameterGroupEditor;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterGroupViewModel;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class Bi24DigitEditor implements IParameterGroupEditor, DialogInterface.OnDismissListener {
	LinearLayout root;
	Button btn;
	/**
	 * Holds only digits whose lookup and wrapper creation succeeded, in order number_4 to
	 * number_1; every other method iterates this list.
	 */
	ArrayList<Bi24DigitValueEditor> view_models = new ArrayList<Bi24DigitValueEditor>();
	private final IConfigurationView configuration_view;
	private final ParameterGroupViewModel group;

	public Bi24DigitEditor(final IConfigurationView configuration_view, ParameterGroupViewModel group_) throws Exception {
		this.configuration_view = configuration_view;
		this.group = group_;

		// Captured so the anonymous click listener can register this editor as the dialog's
		// dismiss listener.
		final Bi24DigitEditor editor = this;

		root = (LinearLayout) configuration_view.Inflate(R.layout.bi24_digits_view);
		btn = root.findViewById(R.id.bi24_digits_view_edit_button);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				configuration_view.Vibrate();

				// Takes each wrapper's value field, which holds its last successfully read value;
				// the button is enabled only when every read succeeded, so these match the device.
				ArrayList<B24DigitInfo> digits = new ArrayList<B24DigitInfo>();
				for(Bi24DigitValueEditor view_model : view_models){
					digits.add(new B24DigitInfo(view_model.getParameter(), view_model.value));
				}

				Bi24DigitEditorDialog dialog = new Bi24DigitEditorDialog(configuration_view, digits);
				dialog.setOnDismissListener(editor);
				dialog.show();
			}
		});

		LinearLayout digit_view_layout;

		// A fresh layout is inflated for each digit before its try block, so if that digit fails
		// the inflated view is simply never added and the row shows fewer digits.
		digit_view_layout = (LinearLayout) configuration_view.Inflate(R.layout.digit_view_small);

		// If the lookup or wrapper construction throws, the exception is printed and this digit is
		// skipped, leaving view_models one shorter.
		try {
			// number 4
			ParameterViewModel param = group_.GetParameterByTag("number_4");
			Bi24DigitValueEditor value_view_model = new Bi24DigitValueEditor(this,
					configuration_view, param, new DigitViewModel(configuration_view, digit_view_layout));
			view_models.add(value_view_model);
			root.addView(digit_view_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}

		digit_view_layout = (LinearLayout) configuration_view.Inflate(R.layout.digit_view_small);
		try {
			// number 3
			ParameterViewModel param = group_.GetParameterByTag("number_3");
			Bi24DigitValueEditor value_view_model = new Bi24DigitValueEditor(this,
					configuration_view, param, new DigitViewModel(configuration_view,
					digit_view_layout));
			view_models.add(value_view_model);
			root.addView(digit_view_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}

		digit_view_layout = (LinearLayout) configuration_view.Inflate(R.layout.digit_view_small);
		try {
			// number 2
			ParameterViewModel param = group_.GetParameterByTag("number_2");
			Bi24DigitValueEditor value_view_model = new Bi24DigitValueEditor(this,
					configuration_view, param, new DigitViewModel(configuration_view,
					digit_view_layout));
			view_models.add(value_view_model);
			root.addView(digit_view_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}

		digit_view_layout = (LinearLayout) configuration_view.Inflate(R.layout.digit_view_small);
		try {
			// number 1
			ParameterViewModel param = group_.GetParameterByTag("number_1");
			Bi24DigitValueEditor value_view_model = new Bi24DigitValueEditor(this,
					configuration_view, param, new DigitViewModel(configuration_view,
					digit_view_layout));
			view_models.add(value_view_model);
			root.addView(digit_view_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Digits start blank and locked until a read reports success; UpdateUI then sets the
		// button's initial state.
		for(Bi24DigitValueEditor view_model : view_models)
			view_model.ClearAndLockControls();
		UpdateUI();
	}

	@Override
	public View GetView() {
		return root;
	}

	@Override
	public void RereadAllParameters() {
		for (Bi24DigitValueEditor view_model : view_models) {
			try {
				view_model.RereadValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// FRESHNESS part ======================================================
	@Override
	public boolean IsNeedRefresh() {
		// Reports that this group needs no periodic refresh, consistent with the empty
		// RereadAllRefreshedParameters below.
		return false;
	}

	@Override
	public void UpdateUI() {
		// When disconnected every digit view is blanked and locked; when connected the views keep
		// whatever ViewStateUpdated last set.
		if (!configuration_view.IsConnected())
			for (Bi24DigitValueEditor view_model : view_models)
				view_model.ClearAndLockControls();

		DigitsUpdateState();
	}

	@Override
	public void RereadAllRefreshedParameters() {
	}

	// ==========================================================================

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		try {
			if (dialogInterface instanceof Bi24DigitEditorDialog) {
				Bi24DigitEditorDialog dialog = (Bi24DigitEditorDialog) dialogInterface;

				// SelectedDigits stays null when the dialog is closed without pressing save, for
				// example with back, so nothing is written then.
				if (dialog.SelectedDigits != null && dialog.SelectedDigits.size() > 0)
					for (B24DigitInfo digit_info : dialog.SelectedDigits) {
						ParameterValue new_value = new ParameterValue();	
						new_value.SetAsShort(digit_info.getValue());
						// All digits are written inside one try, so if one SetValue throws the
						// remaining digits are not written and the message is shown as a toast.
						digit_info.getParameter().SetValue(new_value);
					}
			}
		} catch (Exception e) {
			Log.e("Input", String.valueOf(e.getMessage()));
			e.printStackTrace();
			configuration_view.ShowToast(e.getMessage(), true);
		}
	}

	public void DigitsUpdateState() {
		// Example: connected with three digits read and the fourth still failing gives false, so
		// the edit button stays disabled.
		boolean enabled = configuration_view.IsConnected();

		// проверка на то, что считали все активные параметры-разряды
		if (enabled)
			for (Bi24DigitValueEditor view_model : view_models)
				enabled = enabled && view_model.IsReadSuccess();

		btn.setEnabled(enabled);
	}

	@Override
	public boolean IsGroupVisible() {
		return group.IsVisible();
	}
}

/*
 * Connects one digit parameter to its small DigitViewModel in the editor row and to the owning
 * Bi24DigitEditor. The constructor registers this object as the parameter's value editor so that
 * state changes can reach ViewStateUpdated. That method copies a successful read into value and
 * the view, or clears the view otherwise, and then asks the owner to recheck the edit button.
 */
package ru.rennevia.moduleconfigurator.bi24;

import android.view.ViewGroup;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.valueEditors.IParameterValueEditor;
import ru.rennevia.moduleconfigurator.viewmodel.EParameterViewModelState;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class Bi24DigitValueEditor implements IParameterValueEditor {
	private final IConfigurationView configuration_view;
	private final ParameterViewModel parameter;
	private final DigitViewModel view_model;
	/**
	 * Last successfully read value; clearing the view does not reset it, so after a failed read it
	 * can still hold an older value.
	 */
	public short value;

	private final Bi24DigitEditor root_editor;

	public Bi24DigitValueEditor(Bi24DigitEditor root_editor_, IConfigurationView configuration_view_,
			ParameterViewModel parameter_, DigitViewModel view_model_) {
		root_editor = root_editor_;
		configuration_view = configuration_view_;
		parameter = parameter_;
		view_model = view_model_;

		getParameter().SetValueEditor(configuration_view.getRequestProvider(), this);
	}

	@Override
	public void CreateOrUpdateEditorView(ViewGroup place) {

	}

	public void ClearAndLockControls() {
		view_model.ClearAndLockControls();
	}

	public void RereadValue() {
		try {
			getParameter().RereadValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// =====================================================
	public ParameterViewModel getParameter() {
		return parameter;
	}

	@Override
	public void ViewStateUpdated() {
		// Posted to the UI thread because Android views may only be changed there, while this
		// notification may arrive on another thread.
		configuration_view.RunOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (getParameter().ViewState() == EParameterViewModelState.ReadSuccess) {
					value = getParameter().Value().GetAsShort();
					view_model.SetByte(value);
				}
				else
					view_model.ClearAndLockControls();

				// сигнализируем родительскому кнопочному редактору, о том, что
				// состояние всех полей необходимо перепроверить
				// в том числе возможно блокировка кнопки редактирования
				root_editor.DigitsUpdateState();

			}
		});
	}

	public boolean IsReadSuccess() {
		return getParameter().ViewState() == EParameterViewModelState.ReadSuccess;
	}
}

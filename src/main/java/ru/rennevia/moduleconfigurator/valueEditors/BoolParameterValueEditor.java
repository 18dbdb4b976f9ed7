/*
 * Shows a boolean parameter as a checkbox inflated from a layout, with a state label that is
 * hidden unless debug mode is on. The base class calls CreateEditorView to build the cell and
 * calls UpdateView after state changes. UpdateView copies the value into the checkbox and enables
 * it only after a successful read or write while connected and alarm-locked. A click builds a
 * boolean ParameterValue from the checkbox and passes it to SetValue.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class BoolParameterValueEditor extends BaseParameterValueEditor implements View.OnClickListener {
    TextView _state;
    CheckBox _value;

    public BoolParameterValueEditor(ParameterViewModel parameter, IParametersViewController view_controller) {
        super(parameter, view_controller);
    }

    @Override
    protected View CreateEditorView() {

        View v = CV().Inflate(R.layout.bool_cell_view);
        _state = v.findViewById(R.id.bool_cell_view_state);
        if (!CV().IsDebugMode()) {
            _state.setVisibility(View.GONE);
        }
        _value = v.findViewById(R.id.bool_cell_view_value);
        if(!parameter.IsReadOnly()) {
            _value.setOnClickListener(this);
        }
        // Starts disabled, so it cannot be toggled before UpdateView sees a successful read or
        // write.
        _value.setEnabled(false);

        return v;
    }

    @Override
    protected void UpdateView() {
        _state.setText(parameter.ViewState().toString());
        // Any in-progress or failed state disables the checkbox but leaves its last checked mark
        // as it was.
        switch ((parameter.ViewState())) {
            case None:
            case ReadFailed:
            case ReadingValue:
            case WriteFailed:
            case WritingValue:
                _value.setEnabled(false);
                break;
            case ReadSuccess:
            case WriteSuccess:
                ParameterValue val = parameter.Value();
                _value.setChecked(val.GetAsBoolean());
                _value.setEnabled(!parameter.IsReadOnly() && CV().IsConnected() && CV().isAlarmLocked());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.bool_cell_view_value) {
                CV().Vibrate();
                ParameterValue val = new ParameterValue();
                val.SetAsBoolean(_value.isChecked());
                // Disabled right after the click, so a second toggle cannot be sent before the
                // next state update re-enables it.
                _value.setEnabled(false);
                parameter.SetValue(val);
            }
        } catch (Exception ex) {
            Log.e("onClick", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }
}

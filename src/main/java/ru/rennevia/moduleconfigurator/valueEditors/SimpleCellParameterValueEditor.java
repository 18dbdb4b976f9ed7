/*
 * Shows one parameter's value as text and edits it through a DigitInputDialog. CreateEditorView
 * inflates the shared cell layout and wires the edit button. UpdateView redraws the cell on each
 * view-state change, showing the value formatted by the parameter's format string, or raw in debug
 * mode. Clicking edit opens the dialog; when it closes, by cancel or dismiss, parseCommandResult
 * writes back whatever value the dialog produced. The button is enabled only after a successful
 * read or write, while connected and alarm-locked.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.XmlParameterFormat;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class SimpleCellParameterValueEditor extends BaseParameterValueEditor implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    public SimpleCellParameterValueEditor(ParameterViewModel _parameter, IParametersViewController view_controller) {
        super(_parameter, view_controller);
    }

    Button _edit;
    TextView _value, _state;

    @Override
    protected View CreateEditorView() {
        // Uses the same cell layout as the other cell editors, so the three view ids below must
        // exist in it.
        View v = CV().Inflate(R.layout.simple_cell_view);
        _state = v.findViewById(R.id.simple_cell_view_state);
        if (!CV().IsDebugMode()) {
            _state.setVisibility(View.GONE);
        }
        _value = v.findViewById(R.id.simple_cell_view_value);
        _edit = v.findViewById(R.id.simple_cell_view_edit);

        // Read-only parameters lose the button entirely, so onClick cannot fire for them.
        if (!parameter.IsReadOnly()) {
            _edit.setOnClickListener(this);
        } else {
            _edit.setVisibility(View.GONE);
        }
        // Stays disabled until UpdateView reaches a success state.
        _edit.setEnabled(false);
        return v;
    }

    @Override
    protected void UpdateView() {
        _state.setText(parameter.ViewState().toString());
        // Every state except the two successes blanks the value and blocks editing, so nothing
        // stale is edited.
        switch (parameter.ViewState()) {
            case None: {
                _value.setText("");
                _edit.setEnabled(false);
                break;
            }
            case ReadingValue: {
                _value.setText("");
                _edit.setEnabled(false);
                break;
            }
            case ReadFailed: {
                _value.setText("");
                _edit.setEnabled(false);
                break;
            }
            case WritingValue: {
                _value.setText("");
                _edit.setEnabled(false);
                break;
            }
            case WriteFailed: {
                _value.setText("");
                _edit.setEnabled(false);
                break;
            }
            case ReadSuccess: {
                ParameterValue val = parameter.Value();
                // A missing value shows "Empty", and a null-flagged value shows "Null".
                if (val == null) {
                    _value.setText("Empty");
                } else if (val.IsNull()) {
                    _value.setText("Null");
                } else {
                    // Debug mode shows the value's raw toString; otherwise XmlParameterFormat
                    // renders it with the format string from the parameter's source.
                    if (ViewController().ConfigurationView().IsDebugMode()) {
                        _value.setText(val.toString());
                    } else {
                        _value.setText(XmlParameterFormat.ExecuteFormat(parameter.Source().Format(), val));
                    }
                }
                // Editing needs both a live connection and the alarm lock.
                _edit.setEnabled(CV().IsConnected() && CV().isAlarmLocked());
                break;
            }
            case WriteSuccess: {
                // WriteSuccess renders the same way as ReadSuccess.
                ParameterValue val = parameter.Value();
                if (val == null) {
                    _value.setText("Empty");
                } else if (val.IsNull()) {
                    _value.setText("Null");
                } else {
                    if (ViewController().ConfigurationView().IsDebugMode()) {
                        _value.setText(val.toString());
                    } else {
                        _value.setText(XmlParameterFormat.ExecuteFormat(parameter.Source().Format(), val));
                    }
                }
                _edit.setEnabled(CV().IsConnected() && CV().isAlarmLocked());
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.simple_cell_view_edit) {
                CV().Vibrate();
                // The dialog gets the parameter and the configuration view; its result is read
                // back only in parseCommandResult.
                DigitInputDialog digitInputDialog = new DigitInputDialog(parameter, CV(), CV().getContext());
                digitInputDialog.setOnDismissListener(this);
                digitInputDialog.setOnCancelListener(this);
                digitInputDialog.show();
            }
        } catch (Exception ex) {
            Log.e("onClick", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancel and dismiss share one handler, and Android follows a cancel with a dismiss, so it
        // can run twice for one closing.
        parseCommandResult(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        parseCommandResult(dialog);
    }

    private void parseCommandResult(DialogInterface dialog) {
        try {
            if (dialog instanceof DigitInputDialog) {
                // Only a non-null Value() from the dialog is written; a null leaves the parameter
                // unchanged.
                ParameterValue val = ((DigitInputDialog) dialog).Value();
                if (val != null) {
                    parameter.SetValue(val);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and the parameter keeps its previous value.
            Log.e("Input", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }
}

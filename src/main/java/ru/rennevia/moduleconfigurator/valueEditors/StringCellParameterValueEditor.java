/*
 * Shows a character-array parameter as text and edits it through a StringInputDialog limited to
 * the array's length. CreateEditorView builds the shared cell layout, and UpdateView redraws it on
 * each view-state change. onClick opens the dialog, and parseInputResult, reached on both cancel
 * and dismiss, writes back the string the dialog produced. The button is enabled only after a
 * successful read or write, while connected and alarm-locked.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.ArrayDataType;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class StringCellParameterValueEditor extends BaseParameterValueEditor implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    public StringCellParameterValueEditor(ParameterViewModel _parameter, IParametersViewController view_controller) {
        super(_parameter, view_controller);
        // The cast requires an ArrayDataType register, otherwise construction throws
        // ClassCastException; its length becomes the input limit passed to the dialog.
        max_length = ((ArrayDataType) _parameter.Source().Register().DataType()).length;
    }

    Button _edit;
    TextView _value, _state;
    int max_length;

    @Override
    protected View CreateEditorView() {
        View v = CV().Inflate(R.layout.simple_cell_view);
        _state = v.findViewById(R.id.simple_cell_view_state);
        // The view-state label is visible only in debug mode.
        if (!CV().IsDebugMode()) {
            _state.setVisibility(View.GONE);
        }
        _value = v.findViewById(R.id.simple_cell_view_value);
        _edit = v.findViewById(R.id.simple_cell_view_edit);
        // Read-only parameters hide the button and never get the listener.
        if (!parameter.IsReadOnly()) {
            _edit.setOnClickListener(this);
        } else {
            _edit.setVisibility(View.GONE);
        }
        // Disabled until a success state is reached in UpdateView.
        _edit.setEnabled(false);
        return v;
    }

    @Override
    protected void UpdateView() {
        _state.setText(parameter.ViewState().toString());
        // Every state except the two successes clears the text and disables editing.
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
                // A missing value shows "Empty", and a null-flagged value shows "Null"; any other
                // value is shown via toString, with no formatting.
                if (val == null) {
                    _value.setText("Empty");
                } else if (val.IsNull()) {
                    _value.setText("Null");
                } else {
                    _value.setText(val.toString());
                }
                // Editing needs both a live connection and the alarm lock.
                _edit.setEnabled(CV().IsConnected() && CV().isAlarmLocked());
                break;
            }
            case WriteSuccess: {
                // WriteSuccess renders exactly like ReadSuccess.
                ParameterValue val = parameter.Value();
                if (val == null) {
                    _value.setText("Empty");
                } else if (val.IsNull()) {
                    _value.setText("Null");
                } else {
                    _value.setText(val.toString());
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
                // max_length limits how many characters the dialog's text box accepts.
                StringInputDialog stringInputDialog = new StringInputDialog(max_length, parameter, CV());
                stringInputDialog.setOnDismissListener(this);
                stringInputDialog.setOnCancelListener(this);
                stringInputDialog.show();
            }
        } catch (Exception ex) {
            Log.e("onClick", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Android follows a cancel with a dismiss, so this handler can run for both events of one
        // closing.
        parseInputResult(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        parseInputResult(dialog);
    }

    private void parseInputResult(DialogInterface dialog) {
        try {
            if (dialog instanceof StringInputDialog) {
                // StringInputDialog sets its value only when Save is pressed, so a cancelled
                // dialog returns null here and nothing is written.
                ParameterValue val = ((StringInputDialog) dialog).Value();
                if (val != null) {
                    parameter.SetValue(val);
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged, and the parameter is left as it was.
            Log.e("Input", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

}

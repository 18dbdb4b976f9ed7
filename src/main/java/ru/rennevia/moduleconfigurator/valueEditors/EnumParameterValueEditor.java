/*
 * Edits a parameter whose register type is an enum: the cell shows the current numeric value as
 * the matching entry name, and an edit button opens a selection dialog listing every entry. The
 * base class builds the cell and calls UpdateView on state changes. UpdateView fills the text and
 * enables the button only after a successful read or write while connected and alarm-locked. When
 * the dialog is cancelled or dismissed, the picked entry, if any, is packed into a ParameterValue
 * according to the register type and sent through SetValue.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.EnumDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.EnumValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class EnumParameterValueEditor extends BaseParameterValueEditor implements AdapterView.OnItemSelectedListener, View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
    TextView _state;
    TextView _value;
    Button _edit;
    EnumDataType _enumDataType;
    private final IConfigurationView configuration_view;

    public EnumParameterValueEditor(IConfigurationView configuration_view, ParameterViewModel parameter, IParametersViewController view_controller) {
        super(parameter, view_controller);
        this.configuration_view = configuration_view;
        // The cast requires the register data type to be an EnumDataType; any other type throws
        // ClassCastException here, in the constructor.
        _enumDataType = (EnumDataType) parameter.Source().Register().DataType();
    }

    @Override
    protected View CreateEditorView() {
        View v = CV().Inflate(R.layout.simple_cell_view);

        _state = v.findViewById(R.id.simple_cell_view_state);
        if (!CV().IsDebugMode()) {
            _state.setVisibility(View.GONE);
        }
        _value = v.findViewById(R.id.simple_cell_view_value);
        _edit = v.findViewById(R.id.simple_cell_view_edit);
        if(!parameter.IsReadOnly()) {
            _edit.setOnClickListener(this);
        }else{
            // Read-only parameters hide the button, so no listener is attached to it.
            _edit.setVisibility(View.GONE);
        }
        // Disabled until UpdateView sees a successful read or write.
        _edit.setEnabled(false);
        return v;
    }

    @Override
    protected void UpdateView() {
        _state.setText("List:" + parameter.ViewState().toString());
        switch (parameter.ViewState()) {
            case None:
            case ReadFailed:
            case ReadingValue:
            case WriteFailed:
            case WritingValue:
                // In-progress and failed states clear the text, so a stale entry name is not shown
                // while reading or after a failure.
                _value.setText("");
                _edit.setEnabled(false);
                break;
            case ReadSuccess:
            case WriteSuccess:
                ParameterValue val = parameter.Value();
                if (val == null) {
                    _value.setText("Empty");
                } else if (!val.IsNull()) {
                    // Fallback text used when no entry matches the value: "List:" followed by the
                    // value's own text.
                    String str = "List:" + val.toString();
                    // The raw value must be a Short; the loop then picks the first entry whose
                    // Value equals it.
                    Short id = (Short) val.Value();
                    for (EnumValue ev : _enumDataType.Enums()) {
                        if (ev.Value == id) {
                            str = ev.Name;
                            break;
                        }
                    }
                    _value.setText(str);
                } else {
                    _value.setText("Null");
                }
                // The button is enabled only while connected and alarm-locked, even after a
                // successful read.
                _edit.setEnabled(CV().IsConnected() && CV().isAlarmLocked());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.simple_cell_view_edit) {
                configuration_view.Vibrate();
                // The current value is handed to the dialog so that it can highlight the matching
                // row.
                EnumParameterValuesSelectDialog valueSelectedDialog = new EnumParameterValuesSelectDialog(parameter.Title(), CV(), _enumDataType.Enums(), parameter.Value());
                valueSelectedDialog.setOnDismissListener(this);
                valueSelectedDialog.setOnCancelListener(this);
                valueSelectedDialog.show();
            }
        } catch (Exception ex) {
            Log.e("onClick", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }

    /**
     * Item selection callbacks required by the interface; both do nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancel and dismiss both read the selection; a dialog closed without a tap has a null
        // SelectedEnum, so nothing is written.
        parseCommandResult(dialogInterface);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        parseCommandResult(dialogInterface);
    }

    private void parseCommandResult(DialogInterface dialogInterface) {
        try {
            if (dialogInterface instanceof EnumParameterValuesSelectDialog) {
                EnumParameterValuesSelectDialog dlg = (EnumParameterValuesSelectDialog) dialogInterface;
                EnumValue val = dlg.SelectedEnum();
                if (val != null) {
                    ParameterValue nval = new ParameterValue();
                    // The register type picks the setter: Char and Byte store through SetAsShort,
                    // Short and Ushort through SetAsChar, both with the entry value narrowed to
                    // short.
                    switch (parameter.Source().Register().DataType().Type()) {
                        case Char:
                        case Byte:
                            nval.SetAsShort((short) val.Value);
                            break;
                        case Short:
                        case Ushort:
                            nval.SetAsChar((short) val.Value);
                            break;
                    }
                    parameter.SetValue(nval);
                }

            }
        } catch (Exception ex) {
            Log.e("Select command", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }
}

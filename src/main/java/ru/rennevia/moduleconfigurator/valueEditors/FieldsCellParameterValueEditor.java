/*
 * Shows a register whose bits are named fields as the list of set fields' names, and lets the user
 * toggle those fields in a dialog. CreateEditorView builds the shared cell layout, and UpdateView
 * redraws it whenever the parameter's view state changes. onClick snapshots each field's current
 * bit into a FieldsCellParameterValueDialog. When that dialog closes, parseCommandResult applies
 * the choices on top of the current raw value and passes the result to parameter.SetValue. The
 * edit button starts disabled and is enabled only in the two success states, and only while the
 * view is connected and alarm-locked.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.ArrayList;

import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.EnumValue;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.UnionFieldsDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.UnionFieldsItem;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class FieldsCellParameterValueEditor extends BaseParameterValueEditor implements View.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {

    public FieldsCellParameterValueEditor(ParameterViewModel _parameter, IParametersViewController view_controller) {
        super(_parameter, view_controller);
        // The cast requires the register's data type to be UnionFieldsDataType, otherwise
        // construction throws ClassCastException; the same field list drives UpdateView, onClick
        // and parseCommandResult.
        fields = (UnionFieldsDataType) _parameter.Source().Register().DataType();
    }

    Button _edit;
    TextView _value, _state;
    UnionFieldsDataType fields;

    @Override
    protected View CreateEditorView() {
        View v = CV().Inflate(R.layout.simple_cell_view);
        _state = v.findViewById(R.id.simple_cell_view_state);
        // The raw view-state label is visible only in debug mode.
        if (!CV().IsDebugMode()) {
            _state.setVisibility(View.GONE);
        }
        _value = v.findViewById(R.id.simple_cell_view_value);
        _edit = v.findViewById(R.id.simple_cell_view_edit);

        // Read-only parameters hide the button and never get the listener, so onClick only runs
        // for writable parameters.
        if (!parameter.IsReadOnly()) {
            _edit.setOnClickListener(this);
        } else {
            _edit.setVisibility(View.GONE);
        }
        // Stays disabled until UpdateView sees ReadSuccess or WriteSuccess.
        _edit.setEnabled(false);
        return v;
    }

    @Override
    protected void UpdateView() {
        _state.setText(parameter.ViewState().toString());
        // Every state except the two successes clears the text and disables editing, so a stale
        // value is never shown or edited.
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
                // A missing value shows "Empty", and a value flagged as null shows "Null".
                if (val == null) {
                    _value.setText("Empty");
                } else if (val.IsNull()) {
                    _value.setText("Null");
                } else {
                    // BigInteger(byte[]) reads the bytes as big-endian two's complement, so bit 0
                    // is the lowest bit of the last byte; for example, {0x01, 0x04} is 260, with
                    // bits 2 and 8 set.
                    BigInteger bits = new BigInteger(val.RawData.GetRawData());
                    StringBuilder sb = new StringBuilder();
                    // For each field whose bit is set, the name of every enum entry whose Value is
                    // 1 is appended, separated by "; ". A set field with no such entry adds
                    // nothing.
                    for (UnionFieldsItem field : fields.Fields()) {
                        if (bits.testBit(field.bitOffset)) {
                            for (EnumValue ev : field.Enums())
                                if (ev.Value == 1) {
                                    if (sb.length() > 0)
                                        sb.append("; ");
                                    sb.append(ev.Name);
                                }
                        }
                    }
                    // "NULL" appears when no name was collected, either because no field bit is
                    // set or because no set field has an entry with Value 1. It differs from the
                    // "Null" shown for a null-flagged value.
                    if (sb.length() > 0) {
                        _value.setText(sb.toString());
                    } else {
                        _value.setText("NULL");
                    }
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
                    BigInteger bits = new BigInteger(val.RawData.GetRawData());
                    StringBuilder sb = new StringBuilder();
                    for (UnionFieldsItem field : fields.Fields()) {
                        if (bits.testBit(field.bitOffset)) {
                            for (EnumValue ev : field.Enums())
                                if (ev.Value == 1) {
                                    if (sb.length() > 0)
                                        sb.append("; ");
                                    sb.append(ev.Name);
                                }
                        }
                    }
                    if (sb.length() > 0) {
                        _value.setText(sb.toString());
                    } else {
                        _value.setText("NULL");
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
                ArrayList<FieldsCellItem> items = new ArrayList<>();
                // Each item's initial checked state is the current bit at that field's offset.
                BigInteger bits = new BigInteger(parameter.Value().RawData.GetRawData());
                for (UnionFieldsItem field : fields.Fields()) {
                    items.add(new FieldsCellItem(field, bits.testBit(field.bitOffset)));
                }
                // Both closing paths of the dialog lead back to parseCommandResult through the
                // listeners set below.
                FieldsCellParameterValueDialog fieldsDialog = new FieldsCellParameterValueDialog(CV(), parameter.Title(), items, CV().getContext());
                fieldsDialog.setOnDismissListener(this);
                fieldsDialog.setOnCancelListener(this);
                fieldsDialog.show();
            }
        } catch (Exception ex) {
            Log.e("onClick", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Android follows a cancel with a dismiss, so this parser can run for both events of one
        // closing; only the dialog's IsNeedSave decides whether a value is written.
        parseCommandResult(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        parseCommandResult(dialog);
    }

    /**
     * The new value starts from the current raw value rather than zero, so bits that no field
     * covers keep their state, and each item only sets or clears its own offset. For example,
     * 0b1010 with bit 1 unselected and bit 0 selected becomes 0b1001.
     */
    private void parseCommandResult(DialogInterface dialog) {
        try {
            if (dialog instanceof FieldsCellParameterValueDialog) {
                FieldsCellParameterValueDialog fieldsDialog = (FieldsCellParameterValueDialog) dialog;
                if (fieldsDialog.IsNeedSave) {
                    BigInteger value = new BigInteger(parameter.Value().RawData.GetRawData());
                    for (FieldsCellItem fieldsCellItem : fieldsDialog._values) {
                        if (fieldsCellItem.is_selected)
                            value = value.setBit(fieldsCellItem.item.bitOffset);
                        else
                            value = value.clearBit(fieldsCellItem.item.bitOffset);
                    }
                    ParameterValue val = new ParameterValue();
                    // Each type is encoded as its data type writes it. shortValue keeps the low 16
                    // bits, so for example 0x10005 becomes 5.
                    switch (parameter.Source().Register().DataType().Type()) {
                        case Byte:
                        case Char:
                        case Ushort:
                        case Short:
                            val.SetAsShort(value.shortValue());
                            break;
                        // Long and Ulong go through SetAsInt with intValue, which keeps the low 32
                        // bits.
                        case Long:
                        case Ulong:
                            val.SetAsInt(value.intValue());
                            break;
                        // For any other type, SetValue receives a ParameterValue on which no
                        // setter was called.
                        default:
                            break;
                    }
                    // Only reached when IsNeedSave is true; otherwise the parameter is left
                    // untouched.
                    parameter.SetValue(val);
                }
            }
        } catch (Exception e) {
            // An exception thrown before SetValue leaves the parameter unchanged; it is only
            // logged.
            Log.e("Input", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }
}

/*
 * Dialog for typing a number for a parameter: it prefills the current value and, on save, parses
 * the text, checks it against the format's min and max, and builds a ParameterValue. When the
 * format defines coefficient A or B, the value is stored as a float. Otherwise the register data
 * type selects short, int or float storage. A valid value is kept in _value and the dialog is
 * dismissed. Any parse or range error shows a toast and keeps the dialog open, leaving Value()
 * null.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class DigitInputDialog extends Dialog implements View.OnClickListener {
    EditText txt;
    Button btn;
    private final ParameterViewModel parameter;
    private final IConfigurationView configurationView;

    ParameterValue _value;

    public DigitInputDialog(ParameterViewModel parameter, IConfigurationView configurationView, Context context) {
        super(context);
        this.parameter = parameter;
        this.configurationView = configurationView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(parameter.Title());
        View v = getLayoutInflater().inflate(R.layout.text_value_editor, null);
        setContentView(v);
        txt = v.findViewById(R.id.text_value_editor_textbox);
        // The textbox stays empty when the parameter holds no value.
        if (!parameter.Value().IsNull()) {
            txt.setText(parameter.Value().toString());
        }
        btn = v.findViewById(R.id.text_value_editor_save_button);
        btn.setOnClickListener(this);
    }

    public ParameterValue Value() {
        return _value;
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.text_value_editor_save_button) {
                configurationView.Vibrate();
                String str = txt.getText().toString();
                // Empty text is rejected before parsing, because parseFloat throws on an empty
                // string.
                if (str.length() == 0) {
                    throw new Exception("Value cannot be null");
                }
                // Parsed as a float first, even for integer types, so the range checks apply to
                // every type; for example 12.5 passes this step.
                float val = Float.parseFloat(str);
                ParameterValue pv = null;
                if (parameter.Source().Format() != null) {
                    // With min 0 and max 100, typing 150 throws here with a message naming the
                    // max, and the toast shows it.
                    if (parameter.Source().Format().IsMinValueDefined() && (parameter.Source().Format().MinValue() > val)) {
                        throw new Exception("Value " + val + " is less min value " + parameter.Source().Format().MinValue());
                    }
                    if (parameter.Source().Format().IsMaxValueDefined() && (parameter.Source().Format().MaxValue() < val)) {
                        throw new Exception("Value " + val + " is larger max value " + parameter.Source().Format().MaxValue());
                    }
                    // A defined coefficient keeps the typed float unchanged whatever the register
                    // type, so 12.5 stays 12.5.
                    if (parameter.Source().Format().IsCoeffADefined() || parameter.Source().Format().IsCoeffBDefined()) {
                        pv = new ParameterValue();
                        pv.SetAsFloat(val);
                    }
                }

                if (pv == null) {
                    pv = new ParameterValue();
                    // Integer types are parsed again with Integer.parseInt, so a fraction such as
                    // 12.5 throws here and reaches the toast.
                    switch (parameter.Source().Register().DataType().Type()) {
                        case Byte:
                        case Char:
                        case Ushort:
                        case Short:
                            pv.SetAsShort((short) Integer.parseInt(str));
                            break;
                        case Ulong:
                            pv.SetAsInt(Integer.parseInt(str));
                            break;
                        case Float:
                            pv.SetAsFloat(val);
                            break;
                    }
                }
                // Set only after every check passes; the caller reads Value() once the dialog is
                // dismissed.
                _value = pv;
                dismiss();
            }
        } catch (Exception ex) {
            // Errors leave the dialog open so the text can be corrected and saved again.
            Toast.makeText(getContext(), "Error parse:" + ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }
}

/*
 * A dialog for editing a parameter's text value. It prefills the current value, caps input at
 * max_length characters, and on Save stores the text as a string ParameterValue, then dismisses
 * itself. Value() stays null until Save is pressed, which lets the owning editor tell a save from
 * a cancel in its dismiss listener.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class StringInputDialog extends Dialog implements View.OnClickListener {

    EditText txt;
    private final ParameterViewModel parameter;
    ParameterValue _value;
    private final IConfigurationView configuration_view;
    Button btn;
    private final int max_length;

    public StringInputDialog(int max_length, ParameterViewModel _parameter, IConfigurationView configuration_view) {
        super(configuration_view.getContext());
        this.max_length = max_length;
        parameter = _parameter;
        this.configuration_view = configuration_view;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(parameter.Title());
        // The layout must contain the text box and the save button looked up below.
        View root = getLayoutInflater().inflate(R.layout.string_value_editor, null);
        setContentView(root);

        txt = root.findViewById(R.id.string_value_editor_textbox);
        // TextView applies input filters to setText as well as to typing, so a prefilled value
        // longer than max_length is cut to that length.
        txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max_length)});
        // A parameter with no value, or an empty one, starts with an empty box.
        if (parameter.Value() != null && !parameter.Value().IsNull()) {
            txt.setText(parameter.Value().toString());
        }
        btn = root.findViewById(R.id.string_value_editor_save_button);
        btn.setOnClickListener(this);
    }

    public ParameterValue Value() {
        return _value;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.string_value_editor_save_button) {
                configuration_view.Vibrate();
                String val = txt.getText().toString();
                if (val == null) {
                    val = "";
                }
                // A new value object is built on each save; dismiss then fires the owner's
                // listener, which reads it through Value().
                _value = new ParameterValue();
                _value.SetAsString(val);
                dismiss();
            }
        } catch (Exception ex) {
            // On an error the message is shown as a toast, and the dialog stays open.
            Toast.makeText(getContext(), "Error parse:" + ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }
}

/*
 * Dialog listing FieldsCellItem rows, each with a checkbox and a title. Toggling a checkbox writes
 * straight into that item's is_selected flag in the list passed in by the caller. The save button
 * sets IsNeedSave and dismisses. After dismissal, the caller checks IsNeedSave to tell a save from
 * any other close and reads the flags from its own list.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;

public class FieldsCellParameterValueDialog extends Dialog implements View.OnClickListener {

    Button _ok;
    public ArrayList<FieldsCellItem> _values;
    private final IConfigurationView configuration_view;
    private final String title;

    public boolean IsNeedSave;

    public FieldsCellParameterValueDialog(IConfigurationView configuration_view, String title, ArrayList<FieldsCellItem> values, Context context) {
        super(context);
        this.configuration_view = configuration_view;
        this.title = title;
        _values = values;
        // Stays false until save is pressed; any other way of closing leaves it false.
        IsNeedSave = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        View v = getLayoutInflater().inflate(R.layout.fields_cell_editor, null);
        setContentView(v);

        Button but = v.findViewById(R.id.fields_cell_editor_save);
        but.setOnClickListener(this);

        ListView lst = v.findViewById(R.id.fields_cell_editor_listView);

        final LayoutInflater layoutInflater = getLayoutInflater();

        lst.setAdapter(new ArrayAdapter<FieldsCellItem>(getContext(), 0, _values) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View layout = convertView;
                if (layout == null) {
                    layout = layoutInflater.inflate(R.layout.fields_cell_view, null);
                    CheckBox chb = layout.findViewById(R.id.fields_cell_view_checked);
                    // The listener is attached once per inflated row and finds its item through
                    // the checkbox tag, so a recycled row writes to whichever item it currently
                    // shows.
                    chb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            FieldsCellItem fci = (FieldsCellItem)compoundButton.getTag();
                            fci.is_selected = b;
                        }
                    });
                }
                FieldsCellItem val = getItem(position);

                TextView tx = layout.findViewById(R.id.fields_cell_view_value);
                CheckBox chb = layout.findViewById(R.id.fields_cell_view_checked);
                // The tag is set before setChecked, so the change event fired by setChecked
                // updates the item now shown, with the value that item already holds.
                chb.setTag(val);
                chb.setChecked(val.is_selected);
                tx.setText(val.Title);
                return layout;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the save button is given this listener, so any click here means save.
        IsNeedSave = true;
        configuration_view.Vibrate();
        dismiss();
    }
}

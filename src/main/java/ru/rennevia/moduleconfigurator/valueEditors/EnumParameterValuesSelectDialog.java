/*
 * Modal list of enum entries: each row shows an entry name, and the row matching the current value
 * is highlighted. Tapping a row records that entry and dismisses the dialog. The owner reads
 * SelectedEnum from its dismiss or cancel listener and gets null when the dialog closed without a
 * tap.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.EnumValue;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;

public class EnumParameterValuesSelectDialog extends Dialog implements AdapterView.OnItemClickListener {

    private final IConfigurationView configuration_view;
    private final ArrayList<EnumValue> enums;
    private final ParameterValue value;
    private final String title;
    /**
     * Null until a row is tapped.
     */
    EnumValue _selectedEnumValue;

    public EnumParameterValuesSelectDialog(String title, IConfigurationView configuration_view, ArrayList<EnumValue> enums, ParameterValue value) {
        // The dialog's context comes from the configuration view rather than a separate argument.
        super(configuration_view.getContext());
        this.title = title;
        this.configuration_view = configuration_view;
        this.enums = enums;
        this.value = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView lst = new ListView(getContext());
        setTitle(title);
        setContentView(lst);

        lst.setOnItemClickListener(this);
        lst.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        final LayoutInflater layoutInflater = getLayoutInflater();
        lst.setAdapter(new ArrayAdapter<EnumValue>(getContext(), 0, enums) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tx = null;
                if (convertView == null) {
                    // Rows are reused through convertView, so the background is set in both
                    // branches below; otherwise a recycled highlighted row would keep its colour.
                    tx = (TextView) layoutInflater.inflate(R.layout.text_list_item, null);
                } else {
                    tx = (TextView) convertView;
                }
                tx.setText(enums.get(position).Name);

                Boolean is_selected = false;
                // A null or empty current value highlights no row.
                if (value != null && !value.IsNull()) {
                    // The row of the entry whose Value equals the current value is highlighted.
                    Short id = (Short) value.Value();
                    is_selected = (id == enums.get(position).Value);
                }
                if (is_selected) {
                    tx.setBackgroundResource(R.color.selected_item);
                } else {
                    tx.setBackgroundColor(Color.TRANSPARENT);
                }

                return tx;
            }
        });
    }

    public EnumValue SelectedEnum() {
        return _selectedEnumValue;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        configuration_view.Vibrate();
        // Set before dismiss, so dismiss listeners already see the choice.
        _selectedEnumValue = enums.get(i);
        dismiss();
    }
}

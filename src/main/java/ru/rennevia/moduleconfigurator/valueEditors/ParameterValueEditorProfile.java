package ru.rennevia.moduleconfigurator.valueEditors;

import android.util.Log;

import ru.rennevia.moduleconfigurator.moduleprofile.EParametrValueType;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class ParameterValueEditorProfile {

    /**
     * Picks an editor by the parameter's UiEditorType, using exact, case-sensitive matches.
     * Returns null for unknown types, and for "Array" unless the element type is Char.
     */
    public static IParameterValueEditor GetEditor(IParametersViewController id,ParameterViewModel parameter)
    {
        String uiEdType = parameter.UiEditorType();
        Log.d("UiEditorType",uiEdType);
        if(uiEdType.equals("Bool")) {
            return new BoolParameterValueEditor(parameter,id);
        }
        if(uiEdType.equals("Enum")) {
            return new EnumParameterValueEditor(id.ConfigurationView(),parameter,id);
        }
        if(uiEdType.equals("SimpleCell")) {
            return new SimpleCellParameterValueEditor(parameter,id);
        }
        if(uiEdType.equals("Fields")) {
            return new FieldsCellParameterValueEditor(parameter,id);
        }
        if(uiEdType.equals("Array") && parameter.Source().Register().DataType().Type()== EParametrValueType.Char) {
            return new StringCellParameterValueEditor(parameter,id);
        }
        return null;
    }

}

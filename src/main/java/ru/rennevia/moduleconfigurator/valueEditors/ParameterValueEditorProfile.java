/*
 * Picks the editor class for a parameter from its UI editor type string, so each parameter kind
 * gets a matching cell.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.util.Log;

import ru.rennevia.moduleconfigurator.moduleprofile.EParametrValueType;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

public class ParameterValueEditorProfile {

    public static IParameterValueEditor GetEditor(IParametersViewController view_controller,ParameterViewModel parameter)
    {
        // Matching uses exact, case-sensitive string comparison, and the first matching branch
        // wins.
        String uiEdType = parameter.UiEditorType();
        Log.d("UiEditorType",uiEdType);
        if(uiEdType.equals("Bool")) {
            return new BoolParameterValueEditor(parameter,view_controller);
        }
        if(uiEdType.equals("Enum")) {
            return new EnumParameterValueEditor(view_controller.ConfigurationView(),parameter,view_controller);
        }
        if(uiEdType.equals("SimpleCell")) {
            return new SimpleCellParameterValueEditor(parameter,view_controller);
        }
        if(uiEdType.equals("Fields")) {
            return new FieldsCellParameterValueEditor(parameter,view_controller);
        }
        // "Array" maps to the string editor only when the element type is Char.
        if(uiEdType.equals("Array") && parameter.Source().Register().DataType().Type()== EParametrValueType.Char) {
            return new StringCellParameterValueEditor(parameter,view_controller);
        }
        // Other arrays and unrecognised type strings get no editor, so callers must handle a null
        // result.
        return null;
    }

}

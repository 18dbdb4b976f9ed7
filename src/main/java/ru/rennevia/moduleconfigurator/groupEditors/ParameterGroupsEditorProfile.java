/*
 * Chooses the editor for a parameter group from the group's UI type. Exactly "BI24Indicator" gets
 * a Bi24DigitEditor; any other value, null included, gets a SimpleParameterGroupEditor.
 */
package ru.rennevia.moduleconfigurator.groupEditors;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.bi24.Bi24DigitEditor;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterGroupViewModel;

public class ParameterGroupsEditorProfile {


    public static IParameterGroupEditor GetEditor(IConfigurationView configuration_view, ParameterGroupViewModel parameterGroupViewModel) throws Exception {
        String uiType = parameterGroupViewModel.Group().UiType();
        // The null check comes first, and the comparison is case-sensitive.
        if (uiType != null && uiType.equals("BI24Indicator"))
            return new Bi24DigitEditor( configuration_view,parameterGroupViewModel);
        return new SimpleParameterGroupEditor(configuration_view,parameterGroupViewModel);
    }
}

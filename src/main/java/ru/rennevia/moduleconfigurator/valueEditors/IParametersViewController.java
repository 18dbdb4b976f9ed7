/*
 * Lets editors report data changes and reach the configuration view they draw into.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import ru.rennevia.moduleconfigurator.IConfigurationView;

public interface IParametersViewController {

    void DataChanges(IParameterValueEditor valueEditor);

    IConfigurationView ConfigurationView();
}

/*
 * The contract every parameter editor meets: build its view and react to state changes.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import android.view.ViewGroup;

public interface IParameterValueEditor {
    void CreateOrUpdateEditorView(ViewGroup container);
    void ViewStateUpdated();
}

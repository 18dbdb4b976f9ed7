/*
 * Callback contract with one method, signalling that a parameter value changed.
 */
package ru.rennevia.moduleconfigurator.viewmodel;

public interface IParameterValueChanged {
    public void OnParameterValueChange();
}

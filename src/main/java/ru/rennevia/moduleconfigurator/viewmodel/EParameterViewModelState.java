/*
 * Stages of reading or writing one parameter's value, set by ParameterViewModel.
 */
package ru.rennevia.moduleconfigurator.viewmodel;

public enum EParameterViewModelState {
    None,
    ReadingValue,
    ReadSuccess,
    ReadFailed,
    WritingValue,
    WriteSuccess,
    WriteFailed
}

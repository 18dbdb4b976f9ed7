/*
 * Describes a register: its access mode, its address, and the data type used to parse and size its
 * value.
 */
package ru.rennevia.moduleconfigurator.moduleprofile;

public interface IRegister {
    ERegisterAccessMode RegisterAccessMode();

    int Address();

    IParameterDataType DataType();
}

/*
 * Read and write permissions that a register reports through its RegisterAccessMode method.
 */
package ru.rennevia.moduleconfigurator.moduleprofile;

public enum ERegisterAccessMode {
    ReadWrite,
    ReadOnly,
    WriteOnly
}

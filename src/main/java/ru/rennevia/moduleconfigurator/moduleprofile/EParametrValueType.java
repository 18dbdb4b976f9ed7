/*
 * Value types that a parameter data type can report through its Type method.
 */
package ru.rennevia.moduleconfigurator.moduleprofile;

public enum EParametrValueType {

        Float,
        Ulong,
        Ushort,
        Short,
        Byte,
        Char,
        Long
    }

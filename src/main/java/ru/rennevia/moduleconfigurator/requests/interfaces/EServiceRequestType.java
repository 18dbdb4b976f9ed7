/*
 * Service operations; the factory picks SetModeSPI or SetModeI2C2 per interface.
 */
package ru.rennevia.moduleconfigurator.requests.interfaces;

public enum EServiceRequestType {
    ReadVersion,
    SetModeI2C1,
    SetModeI2C2,
    SetModeSPI,
    StopCurrentMode,
    ReadCurrentMode
}

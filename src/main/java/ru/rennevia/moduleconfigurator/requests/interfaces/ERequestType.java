/*
 * Kinds of request; providers choose frame building and parsing by it.
 */
package ru.rennevia.moduleconfigurator.requests.interfaces;

public enum  ERequestType {

    CheckConnectionToModule,

    ServiceCommand,

    Command,

    ReadData,

    WriteData
}

/*
 * Names a communication channel, picks one module profile from candidates by scanning, and creates
 * its provider.
 */
package ru.rennevia.moduleconfigurator.communication;

import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfileInfo;

public interface ICommunicationInterfaceProfile {

    public String CommunicationName();

    public IModuleProfileInfo ScanDevices(Iterable<IModuleProfileInfo> modules);

    ICommunicationInterfaceProvider CreateCommunicationProvider();
}

/*
 * Builds a provider from an interface name, data stream, module address and callback.
 */
package ru.rennevia.moduleconfigurator.requests.interfaces;

public interface IRequestProviderFactory {

    IRequestProvider CreateProvider(String communicationInterface, IDataStream dataStream, short moduleAddress, IRequestProviderCallback callback) throws Exception;
}

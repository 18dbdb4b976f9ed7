/*
 * Provider contract: run requests, initialise the interface, clear queue, dispose.
 */
package ru.rennevia.moduleconfigurator.requests.interfaces;

public interface IRequestProvider {

    void dispose();

    void DoRequest(IRequest request) throws Exception;

    void InitInterface();

    void ClearQueue();
}

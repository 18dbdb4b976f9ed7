/*
 * Notifications for connection loss, interface init result, and starting or stopping request
 * processing.
 */
package ru.rennevia.moduleconfigurator.requests.interfaces;

public interface IRequestProviderCallback {
    void onConnectionLost();

    void InitInterfaceSuccess();

    void InitInterfaceFailed();

    void StopProceedRequests();

    void StartProceedRequests();
}

/*
 * Callback that receives a request paired with its response.
 */
package ru.rennevia.moduleconfigurator.requests.interfaces;

public interface IResponseReceiver {

    void ProcessResponse(IRequest request, IResponse response);
}

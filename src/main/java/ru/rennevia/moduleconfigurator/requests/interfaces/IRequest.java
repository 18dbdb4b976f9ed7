/*
 * Request contract: its type, a response handler, and post-request delay.
 */
package ru.rennevia.moduleconfigurator.requests.interfaces;

public interface IRequest {


    ERequestType GetRequestType();

    void ProcessResponse(IResponse response);

    int getSleepTimeOutBeforeNextRequest();

}

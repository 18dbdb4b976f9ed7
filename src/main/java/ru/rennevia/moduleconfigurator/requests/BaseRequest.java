/*
 * Common base for requests: it stores the request type and a required response receiver, and hands
 * every response back to that receiver together with the request itself, so one receiver can serve
 * many requests.
 */
package ru.rennevia.moduleconfigurator.requests;

import java.util.Objects;

import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;

public abstract class BaseRequest implements IRequest {
    private final ERequestType _requestType;
    private final IResponseReceiver _responseReceiver;

    @Override
    public ERequestType GetRequestType() {
        return _requestType;
    }
    @Override
    public void ProcessResponse(IResponse response) {
        // Passes this request along so the receiver can branch on its type, as the provider does
        // for connection checks.
        _responseReceiver.ProcessResponse(this,response);
    }

    /**
     * A missing receiver throws NullPointerException with the message "responseReceiver"; the
     * request type is not checked.
     */
    public BaseRequest(IResponseReceiver responseReceiver, ERequestType requestType) throws NullPointerException {
        Objects.requireNonNull(responseReceiver, "responseReceiver");

        _responseReceiver = responseReceiver;
        _requestType = requestType;
    }

    @Override
    public int getSleepTimeOutBeforeNextRequest() {
        return 0;
    }
}

/*
 * Queue entry pairing a request with its frame, built once when queued, so the worker sends those
 * bytes and returns the reply to that same request.
 */
package ru.rennevia.moduleconfigurator.requests.imp;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;

public class QueueRequestData {
    private final IRequest request;

    private final UnsignedByteArray data;

    public QueueRequestData(IRequest request, UnsignedByteArray data)
    {
        this.request = request;
        this.data = data;
    }

    public IRequest getRequest() {
        return request;
    }

    public UnsignedByteArray getData() {
        return data;
    }

}

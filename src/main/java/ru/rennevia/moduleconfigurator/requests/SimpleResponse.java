/*
 * Response holding only a result type. It is the base for error and read-data responses, and
 * GetResponseType is final so subclasses cannot change how the type is reported.
 */
package ru.rennevia.moduleconfigurator.requests;

import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;

public class SimpleResponse implements IResponse {
    private final EResponseType responseType;

    @Override
    public final EResponseType GetResponseType() {
        return responseType;
    }

    public SimpleResponse(EResponseType responseType)
    {
        this.responseType=responseType;
    }
}

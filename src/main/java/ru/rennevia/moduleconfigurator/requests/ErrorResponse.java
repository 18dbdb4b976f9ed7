/*
 * Response of type Error carrying a text message, used when decoding a reply throws and the
 * message must still reach the request's receiver.
 */
package ru.rennevia.moduleconfigurator.requests;

import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;

public class ErrorResponse extends SimpleResponse {
    private final String error_message;
    public String ErrorMessage()
    {
        return error_message;
    }

    public ErrorResponse(String error_message)
    {
        super(EResponseType.Error);
        this.error_message=error_message;
    }
}

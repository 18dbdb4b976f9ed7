/*
 * Response pairing a result type with the bytes read from a register; the data is null when the
 * read decoder did not reach its success path.
 */
package ru.rennevia.moduleconfigurator.requests;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;

public class ReadDataResponse extends SimpleResponse {
    private final UnsignedByteArray data;
    public UnsignedByteArray Data()
    {
        return data;
    }

    public ReadDataResponse(EResponseType responseType, UnsignedByteArray data)
    {
        super(responseType);
        this.data = data;
    }
}

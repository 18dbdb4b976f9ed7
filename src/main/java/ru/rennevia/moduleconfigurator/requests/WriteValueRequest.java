/*
 * WriteData request carrying a register address and the bytes to write; the constructor rejects
 * negative addresses and null data, so providers read both without further checks.
 */
package ru.rennevia.moduleconfigurator.requests;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;

public class WriteValueRequest extends BaseRequest {
    private final short _registerAddress;
    private final UnsignedByteArray _data;

    public short RegisterAddress() {
        return _registerAddress;
    }

    public UnsignedByteArray getData() {
        return _data;
    }

    public WriteValueRequest(short registerAddress, UnsignedByteArray data, IResponseReceiver responseReceiver) throws Exception {
        super(responseReceiver, ERequestType.WriteData);

        if (registerAddress < 0)
            throw new Exception("registerAddress<0");

        // Empty data is accepted and only null is rejected. This check runs after the base
        // constructor, so a null receiver fails first with NullPointerException.
        if (data == null)
            throw new Exception("data==null");

        _registerAddress = registerAddress;
        _data = data;
    }
}

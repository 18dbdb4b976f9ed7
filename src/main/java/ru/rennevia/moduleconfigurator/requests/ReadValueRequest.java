/*
 * ReadData request naming a register address and how many bytes to read, validated on construction
 * so only addresses from 0 and lengths that fit one byte are queued.
 */
package ru.rennevia.moduleconfigurator.requests;

import ru.rennevia.moduleconfigurator.moduleprofile.IRegister;
import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;

public class ReadValueRequest extends BaseRequest {
    private final short _registerAddress;
    private final short _dataLength;

    public short RegisterAddress() {
        return _registerAddress;
    }

    public short getDataLength() {
        return _dataLength;
    }

    public ReadValueRequest(short registerAddress, short dataLength, IResponseReceiver responseReceiver) throws Exception {
        super(responseReceiver, ERequestType.ReadData);

        if (registerAddress < 0)
            throw new Exception("registerAddress<0");

        // The length must fit the single length byte of the read frame: 0 through 255 inclusive.
        if (dataLength < 0 || dataLength > 255)
            throw new Exception("data length out of range [0,255]");

        _registerAddress = registerAddress;
        _dataLength = dataLength;
    }
    public ReadValueRequest(IRegister register, IResponseReceiver responseReceiver) throws Exception
    {
        // Address and byte length are narrowed to short before the checks, so an address of 40000
        // becomes -25536 and is rejected as negative.
        this((short)register.Address(),(short)register.DataType().GetByteLength(), responseReceiver);
    }
}

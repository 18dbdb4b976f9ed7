/*
 * Builds and decodes the byte frames for write, command and read requests to a module in I2C1
 * mode, and sets the interface up by queuing a stop, a mode switch and a connection check.
 * Commands are sent as one-byte writes of the command code to the command's register. Write frames
 * are 0x42, module address, register, byte count, data, 0x01; read frames are 0x44, module
 * address, register, length, 0x01. Replies are checked field by field against the request and the
 * provider's address.
 */
package ru.rennevia.moduleconfigurator.requests.imp;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.moduleprofile.ICommand;
import ru.rennevia.moduleconfigurator.requests.CommandRequest;
import ru.rennevia.moduleconfigurator.requests.ReadDataResponse;
import ru.rennevia.moduleconfigurator.requests.ReadValueRequest;
import ru.rennevia.moduleconfigurator.requests.ServiceRequest;
import ru.rennevia.moduleconfigurator.requests.SimpleResponse;
import ru.rennevia.moduleconfigurator.requests.TestConnectionRequest;
import ru.rennevia.moduleconfigurator.requests.WriteValueRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;
import ru.rennevia.moduleconfigurator.requests.interfaces.EServiceRequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProviderCallback;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;

public class I2C1RequestProvider extends BaseRequestProvider {

    public I2C1RequestProvider(IDataStream dataStream, short module_address, IRequestProviderCallback requestProviderCallback) throws Exception {
        super(dataStream, module_address, requestProviderCallback);
    }

    @Override
    protected UnsignedByteArray GetBytes(IRequest request) throws Exception {
        UnsignedByteArray data = null;
        // Service and connection-check frames are built by the base class, so only these three
        // types arrive here; any other type leaves data null.
        switch (request.GetRequestType()) {
            case Command:
                // A command becomes a one-byte write of its command code to its register, with the
                // int address narrowed to short.
                CommandRequest commandRequest = (CommandRequest) request;
                ICommand command = commandRequest.Command();
                int registerAddress = command.Register().Address();
                UnsignedByteArray value = new UnsignedByteArray(1);
                value.SetByte(0, command.GetCommandCode());
                data = fillWriteCommand(value, (short) (registerAddress));
                break;
            case WriteData:
                WriteValueRequest writeValueRequest = (WriteValueRequest) request;
                data = fillWriteCommand(writeValueRequest.getData(), writeValueRequest.RegisterAddress());
                break;
            case ReadData:
                ReadValueRequest readRequest = (ReadValueRequest) request;
                // Five-byte read frame; for example, module 0x50, register 0x10 and length 4 give
                // 0x44 0x50 0x10 0x04 0x01.
                data = new UnsignedByteArray(5);
                data.SetByte(0, (short) 0x44);
                data.SetByte(1, address);
                data.SetByte(2, readRequest.RegisterAddress());
                data.SetByte(3, readRequest.getDataLength());
                data.SetByte(4, (short) 0x01);
                return data;
        }
        return data;
    }

    private UnsignedByteArray fillWriteCommand(UnsignedByteArray data, short registerAddress) throws Exception {
        // The frame is the data length plus five bytes: four header bytes, the data from index 4,
        // and a trailing 0x01. A two-byte value gives seven bytes, with data at indexes 4 and 5
        // and 0x01 at index 6.
        UnsignedByteArray newCommand = new UnsignedByteArray(data.length() + 5);
        newCommand.SetByte(0, (short) (0x42));
        newCommand.SetByte(1, address);
        newCommand.SetByte(2, registerAddress);
        // The byte count is the data length as one byte; byte 3 of the write reply is compared
        // against the same count.
        newCommand.SetByte(3, (short) data.length());
        // The read path uses the same GetReverseBytesArray call on reply data, so written and read
        // values pass through the same byte ordering.
        newCommand.SetBytesArray(4, data.GetReverseBytesArray(0, data.length()));
        newCommand.SetByte(newCommand.length() - 1, (short) 0x01);
        return newCommand;
    }

    @Override
    protected IResponse GetResponse(IRequest request, UnsignedByteArray response) {
        IResponse iResponse = null;
        switch (request.GetRequestType()) {
            case WriteData:
                WriteValueRequest writeValueRequest = (WriteValueRequest) request;
                iResponse = processWriteRequest(writeValueRequest.RegisterAddress(), writeValueRequest.getData().length(), response);
                break;
            case Command:
                CommandRequest commandRequest = (CommandRequest) request;
                // The expected count is 1 because a command frame carries only the one-byte
                // command code.
                iResponse = processWriteRequest((short) commandRequest.Command().Register().Address(), 1, response);
                break;
            case ReadData:
                iResponse = processReadRequest(request, response);
                break;
        }
        return iResponse;
    }

    protected IResponse processWriteRequest(short registerAddress, int commandDataLength, UnsignedByteArray response) {
        // ErrorReceiveCrc stays the result for any first byte other than 0x42 or 0xC2.
        EResponseType responseType = EResponseType.ErrorReceiveCrc;
        short responseCommand = response.GetByte(0);
        // Checks run in order and the first mismatch wins: module address, register, byte count,
        // then byte 4 must be 0x00. For example, a two-byte write to register 0x10 succeeds on
        // 0x42, address, 0x10, 0x02, 0x00.
        if (responseCommand == 0x42) {
            if (response.GetByte(1) != address)
                responseType = EResponseType.ErrorResponseModuleAddress;
            else if (response.GetByte(2) != registerAddress)
                responseType = EResponseType.ErrorResponseRegisterAddress;
            else if (response.GetByte(3) != commandDataLength)
                responseType = EResponseType.ErrorWriteData;
            else if (response.GetByte(4) == 0x00)
                responseType = EResponseType.Success;
            else
                responseType = EResponseType.ErrorWriteData;
        } else if (responseCommand == 0xC2)
            responseType = EResponseType.ErrorResponseCommand;
        return new SimpleResponse(responseType);
    }

    protected IResponse processReadRequest(IRequest request, UnsignedByteArray response) {
        // Data stays null on each path except success, so receivers must check the type before
        // reading Data.
        EResponseType responseType = EResponseType.ErrorReceiveCrc;
        ReadValueRequest readRequest = (ReadValueRequest) request;
        short command = response.GetByte(0);
        UnsignedByteArray data = null;
        if (command == 0x44) {
            if (response.GetByte(1) != address)
                responseType = EResponseType.ErrorResponseModuleAddress;
        else if (response.GetByte(2) != readRequest.RegisterAddress())
            responseType = EResponseType.ErrorResponseRegisterAddress;
        else {
            // The byte count comes from byte 3 of the reply, not from the requested length; for
            // example, 0x44, address, register, 0x02, b1, b2 yields two bytes taken from index 4.
            int responseDataSize = response.GetByte(3);
            data = response.GetReverseBytesArray(4, responseDataSize);
            data.Log("Read_Data_Response:");
            responseType = EResponseType.Success;
        }
        } else if (command == 0x4C)//read command wasn`t executed
        {
            responseType = EResponseType.ErrorResponseCommand;
        }
        return new ReadDataResponse(responseType, data);
    }

    /**
     * Queues stop-mode, then I2C1 mode, then a connection check, all answered to this provider. If
     * one fails to queue, the rest are skipped and the callback is told the init failed.
     */
    @Override
    public void InitInterface() {
        // The two service requests are queued at top priority and the connection check at low
        // priority; only the check's result reaches the init callbacks, through ProcessResponse.
        try {
            DoRequest(new ServiceRequest(EServiceRequestType.StopCurrentMode, this));
            DoRequest(new ServiceRequest(EServiceRequestType.SetModeI2C1, this));
            DoRequest(new TestConnectionRequest(this));
        } catch (Exception e) {
            _requestProviderCallback.InitInterfaceFailed();
        }
    }
}

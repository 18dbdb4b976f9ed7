/*
 * Implements the byte protocol shared by the SPI and I2C2 modes. GetBytes turns a read, write or
 * command request into a frame, and GetResponse checks the reply against that same request and
 * wraps the outcome. Read frames start with 'D' and write frames with 'B'. Both carry the module
 * address, a two-byte register address at offsets 2–3 and a length at offset 4. Commands reuse the
 * write frame, sending one code byte to the command's register. InitInterface switches the module
 * into the mode chosen at construction.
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
import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;
import ru.rennevia.moduleconfigurator.requests.interfaces.EServiceRequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProviderCallback;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;

public class SPIOrI2C2RequestProvider extends BaseRequestProvider {
    /**
     * Set-mode service command sent by InitInterface; the factory passes SetModeSPI or
     * SetModeI2C2.
     */
    private final EServiceRequestType _setModeCommand;

    public SPIOrI2C2RequestProvider(IDataStream dataStream, short address, IRequestProviderCallback callback, EServiceRequestType setModeCommand) throws Exception {
        super(dataStream, address, callback);
        _setModeCommand = setModeCommand;
    }

    /**
     * Builds the outgoing frame from the request type; CheckConnectionToModule and ServiceCommand
     * requests are not handled in this switch and yield null.
     */
    @Override
    protected UnsignedByteArray GetBytes(IRequest request) throws Exception {
        UnsignedByteArray dataForWrite = null;
        ERequestType requestType = request.GetRequestType();
        switch (requestType){
            case ReadData:
                ReadValueRequest readValueRequest = (ReadValueRequest) request;
                // Read frame is always 6 bytes: 'D', module address, register at 2–3, requested
                // length at 4, and a final byte fixed at 1.
                UnsignedByteArray dataForSend = new UnsignedByteArray(6);
                dataForSend.SetByte(0, (short) 'D'); // Данные на чтение
                dataForSend.SetByte(1, address); // Адрес модуля
                dataForSend.SetUshort(2, (char) readValueRequest.RegisterAddress()); // Адрес регистра
                dataForSend.SetByte(4, readValueRequest.getDataLength()); // Количество байт для чтения
                dataForSend.SetByte(5, (short)1); //CRC
                dataForWrite = dataForSend;
                break;
            case WriteData:
                WriteValueRequest writeValueRequest = (WriteValueRequest) request;
                dataForWrite = fillWriteCommand(writeValueRequest.getData(), writeValueRequest.RegisterAddress());
                break;
            case Command:
                CommandRequest commandRequest = (CommandRequest) request;
                ICommand command = commandRequest.Command();
                // A command is one byte, so the write frame built below is 7 bytes with the code
                // at index 5.
                UnsignedByteArray data = new UnsignedByteArray(1);
                data.SetByte(0,command.GetCommandCode());
                dataForWrite = fillWriteCommand(data, (short) command.Register().Address());
                break;
        }
        return dataForWrite;
    }

    /**
     * Frame size is data length plus 6: header bytes 0–4, data from index 5 as returned by
     * GetReverseBytesArray, and one trailing byte set to 1. For 2 data bytes that gives 8 bytes,
     * with data at 5–6 and the trailer at 7.
     */
    private UnsignedByteArray fillWriteCommand(UnsignedByteArray data, short regAddress) throws Exception {
        UnsignedByteArray dataForSend = new UnsignedByteArray(data.length() + 6);
        dataForSend.SetByte(0, (short) 'B'); //Запись данных
        dataForSend.SetByte(1, address); // Адрес модуля
        dataForSend.SetUshort(2, (char) regAddress); // Адрес регистра
        dataForSend.SetByte(4, (short) data.length()); //Количество передаваемых значений
        dataForSend.SetBytesArray(5, data.GetReverseBytesArray(0, data.length()));
        dataForSend.SetByte(dataForSend.length() - 1,(short)1);
        return dataForSend;
    }

    /**
     * Dispatches the reply to the checker for the request's type. A command is checked as a
     * one-byte write to its register, matching the single code byte sent by GetBytes. Other
     * request types return null.
     */
    @Override
    protected IResponse GetResponse(IRequest request, UnsignedByteArray response) {
        IResponse result = null;

        ERequestType requestType = request.GetRequestType();
        switch (requestType) {
            case ReadData:
                result = processReadRequest(request, response);
                break;
            case WriteData:
                WriteValueRequest writeValueRequest = (WriteValueRequest) request;
                result = processWriteRequest(writeValueRequest.RegisterAddress(), writeValueRequest.getData().length(), response);
                break;
            case Command:
                CommandRequest commandRequest = (CommandRequest) request;
                ICommand command = commandRequest.Command();
                result = processWriteRequest((short) command.Register().Address(), 1, response);
                break;
        }
        return result;
    }

    /**
     * Checks the reply field by field and stops at the first mismatch: command byte 'B', module
     * address, register address, echoed length, then the result byte at offset 5, which must be 0
     * for Success. A first byte of 194 gives ErrorResponseCommand, and any other first byte leaves
     * the initial ErrorReceiveCrc.
     */
    protected IResponse processWriteRequest(short regAddress, int dataLength, UnsignedByteArray response) {
        EResponseType responseType = EResponseType.ErrorReceiveCrc;

        short modeResponseCommand = response.GetByte(0);
        if (modeResponseCommand == 'B') {
            short modeResponseModuleAddress = response.GetByte(1);
            if (modeResponseModuleAddress != address)
                responseType = EResponseType.ErrorResponseModuleAddress;
            else {
                char modeResponseRegisterAddress = (char) response.GetUshort(2);
                if (modeResponseRegisterAddress != (char) regAddress)
                    responseType = EResponseType.ErrorResponseRegisterAddress;
                else {
                    short modeResponseDataLength = response.GetByte(4);
                    if (modeResponseDataLength != dataLength)
                        responseType = EResponseType.ErrorWriteData;
                    else {
                        short modeResponseResult = response.GetByte(5);
                        if (modeResponseResult == 0)
                            responseType = EResponseType.Success;
                        else
                            responseType = EResponseType.ErrorWriteData;
                    }
                }
            }
        } else if (modeResponseCommand == 194)
            responseType = EResponseType.ErrorResponseCommand;
        return new SimpleResponse(responseType);
    }

    /**
     * Accepts a 'D' reply whose module and register addresses match, then reads the length at
     * offset 4 and takes that many data bytes from offset 5. For example, 'D', address, register,
     * 2, x, y yields a 2-byte value from offsets 5–6. A first byte of 'L' gives
     * ErrorResponseCommand and anything else gives ErrorReceiveCrc. The value stays null on every
     * non-success path.
     */
    protected IResponse processReadRequest(IRequest request, UnsignedByteArray response) {
        EResponseType responseType = EResponseType.ErrorReceiveCrc;
        int position = 0;
        UnsignedByteArray value = null;
        ReadValueRequest readValueRequest = (ReadValueRequest) request;

        short modeResponseCommand = response.GetByte(0);
        if (modeResponseCommand == 'D') {
            short modeResponseModuleAddress = response.GetByte(1);
            if (modeResponseModuleAddress != address)
                responseType = EResponseType.ErrorResponseModuleAddress;
            else {
                char modeResponseRegisterAddress = (char) response.GetUshort(2);
                if (modeResponseRegisterAddress != readValueRequest.RegisterAddress())
                    responseType = EResponseType.ErrorResponseRegisterAddress;
                else {
                    // position is post-incremented, so the length is read at 4 and the data begin
                    // at 5.
                    position = 4;
                    short modeDataLength = response.GetByte(position++);
                    value = response.GetReverseBytesArray(position, modeDataLength);
                    value.Log("Read_Data_Response:");
                    responseType = EResponseType.Success;
                }
            }
        } else if (modeResponseCommand == 'L')
            responseType = EResponseType.ErrorResponseCommand;
        return new ReadDataResponse(responseType, value);
    }

    /**
     * Sends three service-level requests in order: stop the current mode, set this provider's
     * mode, then test the connection.
     */
    @Override
    public void InitInterface() {
        // An exception in any step skips the remaining steps and is reported as a failed init.
        try {
            DoRequest(new ServiceRequest(EServiceRequestType.StopCurrentMode, this));
            DoRequest(new ServiceRequest(_setModeCommand, this));
            DoRequest(new TestConnectionRequest(this));
        } catch (Exception exc) {
            _requestProviderCallback.InitInterfaceFailed();
        }
    }
}

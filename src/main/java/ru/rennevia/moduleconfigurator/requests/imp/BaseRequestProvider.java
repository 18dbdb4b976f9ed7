/*
 * Runs one worker thread per provider that takes queued requests, sends each prebuilt frame
 * through the data stream, decodes the reply and hands the response back to its request. DoRequest
 * builds the frame on the caller's thread with GetBaseBytes, which leaves write, command and read
 * frames to the subclass and builds service and connection-check frames itself. Replies pass
 * CheckResponseForErrors before a per-type decoder. The worker waits on requestQueue, which
 * DoRequest and dispose notify, and it reads isActive under sync_object. As a response receiver,
 * the provider turns connection-check results into init callbacks.
 */
package ru.rennevia.moduleconfigurator.requests.imp;

import android.util.Log;

import java.util.Objects;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.requests.ErrorResponse;
import ru.rennevia.moduleconfigurator.requests.ServiceRequest;
import ru.rennevia.moduleconfigurator.requests.SimpleResponse;
import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProvider;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProviderCallback;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;

public abstract class BaseRequestProvider implements IRequestProvider, Runnable, IResponseReceiver {

    private static final String TAG = "RequestProvider";
    /**
     * Module address written into connection-check frames here and into the subclass's frames, and
     * the value that subclass replies are compared against.
     */
    protected final short address;

    /**
     * Subclass hook that builds the frame for WriteData, Command and ReadData requests; an
     * exception here propagates out of DoRequest, and nothing is queued.
     */
    protected abstract UnsignedByteArray GetBytes(IRequest request) throws Exception;

    /**
     * Subclass hook that decodes a reply which already passed CheckResponseForErrors, so the reply
     * is non-null and at least four bytes long.
     */
    protected abstract IResponse GetResponse(IRequest request, UnsignedByteArray response) throws Exception;

    protected final IRequestProviderCallback _requestProviderCallback;

    /**
     * Lock guarding isActive between dispose and the worker thread.
     */
    private final Object sync_object = new Object();
    private final IDataStream data_stream;

    private final RequestQueue requestQueue = new RequestQueue();

    /**
     * Cleared only by dispose. The worker stops at its next loop check, so requests queued after
     * dispose are never sent.
     */
    private boolean isActive = true;

    public BaseRequestProvider(final IDataStream data_stream, final short address, final IRequestProviderCallback requestProviderCallback) throws Exception {
        if (data_stream == null)
            throw new Exception("data_stream");
        if (requestProviderCallback == null)
            throw new Exception("requestProviderCallback");
        this.data_stream = data_stream;
        _requestProviderCallback = requestProviderCallback;
        this.address = address;
        // The worker starts as the last step here, but still before any subclass constructor body
        // runs, so run must not rely on fields set in subclass constructors.
        new Thread(this, "RequestProvider").start();
    }

    public void DoRequest(IRequest request) throws Exception {
        Objects.requireNonNull(data_stream, "request");

        // The frame is built here on the caller's thread, so a request whose bytes cannot be built
        // throws to the caller instead of reaching the queue.
        QueueRequestData data = new QueueRequestData(request, GetBaseBytes(request));
        switch (request.GetRequestType()) {
            case WriteData:
            case Command:
            case ReadData:
                requestQueue.PutLowLevelPriority(data);
                break;
            case CheckConnectionToModule:
                requestQueue.PutLowLevelPriority(data);
                break;
            // Service commands go to the top-priority level; all other supported types share the
            // low level.
            case ServiceCommand:
                requestQueue.PutTopLevelPriority(data);
                break;
            default:
                throw new Exception("Request with type "+request.GetRequestType()+" is not supported");
        }
        // Notifying under the queue's own monitor matches the worker's wait, which checks
        // emptiness again under the same lock, so the wake-up cannot be lost.
        synchronized (requestQueue) {
            requestQueue.notify();
        }
    }

    protected UnsignedByteArray GetBaseBytes(IRequest request) throws Exception {
        UnsignedByteArray bytes = null;
        if (request == null)
            throw new Exception("Request cannot be null");
        switch (request.GetRequestType()) {
            case WriteData:
            case Command:
            case ReadData:
                bytes = GetBytes(request);
                break;
            case ServiceCommand:
                ServiceRequest serviceRequest = (ServiceRequest) request;
                // Service frame is 0x10, the operation's register byte, then 0x01; for example,
                // SetModeI2C1 gives 0x10 0x20 0x01.
                bytes = new UnsignedByteArray(3);
                bytes.SetByte(0, (short)0x10);
                bytes.SetByte(1, serviceRequest.GetServiceRegister());
                bytes.SetByte(2, (short) 0x01);
                break;
            case CheckConnectionToModule:
                // Connection-check frame is 0x40, the module address, then 0x01. Types not listed
                // leave bytes null, and the switch in DoRequest then rejects them.
                bytes = new UnsignedByteArray(3);
                bytes.SetByte(0, (short)0x40);
                bytes.SetByte(1, address);
                bytes.SetByte(2, (short) 0x01);
                break;
        }
        return bytes;
    }

    private IResponse GetResponseBase(IRequest request, UnsignedByteArray responseData) throws Exception {
        // Transport and module errors are screened first, so the decoders below only see replies
        // of at least four bytes whose first byte is not above 0x80.
        IResponse errorResponse = CheckResponseForErrors(responseData);

        if (errorResponse != null)
            return errorResponse;

        switch (request.GetRequestType()) {
            case WriteData:
            case Command:
            case ReadData:
                return GetResponse(request, responseData);
            case ServiceCommand:
                return processServiceRequest(request, responseData);
            case CheckConnectionToModule:
                // A connection check needs 0x40 as the first byte or it throws. Byte 2 then
                // decides: 0x01 gives Success and anything else gives Error.
                short command = responseData.GetByte(0);
                if (command != 0x40)
                    throw new Exception("Excepted first byte to be 64 (command) but was " + command);
                if (responseData.GetByte(2) == 0x01)
                    return new SimpleResponse(EResponseType.Success);
                else
                    return new SimpleResponse(EResponseType.Error);
            default:
                throw new Exception("Unsupported request type");
        }
    }

    private IResponse processServiceRequest(IRequest request, UnsignedByteArray responseData) throws Exception {
        ServiceRequest serviceRequest = (ServiceRequest) request;
        // Mode changes and stop share one rule: the first byte must be 0x10, and byte 2 equal to
        // 0x01 means Success. ReadVersion and ReadCurrentMode reach the default and throw, which
        // run turns into an ErrorResponse.
        switch (serviceRequest.ServiceRequestType()) {
            case SetModeI2C1:
            case SetModeI2C2:
            case SetModeSPI:
            case StopCurrentMode:
                short command = responseData.GetByte(0);
                if (command != 0x10)
                    throw new Exception("Excepted first byte 10 (command) but was " + command);
                if (responseData.GetByte(2) == 0x01)
                    return new SimpleResponse(EResponseType.Success);
                else
                    return new SimpleResponse(EResponseType.Error);
            default:
                throw new Exception("Unsupported type");
        }
    }

    /**
     * Returns a response when the reply must not be decoded further, or null to let decoding go
     * on. For example, a reply starting 0xC5, x, 0x03 yields ErrorRequestAddress, while one
     * starting 0x42 returns null.
     */
    private IResponse CheckResponseForErrors(UnsignedByteArray receivedData) {
        if (receivedData == null) {
            return new SimpleResponse(EResponseType.ErrorEmptyResponseBody);
        }
        if (receivedData.length() < 0x04) {
            return new SimpleResponse(EResponseType.ErrorResponseSize);
        }
        // For first bytes above 0x80 the status comes from byte 2: 0x01 gives Success, 0x02
        // through 0x08 give specific errors, and any other value gives UnknownErrorType.
        if(receivedData.GetByte(0)>0x80) {
            EResponseType responseType;
            switch (receivedData.GetByte(2)) {
                default:
                    responseType = EResponseType.UnknownErrorType;
                break;
                case 0x01:
                    responseType = EResponseType.Success;
                    break;
                case 0x02:
                    responseType = EResponseType.ErrorSendCrc;
                    break;
                case 0x03:
                    responseType = EResponseType.ErrorRequestAddress;
                    break;
                case 0x04:
                    responseType = EResponseType.ErrorMessageLength;
                    break;
                case 0x05:
                    responseType = EResponseType.ErrorRequestData;
                    break;
                case 0x06:
                    responseType = EResponseType.ErrorCommandNotExecuted;
                    break;
                case 0x07:
                    responseType = EResponseType.ErrorUnknownMode;
                    break;
                case 0x08:
                    responseType = EResponseType.ErrorModuleConfigurationDoesNotExist;
                    break;
            }
            return new SimpleResponse(responseType);
        }
        return null;
    }

    /**
     * A request no longer in the queue is never sent, so its receiver gets no response.
     */
    public void ClearQueue() {
        requestQueue.Clear();
    }

    @Override
    public void dispose() {
        // The flag is set before the notify, so a worker woken by it reads false and exits; a
        // request already being sent finishes and is answered first.
        synchronized (sync_object) {
            isActive = false;
        }
        synchronized (requestQueue) {
            requestQueue.notify();
        }
    }

    @Override
    public void run() {
        Log.d(TAG, "StartThread");
        try {
            while (true) {
                // Local copy of the flag, taken under sync_object so the loop decision uses one
                // consistent value.
                boolean isActive = false;
                synchronized (sync_object) {
                    isActive = this.isActive;
                }
                if (!isActive)
                    break;
                QueueRequestData requestData = requestQueue.GetNextRequest();
                // Empty queue: the callback gets StopProceedRequests before the wait and
                // StartProceedRequests after it, even when the wake-up came from dispose.
                // Exceptions from the callback are logged and do not stop the loop.
                if (requestData == null) {
                    Log.d(TAG, "StartWait");
                    try {
                        _requestProviderCallback.StopProceedRequests();
                    } catch (Exception e) {
                        Log.e(TAG, "StopProceedRequests", e);
                    }
                    // Queue and flag are checked again under the queue lock, so a DoRequest or
                    // dispose that came after the checks above is not missed.
                    synchronized (requestQueue) {
                        synchronized (sync_object) {
                            isActive = this.isActive;
                        }
                        if (requestQueue.IsEmpty() && isActive)
                            requestQueue.wait();
                    }
                    Log.d(TAG, "StopWait");
                    try {
                        _requestProviderCallback.StartProceedRequests();
                    } catch (Exception e) {
                        Log.e(TAG, "StartProceedRequests", e);
                    }
                    continue;
                }

                UnsignedByteArray responseData = null;
                try {
                    // A failed send is logged and leaves responseData null, which later decodes to
                    // ErrorEmptyResponseBody.
                    responseData = data_stream.SendDataWithResponse(requestData.getData());
                } catch (Exception e) {
                    Log.e(TAG, "SendRequestData");
                    e.printStackTrace();
                }
                try {
                    // Connection loss is reported only when the reply is missing while the stream
                    // still says it is connected.
                    if (responseData == null && data_stream.IsConnected())
                        _requestProviderCallback.onConnectionLost();
                }
                catch (Exception e){
                    Log.e(TAG, "TrySendConnectionLost");
                    e.printStackTrace();
                }

                IResponse response = null;
                try {
                    // Decoding exceptions, such as a wrong first byte or an unsupported service
                    // type, become an ErrorResponse carrying the exception message, so the
                    // dequeued request still gets an answer.
                    response = GetResponseBase(requestData.getRequest(), responseData);
                } catch (Exception e) {
                    Log.e(TAG, "GetResponse");
                    e.printStackTrace();
                    response = new ErrorResponse(e.getMessage());
                }
                try {
                    // Receiver exceptions are logged and swallowed, so an exception from one
                    // receiver does not end the worker.
                    requestData.getRequest().ProcessResponse(response);
                }
                catch (Exception e){
                    Log.e(TAG, "ProcessResponse(response)");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Reached by exceptions not caught inside the loop, such as an InterruptedException
            // from the wait; the thread then ends.
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }
        Log.d(TAG, "StopThread");
    }

    /**
     * Receiver for requests this provider creates itself. Only connection-check results are acted
     * on: Success calls InitInterfaceSuccess and any other type calls InitInterfaceFailed.
     * Service-request responses are ignored.
     */
    @Override
    public void ProcessResponse(IRequest request, IResponse response) {
        if(request.GetRequestType()== ERequestType.CheckConnectionToModule){
            if(response.GetResponseType()==EResponseType.Success)
                _requestProviderCallback.InitInterfaceSuccess();
            else
                _requestProviderCallback.InitInterfaceFailed();
        }
    }
}

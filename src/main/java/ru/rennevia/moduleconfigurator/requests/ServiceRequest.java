/*
 * ServiceCommand request naming a service operation; GetServiceRegister turns the operation into
 * the register byte that the provider places in its three-byte service frame.
 */
package ru.rennevia.moduleconfigurator.requests;

import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.EServiceRequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;

public class ServiceRequest extends BaseRequest {
    private final EServiceRequestType service_request_type;

    public EServiceRequestType ServiceRequestType() {
        return service_request_type;
    }

    public short GetServiceRegister() throws Exception {
        // Each operation maps to a fixed register byte, for example SetModeSPI to 0x24. Any other
        // type throws, and that makes building the frame in DoRequest fail before anything is
        // queued.
        switch (service_request_type) {
            case ReadVersion:
                return 0x00;
            case SetModeI2C1:
                return 0x20;
            case SetModeI2C2:
                return 0x22;
            case SetModeSPI:
                return 0x24;
            case StopCurrentMode:
                return 0x28;
            case ReadCurrentMode:
                return 0x2F;
            default:
                throw new Exception("Unsupported service request type");
        }
    }

    public ServiceRequest(EServiceRequestType type, IResponseReceiver responseReceiver) throws Exception {
        super(responseReceiver, ERequestType.ServiceCommand);
        this.service_request_type = type;
    }
}

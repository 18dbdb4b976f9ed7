/*
 * Request of type CheckConnectionToModule with no payload; the provider builds its frame from the
 * module address alone.
 */
package ru.rennevia.moduleconfigurator.requests;

import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;

public class TestConnectionRequest extends BaseRequest {
    public TestConnectionRequest(IResponseReceiver responseReceiver) throws Exception {
        super(responseReceiver, ERequestType.CheckConnectionToModule);
    }
}

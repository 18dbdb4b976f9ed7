/*
 * A register read that also carries the value to be written. ParameterViewModel recognises it when
 * handling the read response, merges the value into the bytes read and sends the write.
 */
package ru.rennevia.moduleconfigurator.viewmodel;

import ru.rennevia.moduleconfigurator.moduleprofile.IRegister;
import ru.rennevia.moduleconfigurator.requests.ReadValueRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;

public class WriteValueWithRereadRequest extends ReadValueRequest {
    private final ParameterValue new_value;
    public ParameterValue Value()
    {
        return new_value;
    }
    public WriteValueWithRereadRequest(IRegister register, IResponseReceiver a_receiver, ParameterValue a_new_value)throws Exception
    {
        super(register, a_receiver);
        this.new_value = a_new_value;
    }
}

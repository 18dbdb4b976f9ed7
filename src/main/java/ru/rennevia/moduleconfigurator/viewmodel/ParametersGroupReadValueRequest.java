/*
 * Batches the parameter view models that share one register address into a single read, sized to
 * the longest data type among them. GetRequest marks every member as reading and hands out a
 * request only when no earlier one is outstanding. ProcessResponse clears that flag and forwards
 * the same response to each member, which decodes its own value.
 */
package ru.rennevia.moduleconfigurator.viewmodel;

import java.util.ArrayList;
import java.util.List;

import ru.rennevia.moduleconfigurator.requests.ReadValueRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;

public class ParametersGroupReadValueRequest implements IResponseReceiver {

    public ParametersGroupReadValueRequest(ParameterViewModel a_param) throws Exception
    {
        parameter_view_models.add(a_param);
        register_address = a_param.RegisterAddress();
        // The length comes from the longest type among the parameters; later parameters only have
        // to share the address.
        data_type_length =       a_param.Source().Register().DataType().GetByteLength();

    }
    private final List<ParameterViewModel> parameter_view_models = new ArrayList<ParameterViewModel>();

    int register_address;
    int data_type_length;

    /**
     * Throws when the address differs, so different registers never share a read. Example: a
     * 2-byte and a 4-byte type at the same address give a 4-byte read.
     */
    public void AddParameterViewModel(ParameterViewModel a_pm) throws Exception
    {
        if(a_pm.RegisterAddress() != register_address)
        {
            throw new Exception("Error register in group");
        }
        parameter_view_models.add(a_pm);
        data_type_length = Math.max(data_type_length, a_pm.Source().Register().DataType().GetByteLength());
    }
    private boolean _isProcessing = false;
    public synchronized IRequest GetRequest() throws Exception
    {
        // Returns null while a read is in flight, so repeated polling does not queue duplicate
        // reads for the group.
        if(_isProcessing)
            return null;
        _isProcessing = true;
        for (ParameterViewModel pvm : parameter_view_models){
            pvm.StartReadValue();
        }
        return new ReadValueRequest((short)register_address,(short)data_type_length,this);
    }

    @Override
    public synchronized void ProcessResponse(IRequest a_req, IResponse a_res) {
        _isProcessing = false;
        for (ParameterViewModel pvm : parameter_view_models){
            pvm.ProcessResponse(a_req, a_res);
        }
    }
}

/*
 * Wraps one profile parameter and drives its reads and writes through a request provider, acting
 * as the receiver of their responses. SetValue converts a displayed value back to the raw scale.
 * It then sends either a plain write or, for data types that need it, a read first so the new
 * value can be merged into the register's current bytes. Every successful write triggers a
 * re-read. ProcessResponse decodes read data, applies the linear scale and moves the view state,
 * notifying the attached editor after each change. SetValueEditor supplies the provider and must
 * run before any write or reread.
 */
package ru.rennevia.moduleconfigurator.viewmodel;

import android.util.Log;

import java.math.BigDecimal;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.moduleprofile.ERegisterAccessMode;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameter;
import ru.rennevia.moduleconfigurator.requests.ReadDataResponse;
import ru.rennevia.moduleconfigurator.requests.ReadValueRequest;
import ru.rennevia.moduleconfigurator.requests.WriteValueRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.ERequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProvider;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;
import ru.rennevia.moduleconfigurator.valueEditors.IParameterValueEditor;

public class ParameterViewModel implements IResponseReceiver {
    /**
     * Index within the owning group's parameter list, as assigned by ParameterGroupViewModel.
     */
    public final long Id;
    private final IParameter parameter;
    public ParameterViewModel(IParameter parameter, long a_id)
    {
        this.parameter = parameter;
        this.Id = a_id;
        this.value = new ParameterValue();
        _viewState = EParameterViewModelState.None;
    }
    public boolean IsVisible()
    {
        return IsVisible;
    }
    public EParameterViewModelState ViewState()
    {
        return _viewState;
    }
    public ERegisterAccessMode RegisterAccessMode()
    {
        return parameter.Register().RegisterAccessMode();
    }
    public IParameter Source()
    {
        return parameter;
    }
    public String Title()
    {
        return parameter.Title();
    }
    public int RegisterAddress()
    {
        return parameter.Register().Address();
    }
    public String UiEditorType()
    {
        return parameter.Register().DataType().UiEditorType();
    }

    private boolean IsVisible = true;
    public ParameterValue Value()
    {
        return value;
    }
    public boolean IsReadOnly()
    {
        // Any access mode other than ReadWrite counts as read-only.
        return parameter.Register().RegisterAccessMode() != ERegisterAccessMode.ReadWrite;
    }
    ParameterValue value;
    IParameterValueEditor _editor;
    IRequestProvider _requestProvider;
    EParameterViewModelState _viewState;
    /**
     * Only marks the state; the read itself is sent elsewhere, for example by
     * ParametersGroupReadValueRequest when it builds its request.
     */
    public void StartReadValue()
    {
        _viewState = EParameterViewModelState.ReadingValue;
    }
    public IParameterValueEditor GetValueEditor()
    {
        return _editor;
    }
    public void SetValueEditor(IRequestProvider a_provider, IParameterValueEditor a_editor){
        _editor = a_editor;
        _requestProvider = a_provider;
    }
    public void SetValue(ParameterValue a_value) throws Exception
    {
        _viewState = EParameterViewModelState.WritingValue;

        // Runs only when the format defines at least one coefficient. CoeffA is the offset b and
        // CoeffB the factor k (defaults 0 and 1), inverting display = b + k * raw. Example: b =
        // 10, k = 0.5 and a shown value of 35 give (35 - 10) / 0.5 = 50 raw. a_value is changed in
        // place.
        if(a_value != null && parameter.Format() != null && (parameter.Format().IsCoeffADefined() || parameter.Format().IsCoeffBDefined())) {
            float b = 0.0f, k=1.0f;
            if(parameter.Format().IsCoeffADefined())
                b = parameter.Format().CoeffA();
            if(parameter.Format().IsCoeffBDefined())
                k = parameter.Format().CoeffB();



            // Short and Integer values are rounded to the nearest whole number and keep their
            // type.
            if (a_value.Value() instanceof Short) {
                a_value.SetAsShort((short) Math.round(((a_value.GetAsShort() - b) / k)));
            } else if (a_value.Value() instanceof Integer) {
                a_value.SetAsInt(Math.round(((a_value.GetAsInt() - b) / k)));
            } else if (a_value.Value() instanceof Float) {
                // Float input is rounded to three decimals, for example 1.23456 becomes 1.235. It
                // is then stored in the register's own type: the small integer types get a rounded
                // short, Ulong a rounded int and Float the float itself. Other types leave the
                // value unconverted.
                float f = (a_value.GetAsFloat() - b) / k;
                BigDecimal bd = new BigDecimal(f);
                bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
                float n = bd.floatValue();
                switch (parameter.Register().DataType().Type()) {
                    case Char:
                    case Byte:
                    case Short:
                    case Ushort:
                        a_value.SetAsShort((short)Math.round(n));
                        break;
                    case Ulong:
                        a_value.SetAsInt(Math.round(n));
                        break;
                    case Float:
                        a_value.SetAsFloat(n);
                        break;
                }
            }
        }
        // For types that need a rewrite, the register is read first and the write is built in
        // ProcessResponse once the current bytes arrive. Other types are encoded and written at
        // once.
        if(parameter.Register().DataType().IsNeedRewriteDataInSave())
        {
            WriteValueWithRereadRequest wr_rerd_req = new WriteValueWithRereadRequest(parameter.Register(), this, a_value);
            _requestProvider.DoRequest(wr_rerd_req);
        }
        else
        {
            UnsignedByteArray wr_data = parameter.Register().DataType().GetWriteData(a_value);
            WriteValueRequest wr_req = new WriteValueRequest((short)parameter.Register().Address(), wr_data, this );
            _requestProvider.DoRequest(wr_req);
        }
        // Tells the editor about the WritingValue state after the request has been queued.
        if(_editor != null)
            _editor.ViewStateUpdated();
    }
    /**
     * Reads the register using its own address and length.
     */
    public void RereadValue() throws Exception
    {
        ReadValueRequest req = new ReadValueRequest(parameter.Register(), this);
        _requestProvider.DoRequest(req);
    }

    @Override
    public void ProcessResponse(IRequest a_req, IResponse a_res) {
        try
        {
            if(a_req.GetRequestType() == ERequestType.ReadData)
            {
                // The value is cleared before any outcome, including the read half of a
                // read-modify-write, so a failed read leaves an empty value.
                value = new ParameterValue();
                if(a_res == null) {
                    _viewState = EParameterViewModelState.ReadFailed;
                    Log.i("Reading parameter", "Empty response" );
                }
                else if(a_res.GetResponseType() == EResponseType.Success) {
                    ReadDataResponse read_res = (ReadDataResponse)a_res;
                    // This is the read half of a read-modify-write. The data type overlays the
                    // pending value on the bytes just read, and the merged dump is written back.
                    // The state stays WritingValue until the write response arrives.
                    if(a_req instanceof WriteValueWithRereadRequest)
                    {
                        WriteValueWithRereadRequest wr = (WriteValueWithRereadRequest)a_req;
                        UnsignedByteArray raw_value = read_res.Data();
                        UnsignedByteArray dta = parameter.Register().DataType().OverrideMemoryDump(raw_value,wr.Value());
                        WriteValueRequest wr_req = new WriteValueRequest((short)parameter.Register().Address(),dta, this);
                        _requestProvider.DoRequest(wr_req);
                    }
                    else {
                        value = parameter.Register().DataType().ParseValue(read_res.Data());
                        // Reverse of SetValue: display = b + k * raw, rounded to three decimals
                        // and always stored as a Float whatever the raw type. Example: raw 50 with
                        // b = 10 and k = 0.5 gives 35.0. If the parsed value is of another type,
                        // raw stays 0 and the result is b.
                        if(parameter.Format() != null && (parameter.Format().IsCoeffADefined() || parameter.Format().IsCoeffBDefined())) {
                            float b = 0.0f, k = 1.0f;
                            if(parameter.Format().IsCoeffADefined())
                                b = parameter.Format().CoeffA();
                            if(parameter.Format().IsCoeffBDefined())
                                k = parameter.Format().CoeffB();

                            Float raw_value = 0.0f;
                            if (value.Value() instanceof Short) {
                                raw_value = (float) value.GetAsShort();
                            } else if (value.Value() instanceof Integer) {
                                raw_value = (float) value.GetAsInt();
                            } else if (value.Value() instanceof Float) {
                                raw_value = value.GetAsFloat();
                            }
                            Float float_value_val = b + k * raw_value;
                            BigDecimal bd = new BigDecimal(float_value_val);
                            bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
                            float_value_val = bd.floatValue();
                            value.SetAsFloat(float_value_val);

                        }


                        _viewState = EParameterViewModelState.ReadSuccess;
                    }
                }
                else
                {
                    Log.i("Reading parameter", "Response:[" + a_res.GetResponseType() + "] Parameter:" + parameter.Title() );
                    _viewState = EParameterViewModelState.ReadFailed;
                }
            }
            else if(a_req.GetRequestType() == ERequestType.WriteData)
            {
                if(a_res == null) {
                    _viewState = EParameterViewModelState.WriteFailed;
                    Log.e("Writing parameter", "Empty response");
                }
                else {
                    // A successful write is confirmed by reading the value back. WriteSuccess
                    // shows until that read's response replaces it.
                    if(a_res.GetResponseType() == EResponseType.Success) {
                        _viewState = EParameterViewModelState.WriteSuccess;
                        RereadValue();
                    }
                    else{
                        Log.i("Writing parameter", "Response:[" + a_res.GetResponseType() + "] Parameter:" + parameter.Title() );
                        _viewState = EParameterViewModelState.WriteFailed;
                    }

                }
            }
            else throw new Exception("Unsupported request type");
        }
        catch (Exception e) {
            // Catches parse failures, a failing request provider and any request type other than
            // read or write; the last of these ends as ReadFailed.
            Log.e("RecieveValue", String.valueOf(e.getMessage()));
            e.printStackTrace();
            // A failure while writing, or while sending the write of a read-modify-write, is a
            // failed write.
            _viewState = a_req.GetRequestType() == ERequestType.WriteData || a_req instanceof WriteValueWithRereadRequest
                    ? EParameterViewModelState.WriteFailed : EParameterViewModelState.ReadFailed;
        }
        // The editor is notified once per response, whatever the outcome.
        if(_editor != null)
            _editor.ViewStateUpdated();
    }
    /**
     * Visibility comes from the parameter's own rules. The data type update is tried separately,
     * and its failure is only printed, leaving visibility already set.
     */
    public void CheckVisibilityForFirmwareVersion(float a_version)
    {
        IsVisible = parameter.CheckVisibilityForFirmwareVersion(a_version);
        try {
            parameter.Register().DataType().UpdateLogicForFirmwareVersion(a_version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Used when the whole group is hidden, bypassing version rules.
     */
    public void Hide()
    {
        IsVisible = false;
    }
}

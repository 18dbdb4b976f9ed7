/*
 * Lists the visible parameters of one group. Each row shows a title, a hex register address in
 * debug mode, and an editor view supplied by the parameter's value editor. The constructor drops
 * hidden parameters, gives each remaining one a value editor from ParameterValueEditorProfile, and
 * groups them by register address, so one read request per address covers every parameter that
 * shares it. The reread methods send those per-address requests through the configuration view's
 * request provider. Editors report changes back through DataChanges, which redraws the list.
 */
package ru.rennevia.moduleconfigurator.parameterVews;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.valueEditors.IParameterValueEditor;
import ru.rennevia.moduleconfigurator.valueEditors.IParametersViewController;
import ru.rennevia.moduleconfigurator.valueEditors.ParameterValueEditorProfile;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;
import ru.rennevia.moduleconfigurator.viewmodel.ParametersGroupReadValueRequest;

public class ParametersViewAdapter extends BaseAdapter implements IParametersViewController {

    private final IConfigurationView configuration_view;

    private final ArrayList<ParameterViewModel> parameters;

    /**
     * Holds one read request per register address; parameters sharing an address are added to the
     * same request.
     */
    Map<Integer,  ParametersGroupReadValueRequest> dict = new HashMap<Integer,  ParametersGroupReadValueRequest>();

    /**
     * Groups a row's widget lookups together with the model shown in the row.
     */
    static class ViewHolder {
        ParameterViewModel model;
        TextView title;
        TextView addr;
        ViewGroup editor_view;
    }
    @Override
    public void DataChanges(IParameterValueEditor valueEditor) {
        notifyDataSetChanged();
    }

    @Override
    public IConfigurationView ConfigurationView() {
        return configuration_view;
    }

    @Override
    public int getCount() {
        return parameters.size();
    }

    @Override
    public Object getItem(int position) {
        return parameters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the model's own Id, not the list position.
        return parameters.get(position).Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        ViewHolder holder = null;
        // если для текущего View не создан шаблон разметки и не установлено соответствие данных View-компонентам разметки
        if (view == null) {
            // создаём шаблон разметки
            view = configuration_view.Inflate(R.layout.parameter_item);
        } else {
            // загружаем заранее созданные данные
            holder = (ViewHolder) view.getTag();
        }

        //если для текущего View не установлены данные установлнеы соответствие данных View-компонентам разметки
        if(holder == null) {
            // When the view carries no holder, the widgets are looked up again in the row layout.
            holder = new ViewHolder();
            holder.title = view.findViewById(R.id.parameter_item_parameter_title);
            holder.addr = view.findViewById(R.id.parameter_item_parameter_adress);
            holder.editor_view = view.findViewById(R.id.parameter_item_parameter_view);
        }


        ParameterViewModel item = parameters.get(position);
        holder.title.setText(item.Title());
        // Debug mode shows the register address in hex, so 26 appears as "1a". Otherwise the field
        // is removed from the layout with GONE.
        if(configuration_view.IsDebugMode()) {
            holder.addr.setText(Integer.toHexString(item.RegisterAddress()));
            holder.addr.setVisibility(View.VISIBLE);
        }
        else
            holder.addr.setVisibility(View.GONE);
        try {
            IParameterValueEditor pe = item.GetValueEditor();

            // A parameter without an editor gets an empty container, which clears whatever a
            // recycled row held.
            if (pe == null){
                holder.editor_view.removeAllViews();
            }
            else {
                pe.CreateOrUpdateEditorView(holder.editor_view);
            }
        } catch (Exception e) {
            // Errors are logged and the row is still returned, so one failing editor does not
            // break the list.
            Log.e("ParametersViewAdapter", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }

        return view;
    }

    public ParametersViewAdapter(IConfigurationView configuration_view, ArrayList<ParameterViewModel> parameters) {
        this.configuration_view = configuration_view;
        //parameters is visible
        this.parameters = new ArrayList<ParameterViewModel> ();
        for(ParameterViewModel pvm : parameters) {
            if(pvm.IsVisible())
                this.parameters.add(pvm);
        }

        //CreateParameters
        for (ParameterViewModel parameter_model : this.parameters) {
            try {
                // Each editor receives this adapter as its controller, so changes it reports
                // arrive at DataChanges.
                parameter_model.SetValueEditor(configuration_view.getRequestProvider(),ParameterValueEditorProfile.GetEditor(this, parameter_model));
                Integer Addr = parameter_model.RegisterAddress();
                // The first parameter at an address creates the request, and later ones join it.
                // Example: two parameters at 0x10 and one at 0x11 give two requests.
                if (dict.containsKey(Addr)){
                    dict.get(Addr).AddParameterViewModel(parameter_model);
                }else{
                    dict.put(Addr,new ParametersGroupReadValueRequest(parameter_model));
                }
            } catch (Exception e) {
                Log.e("Create request", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one request per address. A null request is skipped, and a failure shows a toast and
     * the loop continues with the rest.
     */
    public void RereadAllParameters() {
        for (ParametersGroupReadValueRequest req : dict.values()) {
            try {
                IRequest request = req.GetRequest();
                if (request != null)
                    configuration_view.getRequestProvider().DoRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Do Request", String.valueOf(e.getMessage()));
                configuration_view.ShowToast(e.getMessage(), true);
            }
        }
    }

    /**
     * Sends the same per-address requests as RereadAllParameters, with no filtering for refreshed
     * parameters.
     */
    public void RereadAllRefreshedParameters() {
        for (ParametersGroupReadValueRequest req : dict.values()) {
            try {
                IRequest request = req.GetRequest();
                if (request != null)
                    configuration_view.getRequestProvider().DoRequest(request);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("Do Request", String.valueOf(e.getMessage()));
                configuration_view.ShowToast(e.getMessage(), true);
            }
        }
    }
}

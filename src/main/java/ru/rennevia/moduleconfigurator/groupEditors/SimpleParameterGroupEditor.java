/*
 * Shows a parameter group as a ListView backed by a ParametersViewAdapter and passes reread
 * requests on to that adapter. The constructor builds the list and calls UpdateUI, so the adapter
 * exists before any other method runs. A refresh is needed when the group itself or any one of its
 * parameters is flagged for refresh.
 */
package ru.rennevia.moduleconfigurator.groupEditors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameter;
import ru.rennevia.moduleconfigurator.parameterVews.ParametersViewAdapter;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterGroupViewModel;

public class SimpleParameterGroupEditor implements IParameterGroupEditor {
    private final IConfigurationView configuration_view;
    private final ParameterGroupViewModel group;
    ParametersViewAdapter adapter;
    ListView view;
    @Override
    public View GetView() {
        return view;
    }

    public SimpleParameterGroupEditor(IConfigurationView configuration_view, ParameterGroupViewModel group) {
        this.configuration_view = configuration_view;

        this.group = group;
        view = new ListView(configuration_view.getContext());
        // A weight of 1 with MATCH_PARENT lets the list take the remaining space inside a
        // LinearLayout parent.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        UpdateUI();
    }

    @Override
    public void RereadAllParameters() {
        adapter.RereadAllParameters();
    }

    @Override
    public boolean IsNeedRefresh() {
        // The group flag is checked first; the loop stops at the first parameter whose
        // RefreshParameterValue is true.
        boolean needRefresh = group.Group().RefreshGroup();
        if (!needRefresh) {
            for (IParameter p : group.Group().Parameters()) {
                if (p.RefreshParameterValue()) {
                    needRefresh = true;
                    break;
                }

            }
        }
        return needRefresh;
    }

    @Override
    public void RereadAllRefreshedParameters() {
        // A group-level refresh flag rereads every parameter; otherwise only the parameters
        // flagged for refresh are reread.
        if (group.Group().RefreshGroup())
            adapter.RereadAllParameters();
        else
            adapter.RereadAllRefreshedParameters();
    }

    @Override
    public void UpdateUI() {
        // A new adapter is built from the group's current Parameters on every call, replacing the
        // previous one, so later rereads go to the new adapter.
        adapter = new ParametersViewAdapter(configuration_view, group.Parameters);
        view.setAdapter(adapter);
    }

    @Override
    public boolean IsGroupVisible() {
        return group.IsVisible();
    }
}

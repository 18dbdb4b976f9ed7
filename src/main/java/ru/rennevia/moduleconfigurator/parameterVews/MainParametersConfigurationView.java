/*
 * Drives the parameter editor page: a header with parent and current group titles, previous/next
 * buttons, and a container holding the editor for the selected group. Selecting a group moves the
 * selection flag from the old node to the new one. It then rebuilds the container with an editor
 * from ParameterGroupsEditorProfile and, if connected, immediately has it reread its parameters.
 * The layout is inflated either through the configuration view in the constructor or by getView,
 * which always inflates afresh and re-shows the current group. The navigation buttons hand the
 * neighbouring node back to the configuration view rather than selecting it here.
 */
package ru.rennevia.moduleconfigurator.parameterVews;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.XNodeInfo;
import ru.rennevia.moduleconfigurator.groupEditors.IParameterGroupEditor;
import ru.rennevia.moduleconfigurator.groupEditors.ParameterGroupsEditorProfile;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterGroup;

public class MainParametersConfigurationView implements View.OnClickListener {

    private IConfigurationView configuration_view = null;
    private View parameters_view;
    private TextView parent_group_title = null;
    private TextView current_group_title = null;
    private ViewGroup parameters_editor_layout = null;
    XNodeInfo _currentXNode;
    IParameterGroupEditor _currentParameterEditor;
    boolean _needRefresh = false;

    public MainParametersConfigurationView(IConfigurationView configuration_view) {
        this.configuration_view = configuration_view;
        createView();
    }

    /**
     * Builds no view and leaves configuration_view null, so the layout exists only after getView.
     */
    public MainParametersConfigurationView() {

    }

    public View GetPageView() {
        return parameters_view;
    }



    /**
     * Inflates only when no view exists yet, so a view supplied by getView is reused. It then
     * binds the title fields, wires both navigation buttons to this listener and resets the
     * refresh flag.
     */
    private void createView() {
        if(parameters_view == null) {
            this.parameters_view = this.configuration_view.Inflate(R.layout.parameters_editor_view);
        }
        parent_group_title = parameters_view.findViewById(R.id.parameters_editor_parent_goup_title);
        parent_group_title.setText("");
        current_group_title = parameters_view.findViewById(R.id.parameters_editor_current_goup_title);
        current_group_title.setText("");

        Button btn = parameters_view.findViewById(R.id.parameters_editor_previous);
        btn.setOnClickListener(this);
        btn = parameters_view.findViewById(R.id.parameters_editor_next);
        btn.setOnClickListener(this);
        parameters_editor_layout = parameters_view.findViewById(R.id.parameters_editor_editor_layout);



        _needRefresh = false;
    }


    /**
     * Deselects the previous node before selecting the new one, so only one group is marked
     * selected. Passing null clears the selection and empties the editor. The UI is rebuilt only
     * once the layout exists.
     */
    public synchronized void SetSelectedParameterGroup(XNodeInfo curNode) {
        if(_currentXNode != null){
            _currentXNode.Group().setSelected(false);
        }
        _currentXNode = curNode;
        if(_currentXNode != null){
            _currentXNode.Group().setSelected(true);
        }
        if (parameters_editor_layout != null){
            updateUI();
        }
    }

    private void updateUI() {

        // The old editor view is removed first, so the container never holds more than one editor.
        parameters_editor_layout.removeAllViews();

        try {
            if (_currentXNode != null){

                //Set Parent, Current
                IParameterGroup parentGroup = _currentXNode.Group().Group().ParentGroup();
                parent_group_title.setText(parentGroup.Title());
                current_group_title.setText(_currentXNode.Group().Group().Title());

                _currentParameterEditor = ParameterGroupsEditorProfile.GetEditor(configuration_view, _currentXNode.Group());
                // The editor decides whether periodic rereads apply; RereadAllRefreshedParameters
                // checks this flag.
                _needRefresh = _currentParameterEditor.IsNeedRefresh();

                // Values are requested before the editor view is attached to the container.
                RereadConnectionProperty();

                View editor = _currentParameterEditor.GetView();

                parameters_editor_layout.addView(editor);
            }else{
                _currentParameterEditor = null;
                _needRefresh = false;
                parent_group_title.setText("");
                current_group_title.setText("");
            }

            parameters_view.invalidate();
        } catch (Exception e) {
            Log.e("SelectL", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The buttons do nothing without a selection. At either end of the node chain, a toast is
        // shown instead of moving.
        if (_currentXNode != null){
            configuration_view.Vibrate();
            int id = v.getId();
            if (id == R.id.parameters_editor_previous) {
                XNodeInfo prev= _currentXNode.GetPreviousNode();
                if(prev != null)
                    configuration_view.SetSelectedParameterGroup(prev, true);
                else
                    configuration_view.ShowToast(R.string.Navigation_EndList, false);
            } else if (id == R.id.parameters_editor_next) {
                XNodeInfo next = _currentXNode.GetNextNode();
                if(next != null)
                    configuration_view.SetSelectedParameterGroup(next, true);
                else
                    configuration_view.ShowToast(R.string.Navigation_EndList, false);
            }
        }
    }

    /**
     * Refreshes the current editor. If its group has become hidden, the selection is dropped and
     * the page is cleared instead.
     */
    public synchronized void UpdateUI() {
        if(_currentParameterEditor != null) {
            if(_currentParameterEditor.IsGroupVisible())
                _currentParameterEditor.UpdateUI();
            else
                SetSelectedParameterGroup(null);
        }
    }

    public void dispose() {

    }

    /**
     * Rereads only while connected; otherwise dispose is called instead.
     */
    public synchronized void RereadConnectionProperty() {
        if(this.configuration_view.IsConnected()) {
            if (_currentParameterEditor != null) {
                _currentParameterEditor.RereadAllParameters();
            }
        } else
            dispose();
    }

    /**
     * Gated by the flag taken from the editor in updateUI, so a group whose editor needs no
     * refresh is never polled.
     */
    public synchronized void RereadAllRefreshedParameters() {
        if(_needRefresh){
            if (_currentParameterEditor != null)
                _currentParameterEditor.RereadAllRefreshedParameters();
        }
    }

    /**
     * Always inflates a new layout without attaching it to the container, replacing any earlier
     * view. It then rebuilds the current group's editor if one is selected.
     */
    public View getView(LayoutInflater inflater, ViewGroup container) {
        parameters_view = inflater.inflate(R.layout.parameters_editor_view , container, false);
        createView();
        if (_currentXNode != null){
            updateUI();
        }
        return parameters_view;
    }
}

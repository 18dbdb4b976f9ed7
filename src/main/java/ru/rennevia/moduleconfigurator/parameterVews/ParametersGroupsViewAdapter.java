/*
 * Feeds a list view with a collapsible tree of parameter groups. The constructor wraps each
 * visible top-level child group in an XNodeInfo, keeping only nodes that have parameters or
 * children, and chains them through predecessor links. It then walks that chain backwards to set
 * the forward links and closes it into a ring, so previous/next navigation wraps around. The rows
 * shown come from visible_nodes, which is keyed by display position and rebuilt from the root
 * nodes after every click. Each row's buttons carry their position in a tag, which the click
 * handler uses to find the node.
 */
package ru.rennevia.moduleconfigurator.parameterVews;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.XNodeInfo;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterGroupViewModel;

public class ParametersGroupsViewAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Indent per tree level in dp; for example, level 2 gives 32 dp of left padding.
     */
    static private final int LEVEL_OFFSET = 16;
    private final IConfigurationView configuration_view;
    ArrayList<XNodeInfo> nodes = new ArrayList<XNodeInfo>();
    /**
     * Maps display position to node for the rows currently shown only; each root node fills it
     * through FillVisibleTable.
     */
    HashMap<Integer, XNodeInfo> visible_nodes = new HashMap<Integer, XNodeInfo>();
    public ParametersGroupsViewAdapter(IConfigurationView configuration_view, ParameterGroupViewModel topGroup) {
        this.configuration_view = configuration_view;
        XNodeInfo prev_node = null;
        for (ParameterGroupViewModel child : topGroup.ChildGroups()) {
            if(child.IsVisible()) {
                // The predecessor passed in is the last node of the previously kept subtree, or
                // that node itself, so the chain runs in display order across subtrees.
                XNodeInfo n = new XNodeInfo(null, prev_node, child, false, 0);
                if(n.hasParameters() || n.ChildNodes().size() > 0) {
                    nodes.add(n);
                    prev_node = n.GetLastChildOrSelf();
                }
            }
        }
        // Starts from the very last node and follows predecessor links back to the first, setting
        // each predecessor's next link. An empty nodes list makes this index -1 and throws.
        XNodeInfo prev = nodes.get(nodes.size() - 1).GetLastChildOrSelf();
        XNodeInfo next;
        do {
            next = prev;
            prev = next.GetPreviousNode();
            // A null predecessor marks the head of the chain. The ring is then closed by linking
            // the last node and the first both ways, the visible list is built, and the
            // constructor returns, which is the only exit from the loop.
            if (prev != null) {
                prev.setNextNode(next);
            }
            else {
                //Create Loop
                nodes.get(nodes.size() - 1).GetLastChildOrSelf().setNextNode(nodes.get(0));
                nodes.get(0).setPrevNode(nodes.get(nodes.size() - 1).GetLastChildOrSelf());
                UpdateVisibleList();
                return;
            }
        } while (true);
    }


    @Override
    public int getCount() {
        return visible_nodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visible_nodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XNodeInfo curNode = visible_nodes.get(position);


        // Listeners are attached only to newly inflated rows. Recycled rows keep theirs, and every
        // handler reads the tag, so each row is retagged below.
        View layout = convertView;
        if (layout == null) {
            try{
                layout = configuration_view.Inflate(R.layout.parameter_group_list_item);
                layout.findViewById(R.id.parameter_group_item_collapse).setOnClickListener(this);
                layout.findViewById(R.id.parameter_group_item_view_parameters).setOnClickListener(this);
                layout.findViewById(R.id.parameter_group_item_title).setOnClickListener(this);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        Button collapse_expand_button = layout.findViewById(R.id.parameter_group_item_collapse);
        collapse_expand_button.setTag(position);
        // A node without children hides the toggle with INVISIBLE, which keeps its space so titles
        // stay aligned across levels.
        if(curNode.hasChildren()) {
            collapse_expand_button.setText("");
            collapse_expand_button.setVisibility(View.VISIBLE);
            if(curNode.isExpanded())
                collapse_expand_button.setBackgroundResource(R.drawable.minus_button);
            else
                collapse_expand_button.setBackgroundResource(R.drawable.plus_button);
        }
        else {
            collapse_expand_button.setVisibility(View.INVISIBLE);
        }

        TextView title = layout.findViewById(R.id.parameter_group_item_title);
        title.setText(curNode.Group().Group().Title());
        title.setTag(position);
        Button view_parameters = layout.findViewById(R.id.parameter_group_item_view_parameters);
        //Set levelpadding
        layout.setPadding(getDpInPx(curNode.Level() * LEVEL_OFFSET, layout.getContext()), layout.getPaddingTop(),layout.getPaddingRight(),layout.getPaddingBottom());
        view_parameters.setTag(position);
        if (curNode.hasParameters()) {
            view_parameters.setVisibility(View.VISIBLE);
        } else{
            view_parameters.setVisibility(View.GONE);
        }
        //выделение выбранного пункта

        boolean isItemSelected = curNode.Group().isSelected();
        if (isItemSelected) {
            layout.setBackgroundResource(R.color.selected_item);
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }

        layout.setSelected(curNode.Group().isSelected());
        // When the selected row sits inside a ListView, the list scrolls to it and marks it
        // checked.
        if (isItemSelected && layout.getParent() instanceof ListView) {
            ((ListView)layout.getParent()).setSelection(position);
            ((ListView)layout.getParent()).setItemChecked(position, isItemSelected);
        }
        return layout;
    }

    /**
     * Converts dp to pixels for the screen density; fractional results are truncated by the int
     * cast.
     */
    private int getDpInPx(int dp, Context context) {
        return  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Rebuilt from the root nodes each time, so positions follow the current expand and collapse
     * state.
     */
    public void UpdateVisibleList() {
        visible_nodes.clear();
        for(XNodeInfo node : nodes) {
            node.FillVisibleTable(visible_nodes);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            configuration_view.Vibrate();
            // The tag holds the position set in getView. The visible list is rebuilt after
            // handling, so positions match what the adapter reports.
            int item_pos = (int) v.getTag();

            XNodeInfo item = visible_nodes.get(item_pos);
            int id = v.getId();
            if (id == R.id.parameter_group_item_collapse) {
                if (item.isExpanded())
                    item.Collapse();
                else
                    item.Expand();
            } else if (id == R.id.parameter_group_item_title) {
                // A title click opens the group in the editor if it is a leaf with parameters, or
                // is expanded and has parameters; otherwise the click toggles expansion. Example:
                // a collapsed group with both parameters and children expands rather than opening.
                if(!item.hasChildren() && item.hasParameters())
                    configuration_view.SetSelectedParameterGroup(item, false);
                else if(item.isExpanded() && item.hasParameters())
                    configuration_view.SetSelectedParameterGroup(item, false);
                else if(item.isExpanded())
                    item.Collapse();
                else
                    item.Expand();
            } else if (id == R.id.parameter_group_item_view_parameters) {
                configuration_view.SetSelectedParameterGroup(item, false);
            }
            UpdateVisibleList();
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Linear search by identity. It returns 0 when the node is not visible, the same result as for
     * the first row.
     */
    public int findPosition(XNodeInfo curNode) {
        int res = 0;
        for (int position = 0; position < getCount(); position++)
        {
            Object o = getItem(position);
            if (o != null && curNode == o) {
                res = position;
            }
        }
        return res;
    }

}

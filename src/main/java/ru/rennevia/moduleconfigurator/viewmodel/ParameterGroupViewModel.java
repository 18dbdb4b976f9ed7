/*
 * Builds a tree of view models that mirrors a parameter group hierarchy. The constructor
 * recursively wraps each child group first, then each parameter. Visibility is pushed down the
 * tree by firmware version, and a hidden group hides its whole subtree. FillPreviousAndReturnLast
 * threads a doubly linked chain through the tree in depth-first pre-order, which GetPreviousGroup
 * and GetNextGroup then walk while skipping unsuitable groups. Commands are collected from a group
 * and all of its ancestors.
 */
package ru.rennevia.moduleconfigurator.viewmodel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.rennevia.moduleconfigurator.moduleprofile.ICommand;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameter;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterGroup;

public class ParameterGroupViewModel {
    public ArrayList<ParameterViewModel> Parameters;
    ArrayList<ParameterGroupViewModel> child_groups;
    public ParameterGroupViewModel(ParameterGroupViewModel a_parent_group, IParameterGroup a_parameter_group)
    {
        Parameters = new ArrayList<ParameterViewModel>();
        child_groups = new ArrayList<ParameterGroupViewModel>();
        group = a_parameter_group;
        parent_group = a_parent_group;
        for (IParameterGroup group : a_parameter_group.ChildGroups()){
            ParameterGroupViewModel child_group = new ParameterGroupViewModel(this, group);
            child_groups.add(child_group);
        }
        for (IParameter parameter : a_parameter_group.Parameters())
        {
            // The id is the parameter's index in this group's list, so ids start at 0 in every
            // group and repeat across groups.
            Parameters.add(new ParameterViewModel(parameter, Parameters.size()));
        }
    }
    private final IParameterGroup group;
    ParameterGroupViewModel parent_group;
    private ParameterGroupViewModel _PreviousGroup;
    private ParameterGroupViewModel _NextGroup;
    public IParameterGroup Group()
    {
        return group;
    }
    private boolean _isSelected = false;
    public void setSelected(boolean selected)
    {
        _isSelected = selected;
    }
    public boolean isSelected()
    {
        return _isSelected;
    }

    /**
     * Linear search by tag. If tags repeat, the first match wins, and a missing tag throws rather
     * than returning null.
     */
    public ParameterViewModel GetParameterByTag(String tag) throws Exception
    {
        ParameterViewModel result = null;
        for (ParameterViewModel parameter : Parameters)
        {
            if(parameter.Source().Tag().equals(tag))
            {
                result = parameter;
                break;
            }
        }
        if(result == null)
            throw new Exception("Parameter with tag " + tag + " not found");
        return result;
    }
    public boolean hasGroupsOrParametersItems()
    {
        return Parameters.size() > 0 || child_groups.size() > 0;
    }
    public boolean IsVisible()
    {
        return _isVisible;
    }
    private boolean _isVisible = true;
    public ArrayList<ParameterGroupViewModel> ChildGroups()
    {
        return child_groups;
    }
    /**
     * A visible group recurses into its children and parameters. An invisible one calls
     * SetInvisible, so every descendant is hidden regardless of its own version rules.
     */
    public void UpdateVisibilityWithFirmWareVersion(float fw_version)
    {
        _isVisible = group.CheckVisibilityForFirmwareVersion(fw_version);
        if(_isVisible)
        {
            for (ParameterGroupViewModel child_gr : child_groups)
            {
                child_gr.UpdateVisibilityWithFirmWareVersion(fw_version);
            }
            for (ParameterViewModel param : Parameters)
            {
                param.CheckVisibilityForFirmwareVersion(fw_version);
            }
        }
        else
        {
            SetInvisible();
        }
    }
    private void SetInvisible()
    {
        _isVisible = false;
        for (ParameterGroupViewModel child_gr : child_groups)
        {
            child_gr.SetInvisible();
        }
        for (ParameterViewModel param : Parameters)
        {
            param.Hide();
        }
    }

    /**
     * Links this group after a_prev, then chains each child after the node linked before it, and
     * returns the last node of the subtree. Example: a root with children A (which has child A1)
     * and B gives root -> A -> A1 -> B, and B is returned. The links are set only here, so call
     * this on the root with null before navigating.
     */
    public ParameterGroupViewModel FillPreviousAndReturnLast(ParameterGroupViewModel a_prev)
    {
        if(a_prev != null)
        {
            a_prev._NextGroup = this;
        }
        _PreviousGroup = a_prev;
        ParameterGroupViewModel tmp_prev = this;
        for (ParameterGroupViewModel child_gr : ChildGroups())
        {
            tmp_prev = child_gr.FillPreviousAndReturnLast(tmp_prev);
        }
        return tmp_prev;
    }
    public boolean ExistCommands()
    {
        // True if this group or any ancestor has commands.
        return group.IsExistsCommands() || (parent_group != null && parent_group.ExistCommands());
    }
    /**
     * Ancestors are filled first, so their commands come before this group's. Only visible
     * commands are added, and duplicates are not filtered.
     */
    public void FillCommandsList(List<ICommand> a_result)
    {
        if(parent_group != null)
        {
            parent_group.FillCommandsList(a_result);
        }
        if(group.IsExistsCommands())
        {
            for(ICommand cmd : group.Commands())
            {
                if(cmd.Visible())
                    a_result.add(cmd);
            }
        }
    }
    /**
     * Steps back past groups that have no parameters or are invisible, recursing until one
     * qualifies or the chain ends with null. A group holding only child groups is therefore
     * skipped too.
     */
    public ParameterGroupViewModel GetPreviousGroup()
    {
        ParameterGroupViewModel prev = _PreviousGroup;
        if(prev == null || prev.Parameters.size() == 0 || !prev.IsVisible())
        {
            if(prev != null)
            {
                prev = prev.GetPreviousGroup();
            }
        }
        return prev;
    }
    /**
     * Mirrors GetPreviousGroup in the forward direction, skipping groups without parameters or
     * that are invisible.
     */
    public ParameterGroupViewModel GetNextGroup()
    {
        ParameterGroupViewModel next = _NextGroup;
        if(next == null || next.Parameters.size() == 0 || !next.IsVisible())
        {
            if(next != null)
            {
                next = next.GetNextGroup();
            }
        }
        return next;
    }
}

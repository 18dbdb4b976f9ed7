/*
 * Holds one node of a parameter tree: its own commands, parameters and child groups in public
 * lists that callers fill directly, plus an optional firmware-version visibility rule parsed from
 * an XML node. Lookups by tag search this group's own list first and then recurse depth-first
 * through the child groups in insertion order, returning the first match. The parent reference is
 * fixed at construction. The UI type defaults to "Simple", but the constructor always overwrites
 * it with its argument.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml.parameters;

import java.util.ArrayList;

import org.w3c.dom.Node;

import ru.rennevia.moduleconfigurator.moduleprofile.ERegisterAccessMode;
import ru.rennevia.moduleconfigurator.moduleprofile.ICommand;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameter;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterGroup;
import ru.rennevia.moduleconfigurator.moduleprofile.firmwareversion.FirmwareVersionItemVisibility;

public class SimplePropertyGroup implements IParameterGroup {

    public String title;
    public String tag;


    public ArrayList<ICommand> commands = new ArrayList<ICommand>();
    public ArrayList<IParameterGroup> childGroups = new ArrayList<IParameterGroup>();
    public ArrayList<IParameter> parameters = new ArrayList<IParameter>();

    private String uiType = "Simple";
    private final IParameterGroup _parentGroup;
    public boolean refreshGroup;

    private FirmwareVersionItemVisibility _firmwareVersionItemVisibility;

    public SimplePropertyGroup(String uiType, IParameterGroup parentGroup){
        _parentGroup = parentGroup;
        this.uiType = uiType;
    }

    /**
     * The field is assigned only if Parse returns. A parse error propagates to the caller and
     * leaves any earlier rule in place.
     */
    public void AddFirmwareVersionItemVisibility(Node node) throws  Exception{
        _firmwareVersionItemVisibility = FirmwareVersionItemVisibility.Parse(node);
    }

    @Override
    public final String Title() {
        return title;
    }

    @Override
    public final String Tag() {
        return tag;
    }

    @Override
    public final Iterable<ICommand> Commands() {
        return commands;
    }

    @Override
    public final boolean IsExistsCommands() {
        return commands.size() > 0;
    }

    @Override
    public final Iterable<IParameterGroup> ChildGroups() {
        return childGroups;
    }

    @Override
    public final boolean IsExistsChildGroups() {
        return childGroups.size() > 0;
    }

    @Override
    public final Iterable<IParameter> Parameters() {
        return parameters;
    }

    @Override
    public final boolean IsExistsParameters() {
        return parameters.size() > 0;
    }

    @Override
    public String UiType() {
        return uiType;
    }

    /**
     * With global false, the first parameter whose tag equals name wins. With global true,
     * same-tag parameters that are not global are skipped. A null name returns null without
     * searching. Example: the own list holds a non-global "A", so ("A", true) skips it and
     * searches the children.
     */
    @Override
    public IParameter GetParameterByName(String name, boolean global) {
        IParameter res = null;
        if (name != null){
            for(IParameter p : parameters){
                if(name.equals(p.Tag())){
                    if (!global){
                        res = p;
                        break;
                    }else if (p.IsGlobal()){
                        res = p;
                        break;
                    }
                }
            }
            // Children are searched only when nothing matched here, so a match in this group
            // shadows any same-tag parameter deeper down.
            if (res==null){
                for(IParameterGroup pg : childGroups){
                    res = pg.GetParameterByName(name, global);
                    if (res != null)
                        break;
                }
            }
        }
        return res;
    }

    /**
     * Uses the same own-list-then-children search as the parameter lookup, matching on command tag
     * and with no global filter. A null name returns null.
     */
    @Override
    public ICommand GetCommandByName(String name) {
        ICommand res = null;
        if (name != null){
            for(ICommand p : commands){
                if(name.equals(p.GetTag())) {
                    res = p;
                    break;
                }
            }
            if (res==null){
                for(IParameterGroup pg : childGroups){
                    res = pg.GetCommandByName(name);
                    if (res != null)
                        break;
                }
            }
        }
        return res;
    }

    public void SetParametersAccessMode(ERegisterAccessMode accessMode) {
    }

    @Override
    public IParameterGroup ParentGroup() {
        return _parentGroup;
    }

    @Override
    public boolean RefreshGroup() {
        return refreshGroup;
    }

    /**
     * With no rule, the group is visible for every version. If the rule throws, the exception is
     * printed and the group is treated as hidden.
     */
    @Override
    public boolean CheckVisibilityForFirmwareVersion(float firmwareVersion) {
        if (_firmwareVersionItemVisibility != null){
            try {
                return _firmwareVersionItemVisibility.CheckVisibilityForFirmwareVersion(firmwareVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }else{
            return true;
        }
    }

}

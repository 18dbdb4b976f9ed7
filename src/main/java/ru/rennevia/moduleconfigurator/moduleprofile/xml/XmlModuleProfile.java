/*
 * Holds a complete module profile built from the root element of a profile document. The
 * constructor reads the header attributes, then walks the root's element children in document
 * order. DataTypes and ParameterFormats each fill both a list and a name map, and PropertyCategory
 * is parsed into a root group using those maps. The lookup methods delegate to that root group and
 * turn any failure into a logged null.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.rennevia.moduleconfigurator.moduleprofile.ICommand;
import ru.rennevia.moduleconfigurator.moduleprofile.IModuleProfile;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameter;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterFormat;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterGroup;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.XmlParameterDataTypeProvider;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.parameters.SimplePropertyGroup;

public class XmlModuleProfile implements IModuleProfile {
    private final String _moduleName;
    private final String _Interface;
    private final String _firmwareVersionTag;
    private final short _address;
    private final int _refreshPeriod;

    private String _version;

    private String _description;

    /**
     * Kept in document order; the name-keyed maps built in the constructor are local and serve
     * only the category parse.
     */
    ArrayList<IParameterDataType> _dataTypes;
    ArrayList<IParameterFormat> _parameterFormats;
    IParameterGroup _rootGroup;

    public XmlModuleProfile(Node document, Resources resources) throws Exception {
        NamedNodeMap attrs = document.getAttributes();

        // Model, Interface, Address and RefreshPeriod are required, and a missing one throws from
        // XmlHelp and aborts construction. FirmWareTagName is optional and stays null when absent.
        _moduleName = XmlHelp.GetStringNodeValue(attrs,"Model");
        _Interface = XmlHelp.GetStringNodeValue(attrs,"Interface");
        _firmwareVersionTag = XmlHelp.GetStringNodeValue(attrs,"FirmWareTagName", null);
        // Address is hex text without a prefix, e.g. "1F" gives 31, then narrowed to short.
        _address = (short)Integer.parseInt(XmlHelp.GetStringNodeValue(attrs,"Address"),16);
        _refreshPeriod = XmlHelp.GetIntNodeValue(attrs, "RefreshPeriod");

        _dataTypes = new ArrayList<>();
        _parameterFormats = new ArrayList<>();
        // Each name maps to its parsed object; with a duplicate name the map keeps the later entry
        // while the list holds both.
        Map<String, IParameterDataType> dataTypes = new HashMap<>();
        Map<String, IParameterFormat> parameter_formats = new HashMap<>();
        NodeList children = document.getChildNodes();

        for (int i=0;i < children.getLength(); i++){
                Node child= children.item(i);
                short nodeType = child.getNodeType();
                String nodeName = child.getNodeName();
                if (nodeType != Node.ELEMENT_NODE) continue;
                if(nodeName.equals("Version")) { _version = child.getTextContent(); continue;}
                if(nodeName.equals("Description")) { _description = child.getTextContent(); continue;}
                if(nodeName.equals("DataTypes")){
                    for(int j=0; j < child.getChildNodes().getLength();j++ ){
                        Node v = child.getChildNodes().item(j);
                        if(v.getNodeType() != Node.ELEMENT_NODE) continue;
                        IParameterDataType p = XmlParameterDataTypeProvider.ParseDataType(v,resources);
                        _dataTypes.add(p);
                        dataTypes.put(p.Name(),p);
                    }
                    continue;
                }
                if(nodeName.equals("ParameterFormats")){
                    for(int j=0; j < child.getChildNodes().getLength();j++ ){
                        Node v = child.getChildNodes().item(j);
                        if(v.getNodeType() != Node.ELEMENT_NODE) continue;
                        IParameterFormat p = XmlParameterFormat.Parse(v);
                        _parameterFormats.add(p);
                        parameter_formats.put(p.Name(),p);
                    }
                    continue;
                }
                // The maps are filled as the loop meets DataTypes and ParameterFormats, so when
                // this element is reached they hold only entries from earlier elements. Each
                // element child is parsed into one new group with no tag prefix, no index tag,
                // parent address 0 and no private write access. A second PropertyCategory would
                // replace the group.
                if(nodeName.equals("PropertyCategory")){
                    SimplePropertyGroup simplePropertyGroup = new SimplePropertyGroup(null,null);
                    for(int j=0; j < child.getChildNodes().getLength();j++ ){
                        Node v = child.getChildNodes().item(j);
                        if(v.getNodeType() != Node.ELEMENT_NODE)
                            continue;

                        XmlPropertyCategoryParser.Parse(
                                simplePropertyGroup,
                                v,
                                null,
                                parameter_formats,
                                dataTypes,
                                0,
                                null,
                                false,
                                resources
                        );


                    }
                    _rootGroup = simplePropertyGroup;
                    continue;
                }
                // SavingGroups and ReportLayout, like any other unmatched element name, are passed
                // over without effect.
                if(nodeName.equals("SavingGroups")){
                    continue;
                }
                if(nodeName.equals("ReportLayout")){
                    continue;
                }
            }
        }

    /**
     * Returns null for a null or empty tag, and also when the root group throws, for example when
     * no PropertyCategory was read and _rootGroup is null. The error is logged instead of
     * propagated.
     */
    @Override
    public IParameter getParameterByName(String tag, boolean global) {
        if(tag!=null && tag.length()>0)
            try {
                return _rootGroup.GetParameterByName(tag,global);
            } catch (Exception e) {
                Log.e("XmlModuleProfile",String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
        return null;
    }

    /**
     * Same guard and error handling as getParameterByName, delegating to the root group's command
     * search.
     */
    @Override
    public ICommand getCommandByName(String tag) {
        if(tag!=null && tag.length()>0)
            try {
                return _rootGroup.GetCommandByName(tag);
            } catch (Exception e) {
                Log.e("XmlModuleProfile",String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
        return null;
    }

    @Override
    public int getResourceId() {
        // Always 0: this class stores no resource identifier.
        return 0;
    }

    @Override
    public String getModuleName() {
        return _moduleName;
    }

    @Override
    public String getCommunicationInterface() {
        return _Interface;
    }

    @Override
    public short getModuleCommunicationAddress() {
        return _address;
    }

    @Override
    public int getRequestsRefreshPeriod() {
        return _refreshPeriod;
    }

    @Override
    public String getProfileVersion() {
        return _version;
    }

    @Override
    public String getModuleDescription() {
        return _description;
    }

    @Override
    public Iterable<IParameterDataType> GetParameterDataTypes() {
        return _dataTypes;
    }

    @Override
    public IParameterGroup getRootParameterGroup() {
        return _rootGroup;
    }

    @Override
    public boolean firmwareVersionTagExists() {
        // An empty attribute value counts the same as a missing one.
        return _firmwareVersionTag != null && _firmwareVersionTag.length() > 0;
    }

    @Override
    public String getFirmwareVersionTag() {
        return _firmwareVersionTag;
    }
}

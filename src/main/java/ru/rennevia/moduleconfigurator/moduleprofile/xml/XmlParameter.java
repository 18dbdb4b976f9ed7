/*
 * Describes one parameter of a module profile and builds it from an Item element. Parse validates
 * the node and the format map, reads the attributes, then reads the Name, Tag and
 * UnderlyingRegister children. It passes the data-type map, parent address and effective
 * write-access flag on to XmlRegister. GetUnionRegister reads only the register and keeps it when
 * its data type is a union of fields. CheckVisibilityForFirmwareVersion consults the visibility
 * rule read from the same element.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import java.util.Map;

import org.w3c.dom.Node;

import ru.rennevia.moduleconfigurator.moduleprofile.IParameter;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterFormat;
import ru.rennevia.moduleconfigurator.moduleprofile.IRegister;
import ru.rennevia.moduleconfigurator.moduleprofile.firmwareversion.FirmwareVersionItemVisibility;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.UnionFieldsDataType;

public class XmlParameter implements IParameter {
    private String title;
    private String tag;
    private String fullTag;
    private IRegister register;
    private IParameterFormat format;
    private boolean visible;
    private boolean refreshParameterValue;
    private boolean immediateWriteValueToModuleAfterChange;

    private boolean is_global = false;

    /**
     * Visibility rule from FirmwareVersionItemVisibility.Parse; when null, the parameter is shown
     * for every firmware version.
     */
    FirmwareVersionItemVisibility _firmwareVersionItemVisibility;

    /**
     * Leaves every field at its default; Parse fills them directly.
     */
    public XmlParameter() {
    }

    public XmlParameter(String title,
                        String tag,
                        String fullTag,
                        IRegister register,
                        IParameterFormat format,
                        boolean visible,
                        boolean refreshParameterValue,
                        boolean immediateWriteValueToModuleAfterChange) {
        this.title = title;
        this.tag = tag;
        this.fullTag = fullTag;
        this.register = register;
        this.format = format;
        this.visible = visible;
        this.refreshParameterValue = refreshParameterValue;
        this.immediateWriteValueToModuleAfterChange = immediateWriteValueToModuleAfterChange;
    }

    @Override
    public String Title() {
        return title;
    }

    @Override
    public String Tag() {
        return tag;
    }

    @Override
    public IRegister Register() {
        return register;
    }

    @Override
    public IParameterFormat Format() {
        return format;
    }

    @Override
    public boolean Visible() {
        return visible;
    }

    @Override
    public boolean RefreshParameterValue() {
        return refreshParameterValue;
    }

    @Override
    public boolean ImmediateWriteValueToModuleAfterChange() {
        return immediateWriteValueToModuleAfterChange;
    }

    @Override
    public String FullTag() {
        return fullTag;
    }

    public static IParameter Parse(
            Node node,
            String fullPropertyTagPrefix,
            Map<String,IParameterFormat> parameter_formats,
            Map<String,IParameterDataType> dataTypes,
            int parentAddress,
            String indexTag,
            boolean privateWriteAccess
    ) throws Exception {
        if (!node.getNodeName().equals("Item"))
            throw new Exception("Expected node with name 'Item' but was "+node.getNodeName());

        // The format map must hold at least one entry even if this Item has no Format attribute.
        if(parameter_formats == null)
            throw new Exception("parameter_formats cannot be null");

        if(parameter_formats.size() == 0)
            throw new Exception("parameter_formats cannot be empty");

        XmlParameter result = new XmlParameter();

        result._firmwareVersionItemVisibility = FirmwareVersionItemVisibility.Parse(node);

        // Without a Format attribute the parameter has no format, while a name missing from the
        // map throws rather than falling back to null.
        String formatName = XmlHelp.GetStringNodeValue(node.getAttributes(),"Format",null);
        if(formatName != null)
            if(!parameter_formats.containsKey(formatName))
                throw new Exception("Parameter format with name '"+formatName+"' not exist");
            else
                result.format = parameter_formats.get(formatName);
        else
            result.format = null;

        result.visible = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(),"Visible", "true"));

        // An empty or missing PrivateWriteAccess keeps the flag inherited from the caller, and any
        // non-empty value replaces it, so "yes" yields false. The change is local and reaches only
        // this parameter's register.
        String privateWriteAccessStr = XmlHelp.GetStringNodeValue(node.getAttributes(),"PrivateWriteAccess","");
        if(privateWriteAccessStr.length() > 0) {
            privateWriteAccess = Boolean.parseBoolean(privateWriteAccessStr);
        }

        result.refreshParameterValue = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(),"Refresh", "false"));

        result.immediateWriteValueToModuleAfterChange = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(),"ImmediateWrite", "false"));

        result.is_global = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(),"Global", "false"));

        // Repeated children overwrite earlier values; other child names are ignored.
        for (int i=0; i < node.getChildNodes().getLength(); i++){
            Node child = node.getChildNodes().item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String child_name = child.getNodeName();
            if (child_name.equals("Name")) {
                result.title = XmlPropertyCategoryParser.ReplaceString(child.getTextContent(),indexTag);
                continue;
            }
            if (child_name.equals("Tag")) {
                result.tag = XmlPropertyCategoryParser.ReplaceString(child.getTextContent(),indexTag);
                // The full tag joins the caller's prefix with the raw tag text before index
                // substitution, e.g. prefix "Main." and tag "Speed" give "Main.Speed" as input to
                // ReplaceString.
                result.fullTag = XmlPropertyCategoryParser.ReplaceString(fullPropertyTagPrefix+child.getTextContent(),indexTag);
                continue;
            }
            if(child_name.equals("UnderlyingRegister")){
                result.register = XmlRegister.Parse(child,dataTypes,parentAddress, privateWriteAccess);
                continue;
            }
        }
        // The register is the one required child; a missing Name or Tag only leaves title, tag and
        // fullTag null.
        if(result.register == null)
            throw new Exception("Register of parameter "+result.title+" cannot be null");
        return result;
    }

    @Override
    public boolean IsGlobal() {
        return this.is_global;
    }

    public static IRegister GetUnionRegister(
            Node node,
            Map<String,IParameterDataType> dataTypes,
            int parentAddress,
            boolean privateWriteAccess) throws Exception {
        IRegister register = null;
        // Every UnderlyingRegister child is parsed, so a bad one throws even when a later one
        // would be kept; the last one wins.
        for (int i=0; i < node.getChildNodes().getLength(); i++){
            Node child = node.getChildNodes().item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String child_name = child.getNodeName();
            if (child_name.equals("UnderlyingRegister")) {
               register = XmlRegister.Parse(child,dataTypes,parentAddress, privateWriteAccess);
            }
        }

        // Null is returned both when no register child exists and when the register's data type is
        // not UnionFieldsDataType.
        if(register != null && register.DataType() instanceof UnionFieldsDataType)
            return register;
        return null;
    }

    @Override
    public boolean CheckVisibilityForFirmwareVersion(float firmwareVersion){
        // A rule that throws while checking hides the parameter after the stack trace is printed.
        if(_firmwareVersionItemVisibility != null)
            try {
                return _firmwareVersionItemVisibility.CheckVisibilityForFirmwareVersion(firmwareVersion);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        return true;
    }
}

/*
 * Holds a register's address, access mode and data type. It is either built directly, as the union
 * field expansion does, or read from an UnderlyingRegister element. Parse adds the hex Address to
 * the parent offset, looks up AccessMode by enum constant name, and looks up Type in the given
 * data-type map. When private write access is in effect, it then lowers any writable mode to
 * ReadOnly.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ru.rennevia.moduleconfigurator.moduleprofile.ERegisterAccessMode;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.IRegister;

public class XmlRegister implements IRegister {

    private int address = 0x0000;
    private ERegisterAccessMode accessMode;
    private IParameterDataType data_type;

    public XmlRegister()
    {

    }

    public XmlRegister(int address, ERegisterAccessMode accessMode, IParameterDataType data_type)
    {
        this.address = address;
        this.accessMode = accessMode;
        this.data_type = data_type;
    }

    @Override
    public int Address() {
        return address;
    }

    @Override
    public ERegisterAccessMode RegisterAccessMode() {
        return accessMode;
    }

    @Override
    public IParameterDataType DataType() {
        return data_type;
    }

    /**
     * The element name must be UnderlyingRegister, and data_types must be non-null and non-empty.
     * An unknown Type name throws instead of leaving the data type null.
     */
    public static IRegister Parse(Node node, Map<String, IParameterDataType> data_types, int parentAddress, boolean privateWriteAccess) throws Exception {
        if(node.getNodeName().equals("UnderlyingRegister") == false)
        {
            throw new Exception("Expected node with name 'UnderlyingRegister' but was " + node.getNodeName());
        }

        if(data_types == null)
        {
            throw new Exception("data_types cannot be null");
        }

        if(data_types.size() == 0)
        {
            throw new Exception("data_types cannot be empty");
        }

        XmlRegister result = new XmlRegister();

        NamedNodeMap attributeMap = node.getAttributes();
        String addressStr = XmlHelp.GetStringNodeValue(attributeMap, "Address");
        // Example: Address "1A" with parentAddress 0x100 gives 0x11A.
        result.address = Integer.parseInt(addressStr, 16) + parentAddress;

        String strAccessMode = XmlHelp.GetStringNodeValue(attributeMap, "AccessMode");
        // An unknown name makes valueOf throw IllegalArgumentException.
        result.accessMode = ERegisterAccessMode.valueOf(strAccessMode);

        String dataTypeName = XmlHelp.GetStringNodeValue(attributeMap, "Type");
        if(data_types.containsKey(dataTypeName) == false)
        {
            throw new Exception("getData type with name '" + dataTypeName + "' not exist");
        }
        result.data_type = data_types.get(dataTypeName);

        // The flag comes from PrivateWriteAccess attributes passed down the parser tree. ReadWrite
        // and WriteOnly become ReadOnly, and every other mode is kept as it is.
        if(privateWriteAccess && (result.accessMode == ERegisterAccessMode.ReadWrite || result.accessMode == ERegisterAccessMode.WriteOnly))
        {
            result.accessMode = ERegisterAccessMode.ReadOnly;
        }

        return result;
    }
}

/*
 * Recursively turns a module profile's XML layout into a tree of SimplePropertyGroup objects that
 * hold parameters and commands. Parse dispatches on the element name. Container elements work out
 * a dotted tag, an address (their hex Address added to the parent's), and an inherited
 * private-write-access flag, then recurse into their children. Item elements become parameters
 * through XmlParameter.Parse, and union-typed items expand into one enum parameter per bit field.
 * ParseArray repeats its children Length times, puts the element index into "{0}" placeholders,
 * and moves the address on by each element's byte size.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Node;

import ru.rennevia.moduleconfigurator.moduleprofile.ERegisterAccessMode;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameter;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterFormat;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.EnumDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.EnumValue;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.UnionFieldsDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.UnionFieldsItem;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.parameters.GlobalLengthPropertyGroup;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.parameters.SimplePropertyGroup;

public class XmlPropertyCategoryParser {
    private static final String DefaultGUINode = "Simple";
    private static final String TAG = "Tag";
    private static final String GUI_NODE = "GuiNode";
    private static final String TITLE = "Title";
    private static final String PN_VISIBLE = "PnVisible";
    private static final String REFRESH = "Refresh";
    private static final String PRIVATE_WRITE_ACCESS = "PrivateWriteAccess";
    private static final String ADDRESS = "Address";

    /**
     * Returns the group it built only for a visible StructItem; every other branch returns null.
     * PnVisible="false" also returns null and adds nothing, and ParseArray relies on this to spot
     * hidden struct items.
     */
    public static SimplePropertyGroup Parse(
            SimplePropertyGroup result, Node node, String parentTag, Map<String, IParameterFormat> formats,
            Map<String, IParameterDataType> data_types, int parentAddress, String index, boolean privateWriteAccess, Resources resources) throws Exception {

        // Text, comment and other non-element nodes are skipped here, because callers may pass raw
        // child lists.
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return null;
        }

        String tag;

        //region Commands
        if (node.getNodeName().equals("Commands")) {

            // Commands are appended straight to the current group and get the same tag, address
            // base, index and write-access flag as its items.
            result.commands.addAll(XmlCommand.ParseCommands(node, parentTag, data_types, parentAddress, index, privateWriteAccess));
        } //endregion
        //region PropertyCategory
        else if (node.getNodeName().equals("PropertyCategory")) {
            // PnVisible defaults to "true". Boolean.parseBoolean treats any text other than "true"
            // (any case) as false, which drops the whole subtree.
            final boolean pnVisible = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(), PN_VISIBLE, "true"));

            if(pnVisible == false)
            {
                return null;
            }

            tag = XmlHelp.GetStringNodeValue(node.getAttributes(), TAG, null);
            // Inside an array, "{0}" in the tag becomes the element index. Outside an array the
            // index is null and the tag is left as it is.
            tag = ReplaceString(tag, index);
            String currentTag;

            // Example: parentTag "Dev" with Tag "Net" gives "Dev.Net". A category with no Tag adds
            // no segment, so its children keep the parent's path.
            if(tag != null) {
                currentTag = parentTag + "." + tag;
            } else {
                currentTag = parentTag;
            }

            // An empty attribute means "not given", so the inherited flag stays. The parameter is
            // a local copy, so an override reaches only this subtree.
            final String strPrivateWriteAccess = XmlHelp.GetStringNodeValue(node.getAttributes(), PRIVATE_WRITE_ACCESS, "");
            if(strPrivateWriteAccess.length() > 0)
            {
                privateWriteAccess = Boolean.parseBoolean(strPrivateWriteAccess);
            }

            String guiNode = XmlHelp.GetStringNodeValue(node.getAttributes(), GUI_NODE, DefaultGUINode);

            SimplePropertyGroup child = new SimplePropertyGroup(guiNode, result);
            child.title = XmlHelp.GetStringNodeValue(node.getAttributes(), TITLE);
            child.title = ReplaceString(child.title, index);
            // This replaces any placeholder still left anywhere in the full path, not only in this
            // element's own Tag.
            child.tag = ReplaceString(currentTag, index);
            child.AddFirmwareVersionItemVisibility(node);

            // Refresh only spreads downward: once a parent refreshes, every group built under it
            // refreshes too, whatever its own Refresh attribute says.
            if (result.refreshGroup) {
                child.refreshGroup = true;
            } else {
                String refreshAttributeStr = XmlHelp.GetStringNodeValue(node.getAttributes(), REFRESH, "false");
                child.refreshGroup = Boolean.parseBoolean(refreshAttributeStr);
            }

            String strAddress = XmlHelp.GetStringNodeValue(node.getAttributes(), ADDRESS, null);

            // Address is a hex offset from the parent. Example: parentAddress 0x100 with Address
            // "20" gives 0x120. With no Address, the children use the parent's base unchanged.
            int baseAddress = parentAddress;
            if (strAddress != null) {
                int address = Integer.parseInt(strAddress, 16);
                baseAddress += address;
            }
            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                Node nd = node.getChildNodes().item(i);
                if (nd.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                Parse(child, nd, currentTag, formats, data_types, baseAddress, index, privateWriteAccess, resources);
            }
            // The category is attached only after all its children are parsed, so it arrives
            // complete.
            result.childGroups.add(child);
        } //endregion
        //region PropertyTable
        else if (node.getNodeName().equals("PropertyTable")) {
            final boolean pnVisible = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(), PN_VISIBLE, "true"));
            if(pnVisible == false)
            {
                return null;
            }

            tag = XmlHelp.GetStringNodeValue(node.getAttributes(), TAG, null);
            tag = ReplaceString(tag, index);
            // Without a Tag, the table shares its parent's tag path.
            String propertyTableTag = parentTag;

            if(tag != null){
                propertyTableTag = parentTag + "." + tag;
            }

            String title = XmlHelp.GetStringNodeValue(node.getAttributes(), TITLE, null);
            title = ReplaceString(title, index);
            String strAddress = XmlHelp.GetStringNodeValue(node.getAttributes(), ADDRESS, null);

            int baseAddress = parentAddress;
            if (strAddress != null) {
                int address = Integer.parseInt(strAddress, 16);
                baseAddress += address;
            }

            final String strPrivateWriteAccess = XmlHelp.GetStringNodeValue(node.getAttributes(), PRIVATE_WRITE_ACCESS, "");
            if(strPrivateWriteAccess.length() > 0)
            {
                privateWriteAccess = Boolean.parseBoolean(strPrivateWriteAccess);
            }

            // Only a titled table gets a group of its own. Reassigning result makes the columns
            // children of that group. An untitled table puts its columns straight into the current
            // group.
            if (title != null) {
                String guiNode = XmlHelp.GetStringNodeValue(node.getAttributes(), GUI_NODE, DefaultGUINode);
                SimplePropertyGroup child = new SimplePropertyGroup(guiNode, result);
                child.title = title;
                child.tag = propertyTableTag;

                if (result.refreshGroup) {
                    child.refreshGroup = true;
                } else {
                    String refreshAttributeStr = XmlHelp.GetStringNodeValue(node.getAttributes(), REFRESH, "false");
                    child.refreshGroup = Boolean.parseBoolean(refreshAttributeStr);
                }

                child.AddFirmwareVersionItemVisibility(node);

                result.childGroups.add(child);

                result = child;
            }

            //searching for all StructItem
            ArrayList<Node> structItems = new ArrayList<Node>();

            // StructItems are collected first because every Column reuses all of them: the
            // StructItems give the layout and each Column is one copy of it at its own offset.
            for (int j = 0; j < node.getChildNodes().getLength(); j++) {
                Node nd = node.getChildNodes().item(j);
                if (nd.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                if (nd.getNodeName().equals("StructItem")) {
                    structItems.add(nd);
                }
            }


            // Each Column becomes a group. For every column, the children of every StructItem are
            // parsed at baseAddress plus the column's Address. Example: base 0x100, column Address
            // "40" and an inner register Address "2" give 0x142.
            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                Node columnNode = node.getChildNodes().item(i);
                if (columnNode.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                if (columnNode.getNodeName().equals("Column") == false) {
                    continue;
                }

                String columnName = XmlHelp.GetStringNodeValue(columnNode.getAttributes(), "ColumnName");
                tag = XmlHelp.GetStringNodeValue(columnNode.getAttributes(), TAG);
                tag = ReplaceString(tag, index);
                // each column tag extends the table tag
                String subTag = propertyTableTag + "." + tag;
                String address = XmlHelp.GetStringNodeValue(columnNode.getAttributes(), ADDRESS);
                int addressInt = Integer.parseInt(address, 16);

                String guiNodeColumn = XmlHelp.GetStringNodeValue(columnNode.getAttributes(), GUI_NODE, DefaultGUINode);
                SimplePropertyGroup column = new SimplePropertyGroup(guiNodeColumn, result);
                column.title = columnName;
                column.title = ReplaceString(column.title, index);
                column.tag = subTag;

                if (result.refreshGroup) {
                    column.refreshGroup = true;
                } else {
                    String refreshAttributeStr = XmlHelp.GetStringNodeValue(columnNode.getAttributes(), REFRESH, "false");
                    column.refreshGroup = Boolean.parseBoolean(refreshAttributeStr);
                }

                column.AddFirmwareVersionItemVisibility(columnNode);

                // Only the children of each StructItem are parsed. The StructItem's own attributes
                // (Tag, Title, Address, Length) are never applied inside a table. Non-element
                // children reach Parse and return null there.
                for (Node structNode : structItems) {
                    for (int j = 0; j < structNode.getChildNodes().getLength(); j++) {
                        Node nd = structNode.getChildNodes().item(j);

                        Parse(column, nd, subTag, formats, data_types, baseAddress + addressInt, index, privateWriteAccess, resources);
                    }
                }

                result.childGroups.add(column);
            }
        } //endregion
        //region ArrayItem
        else if (node.getNodeName().equals("ArrayItem") || node.getNodeName().equals("PropertyArray")) {
            final boolean pnVisible = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(), PN_VISIBLE, "true"));

            if(pnVisible == false)
            {
                return null;
            }

            ParseArray(result, node, parentTag, formats, data_types, parentAddress, index, privateWriteAccess, resources);
        } //endregion
        //region PropertyStruct
        else if (node.getNodeName().equals("PropertyStruct")) {
            final boolean pnVisible = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(), PN_VISIBLE, "true"));
            if(pnVisible == false)
            {
                return null;
            }

            tag = XmlHelp.GetStringNodeValue(node.getAttributes(), TAG, null);
            tag = ReplaceString(tag, index);
            // As with tables, a struct without a Tag adds no path segment.
            String propertyStructTag = parentTag;

            if(tag != null){
                propertyStructTag = parentTag + "." + tag;
            }

            String title = XmlHelp.GetStringNodeValue(node.getAttributes(), TITLE, null);
            title = ReplaceString(title, index);
            String strAddress = XmlHelp.GetStringNodeValue(node.getAttributes(), ADDRESS, null);

            int baseAddress = parentAddress;
            if (strAddress != null) {
                int address = Integer.parseInt(strAddress, 16);
                baseAddress += address;
            }

            final String strPrivateWriteAccess = XmlHelp.GetStringNodeValue(node.getAttributes(), PRIVATE_WRITE_ACCESS, "");
            if(strPrivateWriteAccess.length() > 0)
            {
                privateWriteAccess = Boolean.parseBoolean(strPrivateWriteAccess);
            }

            // A titled struct gets its own group. An untitled struct puts its children straight
            // into the current group, while still applying its tag, address offset and
            // write-access flag.
            if (title != null) {
                String guiNode = XmlHelp.GetStringNodeValue(node.getAttributes(), GUI_NODE, DefaultGUINode);
                SimplePropertyGroup child = new SimplePropertyGroup(guiNode, result);
                child.title = title;
                child.tag = propertyStructTag;

                if (result.refreshGroup) {
                    child.refreshGroup = true;
                } else {
                    String refreshAttributeStr = XmlHelp.GetStringNodeValue(node.getAttributes(), REFRESH, "false");
                    child.refreshGroup = Boolean.parseBoolean(refreshAttributeStr);
                }

                child.AddFirmwareVersionItemVisibility(node);

                result.childGroups.add(child);

                result = child;
            }

            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                Node nd = node.getChildNodes().item(i);
                if (nd.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Parse(result, nd, propertyStructTag, formats, data_types, baseAddress, index, privateWriteAccess, resources);
            }
        }  //endregion
        //region StructItem
        else if (node.getNodeName().equals("StructItem")) {
            final boolean pnVisible = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(), PN_VISIBLE, "true"));
            if(pnVisible == false)
            {
                return null;
            }

            tag = XmlHelp.GetStringNodeValue(node.getAttributes(), TAG, null);
            tag = ReplaceString(tag, index);
            String subStructItemTag;
            if(tag != null){
                subStructItemTag = parentTag + "." + tag;
            } else {
                subStructItemTag = parentTag;
            }

            // With a Length attribute, the struct becomes a GlobalLengthPropertyGroup that records
            // its byte size, which ParseArray reads to move the address on. Without one, GuiNode
            // picks a plain group. Length is parsed as decimal, unlike the hex Address.
            String lengthStr = XmlHelp.GetStringNodeValue(node.getAttributes(), "Length", null);
            SimplePropertyGroup child;
            if (lengthStr == null) {
                String guiNode = XmlHelp.GetStringNodeValue(node.getAttributes(), GUI_NODE, DefaultGUINode);
                child = new SimplePropertyGroup(guiNode, result);
            } else {
                int length = Integer.parseInt(lengthStr);
                child = new GlobalLengthPropertyGroup(result, length);
            }

            final String strPrivateWriteAccess = XmlHelp.GetStringNodeValue(node.getAttributes(), PRIVATE_WRITE_ACCESS, "");
            if(strPrivateWriteAccess.length() > 0)
            {
                privateWriteAccess = Boolean.parseBoolean(strPrivateWriteAccess);
            }

            // The title is set only when the attribute exists. Whether it is empty then decides
            // below whether this group stays or is merged into its parent.
            if (XmlHelp.ExistAttribute(node.getAttributes(), TITLE)) {
                child.title = XmlHelp.GetStringNodeValue(node.getAttributes(), TITLE);
                child.title = ReplaceString(child.title, index);
            }
            child.tag = subStructItemTag;
            child.AddFirmwareVersionItemVisibility(node);

            if (result.refreshGroup) {
                child.refreshGroup = true;
            } else {
                String refreshAttributeStr = XmlHelp.GetStringNodeValue(node.getAttributes(), REFRESH, "false");
                child.refreshGroup = Boolean.parseBoolean(refreshAttributeStr);
            }

            // AccessMode must exactly match an ERegisterAccessMode constant name, or valueOf
            // throws IllegalArgumentException. It is applied before the children are parsed.
            final String strAccessMode  = XmlHelp.GetStringNodeValue(node.getAttributes(), "AccessMode", null);
            if(strAccessMode != null){
                child.SetParametersAccessMode(ERegisterAccessMode.valueOf(strAccessMode));
            }

            String strAddress = XmlHelp.GetStringNodeValue(node.getAttributes(), ADDRESS, null);

            int baseAddress = parentAddress;
            if (strAddress != null) {
                int address = Integer.parseInt(strAddress, 16);
                baseAddress += address;
            }
            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                Node nd = node.getChildNodes().item(i);
                if (nd.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Parse(child, nd, subStructItemTag, formats, data_types, baseAddress, index, privateWriteAccess, resources);
            }

            // an untitled struct item is flattened into its parent
            if (child.title != null && child.title.length() != 0) {
                result.childGroups.add(child);
            } else {
                // On flattening, the child's parameters and subgroups move up into result. The
                // child object itself is still returned, so ParseArray can read its Length.
                result.parameters.addAll(child.parameters);
                result.childGroups.addAll(child.childGroups);
            }
            // The group is returned in both cases, titled or merged. The Item branch below shows
            // how data reaches it.
            return child;
        } //endregion
        //region Item
        else if (node.getNodeName().equals("Item")) {
            final boolean pnVisible = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(), PN_VISIBLE, "true"));
            if(pnVisible == false)
            {
                return null;
            }
            // The Item adds no address or tag of its own here. XmlParameter.Parse resolves them
            // against parentTag and parentAddress.
            IParameter parameter = XmlParameter.Parse(node, parentTag, formats, data_types, parentAddress, index, privateWriteAccess);

            // A union register is split up. A container group takes the parameter's tag, title and
            // refresh setting. Each field becomes an enum parameter on the same register address
            // and access mode, picked out by bitOffset and bitLength. The union parameter itself
            // is never added.
            if (parameter.Register().DataType() instanceof UnionFieldsDataType) {
                SimplePropertyGroup unionFieldsContainer = new SimplePropertyGroup(DefaultGUINode, result);
                unionFieldsContainer.tag = parameter.Tag();
                unionFieldsContainer.title = parameter.Title();
                unionFieldsContainer.refreshGroup = parameter.RefreshParameterValue();

                result.childGroups.add(unionFieldsContainer);

                UnionFieldsDataType union = (UnionFieldsDataType) parameter.Register().DataType();
                for (UnionFieldsItem item: union.Fields()) {
                    // Each field gets its own copy of the enum list, so its EnumDataType does not
                    // share the list object held by the union item.
                    ArrayList<EnumValue> parameterEnums = new ArrayList<EnumValue>();
                    for (EnumValue enumValue: item.Enums()
                         ) {
                        parameterEnums.add(enumValue);
                    }
                    EnumDataType dataType = new EnumDataType(union.Name(), union.Type(), "Enum", item.bitOffset, item.bitLength, parameterEnums);
                    XmlRegister xmlRegister = new XmlRegister(parameter.Register().Address(), parameter.Register().RegisterAccessMode(), dataType);
                    // All field parameters reuse the union's tag, full tag, format, visibility and
                    // write settings; only their names differ.
                    XmlParameter xmlParameter = new XmlParameter(item.Name(), parameter.Tag(), parameter.FullTag(), xmlRegister, parameter.Format(), parameter.Visible(), parameter.RefreshParameterValue(), parameter.ImmediateWriteValueToModuleAfterChange());

                    unionFieldsContainer.parameters.add(xmlParameter);
                }
            } else {
                result.parameters.add(parameter);
            }

        } //endregion
        //region Separator
        else if(node.getNodeName().equals("Separator"))
        {
        } //endregion
        else {
            // Any other element name fails the whole profile parse.
            throw new Exception("Unsupported node name:" + node.getNodeName());
        }
        return null;
    }

    /**
     * Wraps the array in a titled group when Title is given, then builds Length copies of its
     * children one after another in address order.
     */
    private static void ParseArray(
            SimplePropertyGroup result, Node node, String parentTag, Map<String, IParameterFormat> formats, Map<String, IParameterDataType> data_types, int parentAddress, String index, boolean privateWriteAccess, Resources resources) throws Exception {
        String tag = XmlHelp.GetStringNodeValue(node.getAttributes(), TAG, null);
        tag = ReplaceString(tag, index);
        String arrayTag = parentTag;
        if(tag != null) {
            arrayTag = parentTag + "." + tag;
        }

        // baseAddress carries across all iterations and all children, which is what lays the
        // elements out back to back.
        int baseAddress = parentAddress;

        final String strPrivateWriteAccess = XmlHelp.GetStringNodeValue(node.getAttributes(), PRIVATE_WRITE_ACCESS, "");
        if(strPrivateWriteAccess.length() > 0)
        {
            privateWriteAccess = Boolean.parseBoolean(strPrivateWriteAccess);
        }

        String arrayTitle = XmlHelp.GetStringNodeValue(node.getAttributes(), TITLE, null);
        arrayTitle = ReplaceString(arrayTitle, index);
        if (arrayTitle != null) {
            String guiNode = XmlHelp.GetStringNodeValue(node.getAttributes(), GUI_NODE, DefaultGUINode);
            SimplePropertyGroup child = new SimplePropertyGroup(guiNode, result);

            child.tag = arrayTag;
            child.AddFirmwareVersionItemVisibility(node);

            child.title = arrayTitle;
            if (result.refreshGroup) {
                child.refreshGroup = true;
            } else {
                String refreshAttributeStr = XmlHelp.GetStringNodeValue(node.getAttributes(), REFRESH, "false");
                child.refreshGroup = Boolean.parseBoolean(refreshAttributeStr);
            }

            result.childGroups.add(child);
            result = child;
        }

        // Address is applied after the optional title group is made. It shifts the array's start
        // relative to the parent.
        String address = XmlHelp.GetStringNodeValue(node.getAttributes(), ADDRESS, null);
        if(address != null) {
            int addressInt = Integer.parseInt(address, 16);
            baseAddress += addressInt;
        }

        // StartIndex and Step only affect the index text put into "{0}", not the addresses.
        // Example: Length 3, StartIndex 1, Step 2 gives the indices 1, 3 and 5.
        int length = XmlHelp.GetIntNodeValue(node.getAttributes(), "Length");
        int startIndex = XmlHelp.GetIntNodeValue(node.getAttributes(), "StartIndex", 0);
        int step = XmlHelp.GetIntNodeValue(node.getAttributes(), "Step", 1);

        for (int n = 0; n < length; n++) {
            Integer arrayIndex = n * step + startIndex;

            // Every child is parsed once per element, in document order. Example: two Items of 2
            // and 4 bytes from base 0x10 put element n at 0x10 + 6n.
            for (int i = 0; i < node.getChildNodes().getLength(); i++) {
                Node nd = node.getChildNodes().item(i);
                if (nd.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }

                int dataLength = 0;
                if (nd.getNodeName().equals("Item")) {
                    // The index reaches tags, titles and XmlParameter through the index argument,
                    // where ReplaceString swaps it into "{0}".
                    Parse(result, nd, arrayTag, formats, data_types, baseAddress, arrayIndex.toString(), privateWriteAccess, resources);
                    // Takes the size from the item's own register, since Parse appends no
                    // parameter for a hidden item or a union register.
                    dataLength = XmlParameter.Parse(nd, arrayTag, formats, data_types, baseAddress, arrayIndex.toString(), privateWriteAccess).Register().DataType().GetByteLength();

                } else if (nd.getNodeName().equals("StructItem")) {

                    // A visible StructItem always returns its group; null here only means it was
                    // hidden.
                    SimplePropertyGroup child = Parse(result, nd, arrayTag, formats, data_types, baseAddress, arrayIndex.toString(), privateWriteAccess, resources);
                    // A struct item hidden by PnVisible adds nothing but still takes its Length.
                    if (child == null) {
                        baseAddress += XmlHelp.GetIntNodeValue(nd.getAttributes(), "Length");
                        continue;
                    }
                    GlobalLengthPropertyGroup globalLengthGroup;
                    // A titled child was the last group appended to result, so it is taken from
                    // the end of the list. Inside an array, a StructItem needs a Length attribute;
                    // without one the group is a plain SimplePropertyGroup and the cast throws
                    // ClassCastException.
                    if (child.Title() != null && !child.Title().isEmpty()) {
                        globalLengthGroup = (GlobalLengthPropertyGroup) result.childGroups.get(result.childGroups.size() - 1);
                    } else {
                        // An untitled child was merged away, but the returned object still holds
                        // its length.
                        globalLengthGroup = (GlobalLengthPropertyGroup) child;
                    }
                    dataLength = globalLengthGroup.length;
                } else {
                    // Arrays accept only Item and StructItem children.
                    throw new Exception("Error node name in ArrayNode");
                }
                // The next child or element starts right after this one's bytes.
                baseAddress += dataLength;
            }
        }
    }

    /**
     * Replaces every "{0}" in from with what. Example: "Channel {0}" with "3" gives "Channel 3".
     * If either argument is null, from is returned unchanged.
     */
    public static String ReplaceString(String from, String what){
        if(what == null){
            return from;
        }

        if(from != null) {
            return from.replace("{0}", what);
        } else {
            return from;
        }
    }
}

/*
 * Builds command descriptions from a profile's XML. ParseCommands walks the element children of a
 * Commands node and hands each one to Parse, which reads the command's attributes and then its
 * child elements into a fresh XmlCommand. Every call passes on the same data-type map, parent
 * address, index tag and write-access flag, so all commands under one Commands node share that
 * context. XmlRegister parses each command's register with that context. The resulting objects are
 * only read afterwards through the ICommand getters.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Node;

import ru.rennevia.moduleconfigurator.moduleprofile.ICommand;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterDataType;
import ru.rennevia.moduleconfigurator.moduleprofile.IRegister;

public class XmlCommand implements ICommand {
    private int code;
    private IRegister register;
    private String name;
    private String tag;
    private String imageName;
    private boolean needAlarmLock;
    private boolean visible;

    private int resetInterval;

    public int ResetInterval() {
        return resetInterval;
    }

    @Override
    public String GetName() {
        return name;
    }

    @Override
    public String GetTag() { return tag; }

    @Override
    public String ImageName() {
        return imageName;
    }
    @Override
    public boolean needsAlarmLock() {
        return needAlarmLock;
    }

    /**
     * The hex Code is held as an int and narrowed here, so values above 7FFF wrap: 8000 gives
     * -32768.
     */
    @Override
    public short GetCommandCode() {
        return (short) code;
    }

    @Override
    public boolean Visible() {
        return visible;
    }

    @Override
    public IRegister Register() {
        return register;
    }

    /**
     * Throws unless the node is named Commands. Text, comment and other non-element children are
     * skipped, and each element child, whatever its name, becomes one command in document order.
     */
    public static ArrayList<ICommand> ParseCommands(Node node,
                                                    String fullPropertyTagPrefix,
                                                    Map<String,IParameterDataType> dataTypes,
                                                    int parentAddress,
                                                    String indexTag,
                                                    boolean privateWriteAccess) throws Exception {
        // обрабатываем узел Commands
        if (!node.getNodeName().equals(NODE_NAME))
            throw new Exception("Expected "+  NODE_NAME +" node but was "+node.getNodeName());
        ArrayList<ICommand> commands = new ArrayList<>();
        for (int j=0;j<node.getChildNodes().getLength();j++){
            Node child = node.getChildNodes().item(j);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            commands.add(Parse(child,
                    fullPropertyTagPrefix,
                    dataTypes,
                    parentAddress,
                    indexTag,
                    privateWriteAccess
            ));
        }
        return commands;
    }

    public static ICommand Parse(Node node,
                                                    String fullPropertyTagPrefix,
                                                    Map<String,IParameterDataType> dataTypes,
                                                    int parentAddress,
                                                    String indexTag,
                                                    boolean privateWriteAccess) throws Exception {

        XmlCommand result = new XmlCommand();

        // Any Visible value other than "true" in any letter case hides the command, and a missing
        // attribute counts as "true".
        result.visible = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(), "Visible", "true"));

        boolean privateAccessOnly = Boolean.parseBoolean(XmlHelp.GetStringNodeValue(node.getAttributes(),"PrivateVisibleOnly", "false"));

        // PrivateVisibleOnly hides the command and forces private write access for its register.
        // The flag changes before the child loop, so the UnderlyingRegister parse below sees it.
        // Being a local copy of the parameter, it does not affect other commands.
        if(privateAccessOnly == true){
            result.visible = false;
            privateWriteAccess = true;
        }

        // Read as decimal, or as hex with a lowercase 0x prefix, e.g. "0x10" gives 16; absent
        // gives 0.
        result.resetInterval = XmlHelp.GetIntNodeValue(node.getAttributes(),"ResetInterval",0);

        // When a child name repeats, the later element overwrites the earlier value. Unknown child
        // names are ignored, and absent ones leave their field null, false or 0.
        for (int i=0; i < node.getChildNodes().getLength(); i++){
            Node child = node.getChildNodes().item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String child_name = child.getNodeName();
            if (child_name.equals("Name")) {
                result.name = XmlPropertyCategoryParser.ReplaceString(child.getTextContent(), indexTag);
                continue;
            }
            if (child_name.equals("Tag")) {
                result.tag = XmlPropertyCategoryParser.ReplaceString(child.getTextContent(), indexTag);
                continue;
            }
            if(child_name.equals("UnderlyingRegister")){
                result.register = XmlRegister.Parse(child,dataTypes,parentAddress,privateWriteAccess);
                continue;
            }
            if(child_name.equals("ImageName")){
                result.imageName = child.getTextContent();
                continue;
            }
            if (child_name.equals("Code")){
                // Code text is hex without a prefix, e.g. "1A" gives 26; non-hex text throws
                // NumberFormatException.
                result.code = Integer.parseInt(child.getTextContent(),16);
                continue;
            }
            if (child_name.equals("NeedAlarmLock")){
                result.needAlarmLock = Boolean.parseBoolean(child.getTextContent());
            }
        }
        return result;
    }

    private static final String NODE_NAME= "Commands";
}

/*
 * One named bit field of a union type, holding its bit offset, bit length and labeled values.
 * Parse builds it from a Field element whose first element child must be BitsInterp, whose first
 * element child must in turn be Enums holding EnumValue elements. Any other layout throws.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype;

import java.security.InvalidAlgorithmParameterException;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ru.rennevia.moduleconfigurator.moduleprofile.xml.XmlHelp;

public class UnionFieldsItem {
    public byte bitOffset;
    public byte bitLength;
    private final ArrayList<EnumValue> enum_list;

    private final String _name;

    public String Name(){return _name;}
    public Iterable<EnumValue> Enums(){return  enum_list;}
    public UnionFieldsItem(String fieldname,byte BitOffset,byte BitLength,ArrayList<EnumValue> array){
        bitOffset=BitOffset;
        bitLength=BitLength;
        enum_list=array;
        _name=fieldname;
    }

    public static UnionFieldsItem Parse(Node node) throws Exception {
        if(!node.getNodeName().equals("Field"))
            throw  new Exception("Expected node with name 'Field' but was "+node.getNodeName());
        //получ аттрибуты поля
        NamedNodeMap attributes=node.getAttributes();
        //имя
        String fieldname= XmlHelp.GetStringNodeValue(attributes,"Name");
        //список внутренних структур
        for(int i=0;i<node.getChildNodes().getLength();i++){
            Node cnode=node.getChildNodes().item(i);
            if(cnode.getNodeType()==Node.ELEMENT_NODE){
                if(cnode.getNodeName().equals("BitsInterp")){
                    // -1 is the value passed for a missing BitOffset or BitLength attribute.
                    byte BitOffset=XmlHelp.GetByteNodeValue(cnode.getAttributes(),"BitOffset",(byte)-1);
                    byte BitLength=XmlHelp.GetByteNodeValue(cnode.getAttributes(),"BitLength",(byte)-1);
                    Node enums=null;
                    //ищем какую то структуру там

                    for(int k=0;k<cnode.getChildNodes().getLength();k++){
                        // After the loop, enums is the first element child, or the last child when
                        // none is an element. A text node's name such as "#text" then fails the
                        // Enums check below.
                        enums=cnode.getChildNodes().item(k);
                        if(enums.getNodeType()==Node.ELEMENT_NODE)
                            break;
                    }
                    if(enums.getNodeName().equals("Enums")){
                        ArrayList<EnumValue> array=new ArrayList<>();
                        //теперь у нас 'Enums'
                        for (int j=0;j<enums.getChildNodes().getLength();j++) {
                            Node enum_node=enums.getChildNodes().item(j);
                            if(enum_node.getNodeType()==Node.ELEMENT_NODE){
                                // Each element child must be an EnumValue element, otherwise
                                // EnumValue.Parse throws.
                                array.add(EnumValue.Parse(enum_node));
                            }
                        }
                        // A field must carry at least one value.
                        if(array.size()==0)
                            throw  new Exception("Field "+fieldname+" not exist fields");
                        // The method returns from the first BitsInterp element, so any later
                        // element children of the Field are never examined.
                        return new UnionFieldsItem(fieldname,BitOffset,BitLength,array);
                    }
                    else throw  new Exception("Expected 'Enums' node but was "+enums.getNodeName());
                }
                else throw  new Exception("Expected node with name 'BitsInterp' but was "+cnode.getNodeName());
            }
        }

        //иначе исключени очри парсинга полей
        throw new InvalidAlgorithmParameterException();
    }

}

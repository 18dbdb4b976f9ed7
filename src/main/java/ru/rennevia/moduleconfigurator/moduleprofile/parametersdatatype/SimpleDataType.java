/*
 * Describes a scalar parameter type, converts between its raw bytes and a ParameterValue, and is
 * the base class for the array, enum, bit and union types. GetByteLength, ParseValue and
 * GetWriteData switch on the same value type: Float, Long and Ulong take 4 bytes, Short and Ushort
 * take 2, and Byte and Char take 1. Subclasses that store a bit field override
 * IsNeedRewriteDataInSave and OverrideMemoryDump, and they use SizedLike to keep a rewritten dump
 * at its original size.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype;

import java.math.BigInteger;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.moduleprofile.EParametrValueType;
import ru.rennevia.moduleconfigurator.moduleprofile.IParameterDataType;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;

public class SimpleDataType implements IParameterDataType {
    private final String name;
    protected EParametrValueType type;

    public  SimpleDataType(String type_name, EParametrValueType type_type,String UiType){
        name=type_name;
        type=type_type;
        UiTypeProperty=UiType;
    }
    public EParametrValueType Type(){
        return type;
    }
    public String Name(){
        return name;
    }
    public int GetByteLength() throws Exception {
        switch (type){
            case Float:
            case Long:
            case Ulong:
                return 4;
            case Short:
            case Ushort:
                return 2;
            case Byte:
            case Char:
                return 1;
            default:
                throw new Exception("Unsupported type");
        }
    }

    @Override
    public ParameterValue ParseValue(UnsignedByteArray data) throws Exception {
        ParameterValue res=new ParameterValue();
        res.RawData =data;
        switch (type){
            case Float:
                res.SetAsFloat(data.GetFloatValue(0));
                break;
            case Long:
            case Ulong:
                res.SetAsInt(data.GetInt(0));
                break;
            case Short:
                res.SetAsShort(data.GetShort(0));
                break;
            case Ushort:
                // Ushort is held as a Java char, the unsigned 16-bit type, so its range is 0 to
                // 65535.
                res.SetAsChar(data.GetUshort(0));
                break;
            case Byte:
            case Char:
                // Byte and Char are widened into a short, and GetWriteData reads them back with
                // GetAsShort.
                res.SetAsShort(data.GetByte(0));
                break;
            default:
                throw new Exception("Unsupported type");

        }
        return res;
    }

    public String UiEditorType(){
        return  UiTypeProperty;
    }
    public UnsignedByteArray GetWriteData(ParameterValue value) throws Exception {
        if(value==null)
            throw  new Exception("Value cannot be null");
        UnsignedByteArray res;
        switch (type){
            case Float:
                res=new UnsignedByteArray(4);
                res.SetFloatValue(0,value.GetAsFloat());
                break;
            case Long:
            case Ulong:
                res=new UnsignedByteArray(4);
                res.SetInt(0,value.GetAsInt());
                break;
            case Short:
                res=new UnsignedByteArray(2);
                res.SetShort(0,value.GetAsShort());
                break;
            case Ushort:
                res=new UnsignedByteArray(2);
                // The cast keeps all 16 bits, so a stored short of -1 is written as char 65535,
                // the same bit pattern.
                res.SetUshort(0,(char)value.GetAsShort());
                break;
            case Byte:
            case Char:
                res=new UnsignedByteArray(1);
                res.SetByte(0,value.GetAsShort());
                break;
            default:
                throw new Exception("Unsupported type");
        }
        return res;
    }

    @Override
    public UnsignedByteArray OverrideMemoryDump(UnsignedByteArray data, ParameterValue value) throws Exception {
        // Simple types do not rewrite part of a dump, and IsNeedRewriteDataInSave returns false
        // here to match.
        throw new Exception();
    }

    @Override
    public boolean IsNeedRewriteDataInSave() {
        return false;
    }

    @Override
    public void UpdateLogicForFirmwareVersion(float firmWareVersion) throws Exception {
        // ДЛЯ ПРОСТЫХ ТИПОВ ВООБЩЕ НИЧЕГО НЕ ДЕЛАЕМ

    }

    private final String UiTypeProperty;

    /**
     * The low bytes of value, right-aligned in a buffer as long as data, so a rewritten memory
     * dump keeps its size.
     */
    protected static UnsignedByteArray SizedLike(BigInteger value, UnsignedByteArray data) {
        // toByteArray is two's-complement, so it may carry an extra leading zero byte or be
        // shorter than data.
        byte[] bytes=value.toByteArray();
        byte[] result=new byte[data.length()];
        // Bytes are copied from the low end. Value 0x80 gives {0x00,0x80}, which with 1-byte data
        // yields {0x80}. Value 1 with 2-byte data yields {0x00,0x01}, with the higher bytes
        // staying zero.
        for(int i=1;i<=Math.min(bytes.length,result.length);i++)
            result[result.length-i]=bytes[bytes.length-i];
        return new UnsignedByteArray(result);
    }
}

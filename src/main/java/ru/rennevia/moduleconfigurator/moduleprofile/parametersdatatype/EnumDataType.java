/*
 * Describes an enumerated parameter, either a whole value or a bit field inside a larger value,
 * together with its labeled values. UpdateLogicForFirmwareVersion rebuilds the visible list from
 * each value's firmware rule, and Enums hands out that same list object. ParseValue extracts the
 * field's bits into a short, and OverrideMemoryDump writes a short back into those bits of an
 * existing dump.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype;

import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;

import ru.rennevia.moduleconfigurator.byteUtils.BitConverter;
import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.moduleprofile.EParametrValueType;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterValue;

public class EnumDataType extends  SimpleDataType  {
    public byte bitOffset;
    public byte bitLength;

    public ArrayList<EnumValue> Enums(){
        return enum_visible_list;
    }
    /**
     * The full list from the profile. enum_visible_list is the filtered subset, and it is cleared
     * and refilled in place.
     */
    private final ArrayList<EnumValue> enum_list;
    private final ArrayList<EnumValue> enum_visible_list;

    @Override
    public void UpdateLogicForFirmwareVersion(float firmWareVersion) throws Exception {
        enum_visible_list.clear();
        for (EnumValue value:
             enum_list) {

            value.UpdateVisibleLogicForFirmwareVersion(firmWareVersion);
            if(value.Visible()){
                enum_visible_list.add(value);
            }
        }
    }

    /**
     * Only a positive bit length marks a bit field whose bytes must be merged into the existing
     * dump on save.
     */
    public boolean IsNeedRewriteDataInSave(){
        return bitLength>0;
    }


    public EnumDataType(String type_name,EParametrValueType type_type,String UiType,byte BitOffset,byte BitLength,ArrayList<EnumValue> array){
        super(type_name,type_type,UiType);
        bitOffset=BitOffset;
        bitLength=BitLength;
        enum_list=array;
        enum_visible_list=new ArrayList<>();
        for (EnumValue v:array) {
            enum_visible_list.add(v);

        }
    }

    @Override
    public ParameterValue ParseValue(UnsignedByteArray data) throws Exception {
        // Negative offset or length, which the XML provider passes as -1 for a missing attribute,
        // means there is no bit field, so the base type is read whole.
        if(bitOffset<0 || bitLength<0){
            return super.ParseValue(data);
        }
        //position
        ParameterValue res=new ParameterValue();
        BigInteger vl=BigInteger.ZERO;
        BigInteger bt= new BigInteger(data.GetRawData());
        // Bit bitOffset+i of the source becomes bit i of the result. For data {0x2C} (00101100),
        // offset 2 and length 3 read bits 1,1,0 and give 3.
        for(int i=0;i<bitLength;i++){
            if(bt.testBit(bitOffset+i))
                vl=vl.setBit(i);
        }
        res.SetAsShort(vl.shortValue());
        return res;
    }

    @Override
    public UnsignedByteArray  OverrideMemoryDump(UnsignedByteArray data,ParameterValue value) throws Exception {
        // Unlike ParseValue, there is no whole-value fallback here. The value must hold a Short,
        // or the cast below throws ClassCastException.
        if(bitOffset<0 || bitLength<0)
            throw new Exception("bitOffset<0 || bitLength<0");
        //позиция
        BigInteger vl=new BigInteger(1,data.GetRawData());
        Log.i("source",vl.toString(2));
        //значение
        BigInteger cur_value= new BigInteger( BitConverter.toBytes(((Short)value.Value()).shortValue()));
        Log.i("cur_value",cur_value.toString(2));
        // Only the low bitLength bits of the value are written into place. Other bits of data keep
        // their state, and the result keeps the size of data as in BooleanDataType.
        for(int i=0;i<bitLength;i++){
            if(cur_value.testBit(i))
                vl=vl.setBit(bitOffset+i);
          else
                vl=vl.clearBit(bitOffset+i);
            Log.i("source_after",vl.toString(2));
        }
        Log.i("after",vl.toString(2));
        return SizedLike(vl, data);
    }










}

/*
 * Holds one decoded parameter value as a boxed Object, plus a public raw byte field. The getters
 * cast the stored object, so reading it as a type other than the one last set throws
 * ClassCastException. GetAsChar and GetAsShort both use a Short, and there is no string getter.
 * GetAsFloat returns null on an empty value, while the primitive getters throw.
 */
package ru.rennevia.moduleconfigurator.viewmodel;

import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;

public class ParameterValue {
    private Object value;
    public UnsignedByteArray RawData;
    public Object Value()
    {
        return value;
    }
    public boolean IsNull()
    {
        return value == null;
    }
    public boolean GetAsBoolean()
    {
        return (boolean)value;
    }
    public void SetAsBoolean(boolean val)
    {
        value = val;
    }
    public void SetAsShort(short val)
    {
        value = val;
    }
    public short GetAsShort()
    {
        return (short)value;
    }
    public void SetAsFloat(float val)
    {
        value = val;
    }
    public Float GetAsFloat()
    {
        return (Float) value;
    }
    public void SetAsInt(int val)
    {
        value = val;
    }
    public int GetAsInt()
    {
        return (int)value;
    }
    public void SetAsChar(short val)
    {
        value = val;
    }
    public short GetAsChar()
    {
        return (short)value;
    }
    public void SetAsString(String val)
    {
        value = val;
    }

    @Override
    public String toString()
    {
        // An empty value prints as the literal text NULL.
        if(value == null)
            return "NULL";
        else
            return value.toString();
    }
}

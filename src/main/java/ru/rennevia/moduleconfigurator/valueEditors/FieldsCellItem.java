/*
 * Row model for a union field: it keeps the field and a mutable selected flag. Its title comes
 * from the field's enum entry with value 1 and stays null if there is none.
 */
package ru.rennevia.moduleconfigurator.valueEditors;

import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.EnumValue;
import ru.rennevia.moduleconfigurator.moduleprofile.parametersdatatype.UnionFieldsItem;

public class FieldsCellItem {
    public String Title;
    public boolean is_selected;
    public UnionFieldsItem item;
    public FieldsCellItem(UnionFieldsItem item, boolean is_selected){
        this.item = item;
        this.is_selected = is_selected;
        for(EnumValue val: item.Enums()){
            if(val.Value == 1) {
                this.Title = val.Name;
                break;
            }
        }
    }

}

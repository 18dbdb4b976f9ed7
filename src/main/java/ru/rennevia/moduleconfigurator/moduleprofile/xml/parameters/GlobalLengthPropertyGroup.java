/*
 * Property group whose UI type is always "Simple" and which carries one immutable length value
 * fixed at construction.
 */
package ru.rennevia.moduleconfigurator.moduleprofile.xml.parameters;

import ru.rennevia.moduleconfigurator.moduleprofile.IParameterGroup;

public class GlobalLengthPropertyGroup extends SimplePropertyGroup{

    public final int length;

    public GlobalLengthPropertyGroup(IParameterGroup parentGroup, int length) {
        super("Simple",parentGroup);
        this.length = length;
    }
}

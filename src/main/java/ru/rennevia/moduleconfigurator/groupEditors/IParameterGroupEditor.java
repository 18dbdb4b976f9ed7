/*
 * Gives a parameter group's view; callers reread values, rebuild UI and check visibility.
 */
package ru.rennevia.moduleconfigurator.groupEditors;

import android.view.View;

public interface IParameterGroupEditor {

    View GetView();
    boolean IsNeedRefresh();
    void RereadAllParameters();
    void RereadAllRefreshedParameters();
    void UpdateUI();
    boolean IsGroupVisible();
}

/*
 * Keeps the enabled and checked flags of a menu item and picks one of four drawable resources for
 * its icon from them. Each of the three setters stores its value and redraws. Until a MenuItem is
 * attached with setView, changes are only stored, and they are applied when the item is attached.
 */
package ru.rennevia.moduleconfigurator.viewmodel;

import android.content.Context;
import android.view.MenuItem;

public class ConnectBtnViewModel {
    private final Context context;

    public ConnectBtnViewModel(Context a_context, int res_on_normal, int res_off_normal, int res_on_disabled, int res_off_disabled)
    {
        context = a_context;
        setDrawables(res_on_normal, res_off_normal, res_on_disabled, res_off_disabled);
    }
    private int resOnNormal;
    private int offNormal;
    private int onDisabled;
    private int offDisabled;
    public void setDrawables(int res_on_normal, int res_off_normal, int res_on_disabled, int res_off_disabled)
    {
        resOnNormal = res_on_normal;
        offNormal = res_off_normal;
        onDisabled = res_on_disabled;
        offDisabled = res_off_disabled;
    }

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateView();
    }
    private boolean checked;

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateView();
    }

    private MenuItem view;

    public void setView(MenuItem view) {
        this.view = view;
        updateView();
    }
    /**
     * Picks the icon from both flags: enabled and checked gives the on-normal drawable, while
     * disabled and unchecked gives the off-disabled one. Calling setDrawables alone does not
     * redraw, so new icons appear only on the next setter call.
     */
    private void updateView()
    {
        if(view == null)
            return;
        view.setEnabled(enabled);
        int id_res = 0;
        if(enabled) {
            id_res = checked ? resOnNormal : offNormal;

        }
        else {
            id_res = checked ? onDisabled : offDisabled;
        }
        view.setIcon( context.getResources().getDrawable(id_res, context.getTheme()));
    }
}

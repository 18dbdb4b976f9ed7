/*
 * Fills the options menu with the commands of the parameter group last given to
 * UpdateCommandsView, and sends a CommandRequest when one is tapped. The reply comes back to
 * ProcessResponse, which only logs it. Until a group is set, the menu is left untouched. Commands
 * that need the alarm lock are enabled only while the view is connected and locked.
 */
package ru.rennevia.moduleconfigurator.commands;

import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.moduleprofile.ICommand;
import ru.rennevia.moduleconfigurator.requests.CommandRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterGroupViewModel;

public class CommandsViewModel implements IResponseReceiver {

    /**
     * A dedicated group id, so only these items are removed and re-added on each prepare.
     */
    private static final int COMMANDS_GROUP = 100000;
    private final IConfigurationView configuration_view;
    private final Context context;
    ParameterGroupViewModel _currentParameterGroup;

    public CommandsViewModel(IConfigurationView configuration_view, Context context) {
        this.context = context;
        this.configuration_view = configuration_view;
    }

    public void UpdateCommandsView(ParameterGroupViewModel groupViewModel) {
        _currentParameterGroup = groupViewModel;
    }

    @Override
    public void ProcessResponse(IRequest request, IResponse response) {
        try {
            // Assumes every request sent with this receiver is a CommandRequest; any other type
            // throws ClassCastException, which is caught and logged below.
            CommandRequest commandRequest = (CommandRequest) request;
            if (response == null)
                Log.e("Execute command", "Empty response:" + commandRequest.Command().GetName());
            else
                Log.e("Execute command", "Response:[" + response.GetResponseType() + "] Command:" + commandRequest.Command().GetName());

        } catch (Exception ex) {
            Log.e("tag", String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }


    }

    public void onPrepareOptionsMenu(Menu menu) {
        if (_currentParameterGroup != null) {

            configuration_view.Vibrate();

            List<ICommand> commands = new ArrayList<>();
            _currentParameterGroup.FillCommandsList(commands);
            // Clearing the old items first keeps repeated prepare calls from duplicating them.
            menu.removeGroup(COMMANDS_GROUP);
            int i=0;
            for (final ICommand commandFinal : commands) {
                // i serves as both item id and order, so items keep the order given by
                // FillCommandsList.
                final MenuItem menuItem = menu.add(COMMANDS_GROUP, i, i, commandFinal.GetName());
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // This object is passed as the receiver, so the reply reaches
                            // ProcessResponse; if DoRequest throws, the click reports false.
                            configuration_view.getRequestProvider().DoRequest(new CommandRequest(commandFinal, CommandsViewModel.this));
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                });
                // Lock-requiring commands get an icon matching the state: disconnected, connected
                // but unlocked (both disabled), or locked (enabled).
                if (!commandFinal.needsAlarmLock()) {
                    menuItem.setEnabled(true);
                }
                else {
                    if (configuration_view.IsConnected()) {
                        if (configuration_view.isAlarmLocked()) {
                            menuItem.setIcon(R.drawable.lock_locked_normal);
                            menuItem.setEnabled(true);
                        } else {
                            menuItem.setIcon(R.drawable.lock_unlocked_disabled);
                            menuItem.setEnabled(false);
                        }
                    } else {
                        menuItem.setIcon(R.drawable.connect_off_disabled);
                        menuItem.setEnabled(false);
                    }
                }
                i++;
            }
        }
    }
}

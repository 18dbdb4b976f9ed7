package ru.rennevia.moduleconfigurator.valueEditors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.viewmodel.ParameterViewModel;

/**
 * Базовое отображение для любого параметра. Унаследовавшийся класс определяет в методе CreateEditorView редактируемое значения
 */
public abstract class BaseParameterValueEditor implements IParameterValueEditor {
    protected final ParameterViewModel parameter;
    private final IParametersViewController view_controller;
    /**
     * Null until the first build; ViewStateUpdated does nothing while it is null.
     */
    private View editor_view = null;

    public BaseParameterValueEditor(ParameterViewModel parameter, IParametersViewController view_controller) {
        this.parameter = parameter;
        this.view_controller = view_controller;
    }

    protected IParametersViewController ViewController(){
        return view_controller;
    }

    protected IConfigurationView CV(){
        return view_controller.ConfigurationView();
    }
    /**
     * Событие вызывается после изменения состояния параметра. Должно приводить внешний вид элемента редактирования параметра
     * в соответствии с новым состоянием параметра.
     */
    @Override
    public void ViewStateUpdated() {
        if(editor_view != null) {
            // State updates may arrive off the UI thread, so the view refresh is posted to it.
            view_controller.ConfigurationView().RunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpdateView();
                }
            });
        }
    }

    /**
     * Событие вызывается перед отображением редактора параметра. В нем необходимо создать или заполнить контейнер
     * @param parent Контейнер, в котором необходимо созать предстваление значение параметра или изменить его состояние
     */
    @Override
    public void CreateOrUpdateEditorView(ViewGroup parent) {
        try {
            //Если в контейнере уже есть данные и редактор просто обновляем значения редактора, если это тот же, что создали ранее
            if(parent.getChildCount()> 0) {
                if(editor_view == null) {
                    _initView(parent);
                }else {
                    if(parent.getChildAt(0) != editor_view) {
                        _initView(parent);
                    }
                }
            }else{
                _initView(parent);
            }
            UpdateView();
        }catch (Exception e) {
            _clearViewContainer(parent);
            TextView tv = new TextView(view_controller.ConfigurationView().getContext());
            tv.setText("Error:" + e.getMessage());
            editor_view = tv;
            parent.addView(tv);
        }
    }

    private void _initView(ViewGroup viewContainer) throws Exception{
        _clearViewContainer(viewContainer);
        editor_view = CreateEditorView();
        if(editor_view == null){
            // A null view is turned into an exception so the error text is shown instead of an
            // empty cell.
            throw new Exception("Empty editor view");
        }
        viewContainer.addView(editor_view);
    }

    private void _clearViewContainer(ViewGroup viewContainer){
        if(viewContainer.getChildCount()> 0) {
            viewContainer.removeAllViews();
        }
    }

    /**
     * Событие вызывается перед отбражением редактора, содержимое отображение будет добавлено в View из возвращаемого редактора
     * @return return 'View' of editor of parameters value
     */
    protected abstract View CreateEditorView();

    /**
     * Провести настройку View редактора в соответствии со значением и состояние параметра
     */
    protected abstract void UpdateView();
}

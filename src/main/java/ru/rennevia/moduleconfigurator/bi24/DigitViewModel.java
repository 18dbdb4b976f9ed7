/*
 * Maps eight digit buttons from a view onto one 16-bit value and back, with each button wrapped in
 * a DigitItemViewModel that shares the same configurationView. GetByte starts from zero and passes
 * the value through each item's SetState in list order. SetByte turns the short into bytes with
 * BitConverter and hands one BigInteger to every item's ReceiveState. Locking and unlocking go to
 * every item.
 */
package ru.rennevia.moduleconfigurator.bi24;

import android.view.View;
import android.widget.Button;

import java.math.BigInteger;
import java.util.ArrayList;

import ru.rennevia.moduleconfigurator.IConfigurationView;
import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.byteUtils.BitConverter;

public class DigitViewModel {

    /**
     * Holds the items in button order 1 to 8, and GetByte folds through them in this order, so the
     * order of the add calls matters.
     */
    private final ArrayList<DigitItemViewModel> _list;

    /**
     * Each button is looked up by id inside the given view, so that view must contain all eight
     * digit_view_button ids.
     */
    public DigitViewModel(IConfigurationView configurationView, View view) {
        _list = new ArrayList<DigitItemViewModel>();

        Button digitViewButton1 = view.findViewById(R.id.digit_view_button1);
        _list.add(new DigitItemViewModel(digitViewButton1, configurationView));

        Button digitViewButton2 = view.findViewById(R.id.digit_view_button2);
        _list.add(new DigitItemViewModel(digitViewButton2, configurationView));

        Button digitViewButton3 = view.findViewById(R.id.digit_view_button3);
        _list.add(new DigitItemViewModel(digitViewButton3, configurationView));

        Button digitViewButton4 = view.findViewById(R.id.digit_view_button4);
        _list.add(new DigitItemViewModel(digitViewButton4, configurationView));

        Button digitViewButton5 = view.findViewById(R.id.digit_view_button5);
        _list.add(new DigitItemViewModel(digitViewButton5, configurationView));

        Button digitViewButton6 = view.findViewById(R.id.digit_view_button6);
        _list.add(new DigitItemViewModel(digitViewButton6, configurationView));

        Button digitViewButton7 = view.findViewById(R.id.digit_view_button7);
        _list.add(new DigitItemViewModel(digitViewButton7, configurationView));

        Button digitViewButton8 = view.findViewById(R.id.digit_view_button8);
        _list.add(new DigitItemViewModel(digitViewButton8, configurationView));
    }

    /**
     * Starts from zero and passes the value through every item in list order. shortValue keeps
     * only the low 16 bits.
     */
    public short GetByte(){
        BigInteger result = BigInteger.ZERO;
        for (DigitItemViewModel item : _list)
        {
            result = item.SetState(result);
        }
        // For example, a folded result of 65537 (0x10001) comes back as 1, and 0x8000 comes back
        // as -32768.
        return result.shortValue();
    }

    /**
     * Every item receives the same BigInteger. It is read as big-endian two's complement, so the
     * byte order from toBytes decides the value.
     */
    public void SetByte(short data){
        byte[] resultData = BitConverter.toBytes(data);
        // The array is read as signed, so a value whose top bit lands first in the array gives a
        // negative BigInteger that each item sees as it is.
        BigInteger result = new BigInteger(resultData);
        for (DigitItemViewModel item : _list)
        {
            item.ReceiveState(result);
        }
    }

    /**
     * Forwards to every item, so all eight buttons are cleared and locked together.
     */
    public void ClearAndLockControls(){
        for (DigitItemViewModel item : _list){
            item.ClearAndLockControls();
        }
    }

    public void UnLockControls(){
        for (DigitItemViewModel item : _list){
            item.UnLockControls();
        }
    }
}

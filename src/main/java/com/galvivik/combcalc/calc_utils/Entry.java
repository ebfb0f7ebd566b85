/*
 * Builds one form row for a calculator screen from an inflated layout and exposes it as a
 * chainable builder. Depending on which constructor and setters are used, the row is a labelled
 * text field, an on/off switch or a button. Callers read the input back with getLongValue,
 * getStringValue or getValueInBasicUnits, where parse failures become sentinel values rather than
 * exceptions. reset restores the row's state, including the enabled state of the button. init must
 * run before any other method, because every view field is looked up there.
 */
package com.galvivik.combcalc.calc_utils;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.galvivik.combcalc.OpenDialogListener;
import com.galvivik.combcalc.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance owns one inflated view tree, which getView hands to the caller for insertion into a
 * layout.
 */
public class Entry {
    private View body;
    private TextView tv;
    private TextView tvError;
    private LinearLayout llGenSet;
    private LinearLayout llError;
    private LinearLayout llButton;
    private LinearLayout llTab;
    private LinearLayout llAdditionText;
    private EditText editText;
    private ImageButton imv;
    private Switch aSwitch;
    /**
     * Identifier returned by getKey so callers can tell rows apart; it never affects display.
     */
    private String key;
    private Map<String, Double> inputValues = new HashMap<>();
    private Button button;
    private int selectedIndex;
    /**
     * When true, reset disables the button again, so it stays off until enableButton is called.
     */
    private boolean disableButton = false;
    private Spinner spinner;
    private Spinner tabSpinner;
    private View divider;

    /**
     * Switch-style row. init runs first and hides ll_switch at its end, so the switch row has to
     * be made visible here afterwards. Only this constructor assigns aSwitch, and its non-null
     * value later makes the value getters report 1 or 0 instead of reading the text field.
     */
    public Entry(LayoutInflater inflater, String key, int title, boolean check) {
        init(inflater, key, "-", inflater.getContext().getString(title));
        body.findViewById(R.id.ll_main).setVisibility(View.GONE);
        body.findViewById(R.id.ll_switch).setVisibility(View.VISIBLE);
        aSwitch = body.findViewById(R.id.et_switch);
        aSwitch.setText(title);
        aSwitch.setChecked(check);
    }

    public Entry(LayoutInflater inflater, String key, String title, String symbol) {
        init(inflater, key, title, symbol);
    }

    public Entry(LayoutInflater inflater, String key, int title, int hint) {
        init(inflater, key, inflater.getContext().getString(title), inflater.getContext().getString(hint));
    }


    /**
     * Shared setup for all constructors. It starts the field as numeric input, hides the table
     * row, the switch row and the clear icon's effects, and wires the clear icon to reset.
     */
    private void init(LayoutInflater inflater, String key, String title, String symbol) {
        this.key = key;
        body = inflater.inflate(R.layout.entry, null, true);
        llTab = body.findViewById(R.id.ll_table);

        tv = body.findViewById(R.id.tv_var);
        // A title of "Speed" shows as "Speed =".
        tv.setText(title + " =");

        editText = body.findViewById(R.id.editText);
        editText.setHint(symbol);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        spinner = body.findViewById(R.id.spinner);
        tabSpinner = body.findViewById(R.id.spin_table);

        divider = body.findViewById(R.id.divider);

        llGenSet = body.findViewById(R.id.ll_gen_set);

        imv = body.findViewById(R.id.imv_clear);
        imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        llTab.setVisibility(View.GONE);
        tabSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        llError = body.findViewById(R.id.ll_error);

        tvError = body.findViewById(R.id.tv_error_text);

        llAdditionText = body.findViewById(R.id.ll_addition_Text);

        llButton = body.findViewById(R.id.ll_but);
        button = llButton.findViewById(R.id.but_open);

        body.findViewById(R.id.ll_switch).setVisibility(View.GONE);
    }

    /**
     * Disables the button at once only when value is true. Passing false does not re-enable it;
     * enableButton does that.
     */
    public Entry setDisableButton(boolean value) {
        this.disableButton = value;
        if (this.disableButton && button != null) {
            button.setEnabled(false);
        }
        return this;
    }

    /**
     * Replaces the numeric input class with plain text so that letters, such as sets generated by
     * showGenSet, can be typed.
     */
    public Entry setInputTypeString() {
        editText.setInputType(InputType.TYPE_NULL);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        return this;
    }

    public void setAdditionText(String text) {
        ((TextView) llAdditionText.findViewById(R.id.tv_discription)).setText(text);
        llAdditionText.setVisibility(View.VISIBLE);
    }

    public void hideAdditionText() {
        llAdditionText.setVisibility(View.GONE);
    }

    public Entry setInputTypeNegative() {
        // ORs the signed flag into whatever input type is already set, so the existing class is
        // kept.
        editText.setInputType(editText.getInputType() | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return this;
    }

    public Entry showDivider() {
        divider.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Reveals the set-generator row. A size can only be typed once a non-zero set type is chosen.
     * Clicking OK writes the generated set into the main field.
     */
    public Entry showGenSet() {
        llGenSet.setVisibility(View.VISIBLE);
        Spinner spinner = llGenSet.findViewById(R.id.sp_set_type);
        Button butOk = llGenSet.findViewById(R.id.but_gen_set);
        EditText et = llGenSet.findViewById(R.id.et_set_size);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 disables both the size field and OK; OK also needs a non-empty size.
                et.setEnabled(position != 0);
                butOk.setEnabled(position != 0 && et.getText().toString().length() > 0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        et.setEnabled(false);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                butOk.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        butOk.setEnabled(false);
        butOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unparsable or empty size leaves count at 0 and the click does nothing.
                int count = 0;
                try {
                    count = Integer.valueOf(et.getText().toString());
                } catch (Exception e) {
                }
                if (count == 0) {
                    return;
                }
                String out = null;
                // Spinner positions 1 to 4 choose the generator. For example, count 5 calls
                // generateDigitSet(1, 6) for position 1 and generateDigitSet(0, 5) for position 2.
                // Any other position leaves out null.
                switch (spinner.getSelectedItemPosition()) {
                    case 1:
                        out = CombUtils.generateDigitSet(1, count + 1);
                        break;
                    case 2:
                        out = CombUtils.generateDigitSet(0, count);
                        break;
                    case 3:
                        out = CombUtils.generateAlphabetSet(count).toLowerCase();
                        break;
                    case 4:
                        out = CombUtils.generateAlphabetSet(count);
                        break;
                }
                editText.setText(out);
            }
        });
        return this;
    }

    public void setNumber(double val) {
        editText.setText(formatNumber(val));
    }

    public void setNumber(String string) {
        editText.setText(string);
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the row to its empty state: clears the text, hides the error and addition text,
     * zeroes selectedIndex and clears inputValues.
     */
    public void reset() {
        editText.setText("");
        llError.setVisibility(View.GONE);
        hideAdditionText();
        selectedIndex = 0;
        inputValues.clear();
        if (disableButton && button != null) {
            button.setEnabled(false);
        }
    }

    public void enableButton() {
        if (button != null) button.setEnabled(true);
    }

    public void setOnCheckBoxSelected(CompoundButton.OnCheckedChangeListener onCheckBox) {
        // Only valid on rows built with the switch constructor; on the others aSwitch is null.
        aSwitch.setOnCheckedChangeListener(onCheckBox);
    }


    public void setBasicUnit() {
    }

    public double getValueInBasicUnits() {
        return getValue();
    }

    /**
     * A switch row returns 1 or 0. Otherwise the text is parsed, and empty or non-integer text
     * yields Long.MIN_VALUE as a "no value" marker.
     */
    public long getLongValue() {
        if (aSwitch != null) {
            if (aSwitch.isChecked()) {
                return 1;
            } else {
                return 0;
            }
        }
        String number = editText.getText().toString();
        long value = Long.MIN_VALUE;
        try {
            value = Long.valueOf(number);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Empty or unparsable text yields NaN, which callers can test with Double.isNaN.
     */
    private double getValue() {
        String number = editText.getText().toString();
        double value = Double.NaN;
        try {
            value = Double.valueOf(number);
        } catch (Exception e) {
        }
        return value;

    }


    public View getView() {
        return body;
    }

    /**
     * Rounds to at most six decimals, turns a locale comma decimal separator into a dot, then
     * strips trailing zeros and a bare trailing dot. For example, 3.14159265 becomes "3.141593",
     * and 2.0 becomes "2".
     */
    public static String formatNumber(double number) {
        String out = new DecimalFormat("0.######").
                format(number).replace(",", ".");
        // Without a dot there are no fraction digits, so the trailing-zero strip must not run;
        // otherwise it would cut zeros from integers such as "100".
        if (!out.contains("."))
            return out;
        int l = out.length();
        int r = 0;
        while (out.charAt(l - 1 - r) == '0') {
            r++;
        }
        if (out.charAt(l - 1 - r) == '.') r++;
        return out.substring(0, l - r);
    }

    /**
     * Turns the row into a plain button by hiding the clear icon, the field and the label.
     */
    public Entry setButton(int id) {

        imv.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
        llButton.setVisibility(View.VISIBLE);

        button.setText(id);
        return this;
    }

    public Entry setOnClickListener(View.OnClickListener listener) {

        button.setOnClickListener(listener);
        return this;
    }

    /**
     * Unlike setButton, this keeps the field and label visible and shows the button beside them. A
     * click opens the dialog with null and zero arguments.
     */
    public Entry setButtonClassic(int id, OpenDialogListener openDialogListener) {

        llButton.setVisibility(View.VISIBLE);

        button.setText(id);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogListener.openDialogSet(null, 0, null, 0);
            }
        });
        return this;
    }

    /**
     * A switch row gives "1" or "0". Otherwise the raw field text is returned unparsed, and may be
     * empty.
     */
    public String getStringValue() {
        if (aSwitch != null) {
            if (aSwitch.isChecked()) {
                return "1";
            } else {
                return "0";
            }
        }
        return editText.getText().toString();
    }

    public void showError(String text) {
        llError.setVisibility(View.VISIBLE);
        tvError.setText(text);
    }

    public void hideError() {
        llError.setVisibility(View.GONE);
    }

}

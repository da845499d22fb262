/*
 * A bottom dialog for picking a quantity, either to add an item to a list or to take part right
 * away. The plus and minus buttons step the number in the text field by priceUnit, and they enable
 * or disable each other at the limits priceUnit and maxVal. The one visible action button clamps
 * the typed number into that range, stores it as its own tag and passes itself to the caller's
 * listener. All settings come in through the constructor and are read once, when the view is
 * built.
 */
package com.peltevo.duobao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.peltevo.duobao.R;

public class DetailDialog extends AbsBottomDialog {
    public static final int TypeAddToList = 0;
    public static final int TypeTakeInNow = 1;

    View.OnClickListener listener;
    int defaultVal, maxVal, priceUnit;
    EditText inputText;
    View addBt, minusBt;
    View addlistBt, takeinBt;
    View closeBt;
    int mType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_detail, container);
        addBt = view.findViewById(R.id.dlgdetail_addbt);
        minusBt = view.findViewById(R.id.dlgdetail_minusbt);
        inputText = (EditText) view.findViewById(R.id.dlgdetail_inputview);
        closeBt = view.findViewById(R.id.dlgdetail_close);
        addlistBt = view.findViewById(R.id.dlgdetail_addtolist);
        takeinBt = view.findViewById(R.id.dlgdetail_takein);
        // Start from the caller's default and put the cursor after the last digit.
        inputText.setText("" + defaultVal);
        try {
            inputText.setSelection(inputText.getText().toString().length());
        } catch (Exception e) {
        }

        addlistBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Empty or non-numeric text throws NumberFormatException, which is swallowed,
                    // so the listener is not called.
                    int inputval = Integer.parseInt(inputText.getText().toString());
                    // The value is only clamped, not rounded to a step: with maxVal 100 and
                    // priceUnit 10, 150 becomes 100, 3 becomes 10 and 25 stays 25.
                    if (inputval > maxVal) {
                        inputval = maxVal;
                    } else if (inputval < priceUnit) {
                        inputval = priceUnit;
                    }
                    // The listener receives the button itself, so it can read the value from this
                    // tag and tell the chosen action from the button's id.
                    v.setTag(inputval);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                } catch (NumberFormatException e) {
                }

            }
        });

        takeinBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    int inputval = Integer.parseInt(inputText.getText().toString());
                    if (inputval > maxVal) {
                        inputval = maxVal;
                    } else if (inputval < priceUnit) {
                        inputval = priceUnit;
                    }
                    v.setTag(inputval);
                    if (listener != null) {
                        listener.onClick(v);
                    }
                } catch (NumberFormatException e) {
                }

            }
        });

        // Any type other than TypeAddToList shows the take-in button.
        if (mType == TypeAddToList) {
            addlistBt.setVisibility(View.VISIBLE);
            takeinBt.setVisibility(View.GONE);
        } else {
            addlistBt.setVisibility(View.GONE);
            takeinBt.setVisibility(View.VISIBLE);
        }

        closeBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Enable states are set here and afterwards only by the two step buttons; typing in the
        // field doesn't update them.
        if (defaultVal <= priceUnit) {
            minusBt.setEnabled(false);
        }
        if (defaultVal >= maxVal) {
            addBt.setEnabled(false);
        }
        addBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    int val = Integer.parseInt(inputText.getText().toString());
                    // A step is added without checking maxVal first: with maxVal 100 and priceUnit
                    // 10, 95 becomes 105, and the next click sets 100 and disables this button.
                    if (val >= maxVal) {
                        // 已达上限最大值
                        inputText.setText("" + maxVal);
                        if (val > priceUnit) {
                            minusBt.setEnabled(true);
                        }
                        addBt.setEnabled(false);
                    } else {
                        // 正常加priceUnit计算
                        val += priceUnit;
                        minusBt.setEnabled(true);
                        inputText.setText("" + val);
                    }
                    try {
                        inputText.setSelection(inputText.getText().toString().length());
                    } catch (Exception e) {
                    }
                } catch (NumberFormatException e) {
                }

            }
        });

        minusBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int val = Integer.parseInt(inputText.getText().toString());
                    // Likewise, 15 minus a step of 10 gives 5; the next click raises it to
                    // priceUnit and disables this button.
                    if (val <= priceUnit) {
                        // 已达最小值
                        if (val < maxVal) {
                            addBt.setEnabled(true);
                        }
                        inputText.setText("" + priceUnit);
                        minusBt.setEnabled(false);
                    } else {
                        // 正常减priceUnit计算
                        val -= priceUnit;
                        inputText.setText("" + val);
                        addBt.setEnabled(true);
                    }
                    try {
                        inputText.setSelection(inputText.getText().toString().length());
                    } catch (Exception e) {
                    }
                } catch (NumberFormatException e) {
                }
            }
        });
        return view;
    }

    public DetailDialog() {
    }

    /**
     * onCreateView reads these fields when it builds the view.
     */
    public DetailDialog(Context context, int type, int defaultVal, int maxVal, int priceUnit,
            View.OnClickListener listener) {
        super();
        this.mType = type;
        this.listener = listener;
        this.defaultVal = defaultVal;
        this.maxVal = maxVal;
        this.priceUnit = priceUnit;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the dialog or pressing back dismisses it.
        dialog.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        return dialog;
    }
}

/*
 * Takes the dialog built by AbsDialog and anchors its window to the bottom of the screen for its
 * subclasses.
 */
package com.peltevo.duobao.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;

public class AbsBottomDialog extends AbsDialog {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
}

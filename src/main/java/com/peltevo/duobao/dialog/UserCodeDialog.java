/*
 * Shows a title and a list of codes joined into one message, with a close button as the only way
 * to dismiss it. The constructors build the text and store it in the fragment arguments, and
 * onCreateView reads it back from there, so the dialog can be rebuilt after the system re-creates
 * it.
 */
package com.peltevo.duobao.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevo.duobao.R;

import java.util.ArrayList;

public class UserCodeDialog extends AbsDialog {
    protected String title;
    protected String msg;

    public TextView titleView;
    public TextView detailMsgView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_usercode, container);
        // These are read from the arguments rather than the fields, because the fields are empty
        // when the system has used the no-argument constructor.
        title = getArguments().getString("title");
        msg = getArguments().getString("msg");
        titleView = (TextView) view.findViewById(R.id.dlg_confirm_title);
        detailMsgView = (TextView) view.findViewById(R.id.dlg_confirm_msg);

        titleView.setText(title);
        view.findViewById(R.id.dlg_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        detailMsgView.setText(msg);
        return view;
    }

    /**
     * For the system, which re-creates a shown dialog with the arguments that init set.
     */
    public UserCodeDialog() {
    }

    public UserCodeDialog(Context context, ArrayList<String> codes) {
        // Uses the title from the string resources.
        init(context, context.getString(R.string.user_code_dialog_title), codes);
    }

    public UserCodeDialog(Context context, String title, ArrayList<String> codes) {
        init(context, title, codes);
    }

    /**
     * Each code is followed by three spaces, so ["A","B"] gives "A   B   ". A null or empty list
     * gives an empty message. Title and message are also kept in the arguments, which
     * onCreateView reads.
     */
    private void init(Context ctx, String title, ArrayList<String> codes) {
        this.title = title;
        StringBuilder sb = new StringBuilder();
        if (codes != null && codes.size() > 0) {
            for (String code : codes) {
                sb.append(code).append("   ");
            }
        }
        this.msg = sb.toString();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Neither an outside touch nor back dismisses the dialog, so the close button has to be
        // used.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        return dialog;
    }

}

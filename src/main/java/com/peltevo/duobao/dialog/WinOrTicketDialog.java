/*
 * Shows either a two-line win message or a ticket notice, chosen by TYPE_WIN or TYPE_TICKET. The
 * constructor puts the type and texts into the fragment arguments, and onCreateView reads them
 * back, then fills and reveals the matching layout. Back and outside touches don't cancel it; the
 * close button dismisses it, and the view-ticket button dismisses it and opens TicketsActivity.
 */
package com.peltevo.duobao.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.TicketsActivity;

public class WinOrTicketDialog extends AbsDialog {
    public static final int TYPE_WIN = 1;
    public static final int TYPE_TICKET = 2;

    TextView win_line1, win_line2;
    View win_layout;
    View ticket_layout;

    String mLine1, mLine2;
    int mType;

    /**
     * For the system, which re-creates a shown dialog with the arguments the other constructor
     * set.
     */
    public WinOrTicketDialog() {
    }

    /**
     * The values are kept in fields and in the arguments, and onCreateView applies those of the
     * arguments to the views.
     */
    public WinOrTicketDialog(int type, String line1, String line2) {
        this.mType = type;
        mLine1 = line1;
        mLine2 = line2;
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("line1", line1);
        args.putString("line2", line2);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_win_or_ticket, container);
        // A missing type reads as 0, which matches neither type, so the dialog dismisses itself
        // below.
        mType = getArguments().getInt("type");
        mLine1 = getArguments().getString("line1");
        mLine2 = getArguments().getString("line2");
        win_layout = view.findViewById(R.id.win_layout);
        win_line1 = (TextView) view.findViewById(R.id.win_line1);
        win_line2 = (TextView) view.findViewById(R.id.win_line2);
        ticket_layout = view.findViewById(R.id.ticket_layout);
        view.findViewById(R.id.dlg_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.view_ticket).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(v.getContext(), TicketsActivity.class);
                v.getContext().startActivity(intent);
            }
        });
        // Only the chosen layout is made visible here; the other keeps the visibility it has in
        // the layout file.
        if (mType == TYPE_WIN) {
            win_line1.setText(mLine1);
            win_line2.setText(mLine2);
            win_layout.setVisibility(View.VISIBLE);
        } else if (mType == TYPE_TICKET) {
            ticket_layout.setVisibility(View.VISIBLE);
        } else {
            // Any other type closes the dialog as soon as its view is built.
            dismiss();
        }
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        return dialog;
    }
}

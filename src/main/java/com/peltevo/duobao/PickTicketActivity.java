/*
 * Hosts the ticket list fragment, passing it the intent extras and the title bar's right-hand text
 * view, and uses the "title" extra as the screen title. When opened to pick a ticket, back lets
 * the fragment finish with no ticket rather than just closing.
 */
package com.peltevo.duobao;

import android.os.Bundle;

import com.peltevo.duobao.frag.TicketListFrag;

public class PickTicketActivity extends AbsFlatTitleActivity {
	private TicketListFrag mTicketListFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTicketListFrag = new TicketListFrag();
		mTicketListFrag.setArguments(getIntent().getExtras());
		// The fragment is handed the title bar's right-side text view, so it can set that view's
		// contents itself.
		mTicketListFrag.setTitleRightTv(titleFrag.titleRightTextView);
		setMainContentFrag(mTicketListFrag, "ticket_list_frag");
		titleFrag.titleTextView.setText(getIntent().getStringExtra("title"));
	}
	
	@Override
	public void onBackPressed() {
		// While picking, back closes the picker with no new ticket, so the one picked before stays.
		if (getIntent() != null && getIntent().hasExtra("ext_action") 
				&& getIntent().getIntExtra("ext_action", 0) == TicketListFrag.ACTION_PICK_TICKET
				&& mTicketListFrag != null) {
			mTicketListFrag.finishWithTicket(null);
		} else {
			super.onBackPressed();
		}
	}

}

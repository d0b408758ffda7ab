/*
 * Stand-in for the card library's card view: shows a list card as its header followed by one
 * view per row; a tap on a row calls that row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private a_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public a_2 getCard() {
		return card;
	}

	public void setCard(a_2 card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(card.header.layoutResId, this, false);
		card.header.a(header);
		addView(header);
		for (final a_2.c_2 row : card.rows) {
			View view = card.a(row, inflater.inflate(card.d(), this, false));
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					row.listener.a(row);
				}
			});
			addView(view);
		}
	}

	/** Replaces the card shown. */
	public void a(a_2 card) {
		setCard(card);
	}
}

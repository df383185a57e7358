// Stand-in for the card library's CardViewNative: shows a CardWithList as its header's layout
// followed by one row a child; a click on a row calls that child's OnItemClickListener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * Extends LinearLayout in this stub, unlike the library's CardViewNative, which is built on the
 * support library's CardView.
 */
public class CardViewNative extends LinearLayout {

	private CardWithList card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public CardWithList getCard() {
		return card;
	}

	public void setCard(CardWithList card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View headerView = inflater.inflate(card.getCardHeader().getInnerLayout(), this, false);
		addView(headerView);
		card.getCardHeader().setupInnerViewElements(headerView);
		for (final CardWithList.ListObject child : card.getChildren()) {
			View row = card.setupChildView(child, inflater.inflate(card.getChildLayoutId(), this, false));
			row.setOnClickListener(view -> child.getOnItemClickListener().onItemClick(child));
			addView(row);
		}
	}

	/** Shows a new card in place of the one shown. */
	public void replaceCard(CardWithList card) {
		setCard(card);
	}
}

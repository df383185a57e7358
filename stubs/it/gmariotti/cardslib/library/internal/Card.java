// Stand-in for the card library's Card, which no served package has under the names the app
// calls: the base of a card, holding the context it was made with.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/**
 * Holds only the context; the library's Card also has its own layout, header and click handling.
 */
public class Card {

	protected Context mContext;

	public Card(Context context) {
		mContext = context;
	}
}

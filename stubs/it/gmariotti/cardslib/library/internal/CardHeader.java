// Stand-in for the card library's CardHeader: a title and the layout that shows it, bound by setupInnerViewElements(View).
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {

	public String mTitle;
	private final int innerLayout;

	/**
	 * The context is ignored here, while the library's CardHeader keeps it.
	 */
	public CardHeader(Context context, int innerLayout) {
		this.innerLayout = innerLayout;
	}

	public int getInnerLayout() {
		return innerLayout;
	}

	/** Binds the header's data to its inflated layout. */
	public void setupInnerViewElements(View view) {
	}
}

// Stand-in for the card library's CardWithList: a card with a header and one row for each child,
// each row inflated from getChildLayoutId() and bound by setupChildView(ListObject, View).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {

	private CardHeader header;
	private List<ListObject> children;

	public CardWithList(Context context) {
		super(context);
	}

	/** Makes the header, sets the card up and takes its rows. */
	public void init() {
		// Only stores the header and rows; the library's init also attaches the header and builds
		// the rows' adapter.
		header = initCardHeader();
		initCard();
		children = initChildren();
	}

	/**
	 * Sets whether the card shows the library's empty view when it has no rows. This stand-in has
	 * no empty view, so the only setting it takes is false.
	 */
	protected void setUseEmptyView(boolean useEmptyView) {
	}

	public CardHeader getCardHeader() {
		return header;
	}

	public List<ListObject> getChildren() {
		return children;
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract int getChildLayoutId();

	public abstract View setupChildView(ListObject object, View convertView);

	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	public interface OnItemClickListener {
		void onItemClick(ListObject object);
	}

	public static class DefaultListObject implements ListObject {

		private OnItemClickListener onItemClickListener;

		/**
		 * Drops the parent card, which the library's DefaultListObject keeps.
		 */
		public DefaultListObject(Card parentCard) {
		}

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return onItemClickListener;
		}
	}
}

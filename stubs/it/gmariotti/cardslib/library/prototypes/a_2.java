/* Stand-in for the card-view library's card with a list of rows (shrunk name prototypes.a_2). */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public i header;
	public List<c_2> rows;
	public boolean useEmptyView = true;

	public a_2(Context context) {
		super(context);
	}

	/** The header of the card. */
	protected abstract i a();

	/** Sets up the card. */
	protected abstract void b();

	/** The rows of the card. */
	protected abstract List<c_2> c();

	/** Fills one inflated row. */
	public abstract View a(c_2 row, View view);

	/** The layout of a row. */
	public abstract int d();

	public void a(boolean useEmptyView) {
		this.useEmptyView = useEmptyView;
	}

	/** Builds the card: its header, its set-up, then its rows. */
	public void w() {
		header = a();
		b();
		rows = c();
	}

	/** A row of the card. */
	public static class c_2 {
		public d_2 listener;
	}

	/** A default row, which belongs to a card. */
	public static class a_3 extends c_2 {
		public final b_2 card;

		public a_3(b_2 card) {
			this.card = card;
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	/** Listens to the taps on a row. */
	public interface d_2 {
		void a(c_2 row);
	}
}

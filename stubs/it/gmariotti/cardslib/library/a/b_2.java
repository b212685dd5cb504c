/* Stand-in for the card-view library's card (shrunk name a.b_2): it keeps the context it was made with. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	public Context v;

	public b_2(Context context) {
		v = context;
	}
}

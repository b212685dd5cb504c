/* Stand-in for the card-view library's card header (shrunk name a.i): a layout to inflate, a title, and a hook that sets up the inflated view. */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	public String A;
	public final int layoutId;

	public i(Context context, int layoutId) {
		this.layoutId = layoutId;
	}

	public void a(View view) {
	}
}

/*
 * Stand-in for the card library's card, which no registry serves under this name: only the
 * members that the app calls. A card holds the Context it was made with.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	protected Context v;

	public b_2(Context context) {
		v = context;
	}
}

/*
 * Stand-in for the card library's card header: its layout, its title A, and a(View), which
 * fills the inflated layout (subclasses do).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	public String A;
	public final int layoutResId;

	public i(Context context, int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public void a(View view) {
	}
}

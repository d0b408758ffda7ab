/*
 * Stand-in for the card library's list card: w() builds the card from its header a(), its init
 * b() and its rows c(); CardViewNative shows each row with the layout d(), filled by a(row, view).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	public i header;
	public List<c_2> rows;

	public a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	public abstract int d();

	public abstract View a(c_2 row, View view);

	/** An option of the card that this stand-in takes and does not use. */
	protected void a(boolean option) {
	}

	public void w() {
		b();
		header = a();
		rows = c();
	}

	/** A row of the list; a tap on it calls its listener. */
	public abstract static class c_2 {
		public d_2 listener;
	}

	public static class a_3 extends c_2 {
		public a_3(b_2 card) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	public interface d_2 {
		void a(c_2 row);
	}
}

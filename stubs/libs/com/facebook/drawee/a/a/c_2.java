/*
 * Stand-in for the image library's controller builder: a(request) sets the image to show,
 * a(boolean) and a(old controller) are options this stand-in takes and does not use, and c()
 * builds the controller that SimpleDraweeView shows.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public final class c_2 {
	public b_2 request;

	public c_2 a(b_2 request) {
		this.request = request;
		return this;
	}

	public c_2 a(boolean option) {
		return this;
	}

	public c_2 a(c_2 oldController) {
		return this;
	}

	public c_2 c() {
		return this;
	}
}

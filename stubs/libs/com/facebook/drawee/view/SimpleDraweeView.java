/*
 * Stand-in for the image library's image view: shows the controller's drawable resource, or
 * loads the image at its URL off the main thread and shows it.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private c_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public c_2 getController() {
		return controller;
	}

	public void setController(final c_2 controller) {
		this.controller = controller;
		if (controller.request.uri == null) {
			setImageResource(controller.request.resId);
			return;
		}
		final String url = controller.request.uri.toString();
		new Thread(new Runnable() {
			public void run() {
				try (InputStream in = new URL(url).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					post(new Runnable() {
						public void run() {
							if (SimpleDraweeView.this.controller == controller) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (IOException e) {
					Log.w("SimpleDraweeView", url, e);
				}
			}
		}).start();
	}
}

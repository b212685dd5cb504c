/* Stand-in for a shrunk Fresco name (imagepipeline l.b_2): the image request builder, handing on to Fresco's own. */
package com.facebook.imagepipeline.l;

import android.net.Uri;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public final class b_2 {
	private final ImageRequestBuilder builder;

	private b_2(ImageRequestBuilder builder) {
		this.builder = builder;
	}

	public static b_2 a(Uri uri) {
		return new b_2(ImageRequestBuilder.newBuilderWithSource(uri));
	}

	public static b_2 a(int resId) {
		return new b_2(ImageRequestBuilder.newBuilderWithResourceId(resId));
	}

	public ImageRequest a() {
		return builder.build();
	}
}

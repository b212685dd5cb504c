/* Stand-in for a shrunk Fresco name (drawee a.a.c_2): the controller builder, handing on to Fresco's own. */
package com.facebook.drawee.a.a;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public final class c_2 {
	private final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

	public c_2 a(ImageRequest request) {
		builder.setImageRequest(request);
		return this;
	}

	public c_2 a(boolean autoPlayAnimations) {
		builder.setAutoPlayAnimations(autoPlayAnimations);
		return this;
	}

	public c_2 a(DraweeController oldController) {
		builder.setOldController(oldController);
		return this;
	}

	public DraweeController c() {
		return builder.build();
	}
}

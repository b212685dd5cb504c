/*
 * Application object holding the app-wide objects: onCreate sets up Fresco to run without native
 * code, then reads the config and builds the ForumStore and CredentialStore that activities reach
 * through getApplicationContext(). The order matters, since ForumStore needs the ConfigManager, so
 * the config has to be loaded before the store is made.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.memory.BitmapPoolType;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.platform.PlatformDecoderOptions;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.forum.CredentialStore;
import com.wellaren.manager.forum.ForumStore;

import java.io.IOException;

public class ApplicationContext extends Application {
	public ConfigManager configManager;
	public ForumStore forumStore;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco without its native code: Java memory, no bitmap pool, the platform's decoders
		if (!NativeLoader.isInitialized()) {
			NativeLoader.init(new SystemDelegate());
		}
		// BUFFER_MEMORY chunks and the DUMMY bitmap pool keep the image pipeline off native
		// memory.
		ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setPoolFactory(new PoolFactory(PoolConfig.newBuilder().setBitmapPoolType(BitmapPoolType.DUMMY).build()));
		config.experiment().setNativeCodeDisabled(true).setPlatformDecoderOptions(new PlatformDecoderOptions(true, true));
		Fresco.initialize(this, config.build(), null, false);

		try {
			configManager = new ConfigManager(this);
		} catch (IOException ex) {
			// A missing or unreadable config is fatal: the application cannot start without it.
			throw new IllegalStateException("assets/config.properties cannot be read", ex);
		}
		// A ForumModuleId that is not a number surfaces from the ConfigManager constructor as
		// NumberFormatException, which this catch does not wrap.
		forumStore = new ForumStore(configManager);
		credentialStore = new CredentialStore(this);
	}
}

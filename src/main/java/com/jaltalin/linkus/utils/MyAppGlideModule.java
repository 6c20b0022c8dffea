/*
 * Configures the app-wide Glide instance. Three custom loaders turn String, FileVo and
 * FacebookAvatarVo models into InputStreams, manifest module scanning is turned off, and the disk
 * cache gets a 256 MiB budget in a "glide" folder.
 */
package com.jaltalin.linkus.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.jaltalin.linkus.message.facebook.FacebookAvatarVo;
import com.jaltalin.linkus.message.vo.FileVo;

import com.bumptech.glide.module.AppGlideModule;

import java.io.File;
import java.io.InputStream;

import app.avatar.loader.AvatarModelLoaderFactory;

import app.photo.FacebookPhotoLoaderFactory;

import app.message.glide.FileVoModelLoaderFactory;

import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;

import log.Logger;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend places each factory ahead of Glide's default loaders for the same model and data
        // types, so these loaders are tried first for such models.
        registry.prepend(String.class, InputStream.class, new AvatarModelLoaderFactory());
        registry.prepend(FileVo.class, InputStream.class, new FileVoModelLoaderFactory());
        registry.prepend(FacebookAvatarVo.class, InputStream.class, new FacebookPhotoLoaderFactory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from scanning the manifest for older-style modules, so only
        // this annotated module applies.
        return false;
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // 1024 * 1024 * 256 = 268,435,456 bytes, i.e. 256 MiB.
        int cacheSize = 1024 * 1024 * 256;
        builder.setDiskCache(new ExternalPreferredCacheDiskCacheFactory(context, "glide", cacheSize));
        Logger.info("%s: %s", "GlideModule", "NIMGlideModule apply options, disk cached path="
                + context.getExternalCacheDir() + File.separator
                + "glide");
    }


}

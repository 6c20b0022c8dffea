package com.jaltalin.linkus.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.jaltalin.linkus.im.common.util.log.sdk.wrapper.AbsNimLog;
import com.jaltalin.linkus.message.facebook.FacebookAvatarVo;
import com.jaltalin.linkus.message.vo.FileVo;

import i0.a_2;

import java.io.File;
import java.io.InputStream;

import app.avatar.loader.AvatarModelLoaderFactory;

import app.photo.FacebookPhotoLoaderFactory;

import app.message.glide.FileVoModelLoaderFactory;

import x.f;

@GlideModule
public class MyAppGlideModule extends a_2{

    @Override
    public void a(@NonNull Context context, @NonNull c_2 glide, @NonNull Registry registry) {
        // Each model class gets its own factory, and all of them produce InputStream data. Every
        // String model goes through the avatar factory.
        registry.o(String.class, InputStream.class, new AvatarModelLoaderFactory());
        registry.o(FileVo.class, InputStream.class, new FileVoModelLoaderFactory());
        registry.o(FacebookAvatarVo.class, InputStream.class, new FacebookPhotoLoaderFactory());
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void b(Context context, d_2 builder) {
        // 1024 * 1024 * 256 = 268,435,456 bytes, a 256 MiB cap passed together with the "glide"
        // name. The int stays well below Integer.MAX_VALUE.
        int cacheSize = 1024 * 1024 * 256;
        builder.b(new f(context, "glide", cacheSize));
        AbsNimLog.i("GlideModule", "NIMGlideModule apply options, disk cached path="
                + context.getExternalCacheDir() + File.pathSeparator
                + "glide");
    }


}

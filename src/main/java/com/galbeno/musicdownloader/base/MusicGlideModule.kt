package com.galbeno.musicdownloader.base

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide's annotation processor generates GlideApp from this module.
 */
@GlideModule
class MusicGlideModule : AppGlideModule() {
    override fun isManifestParsingEnabled(): Boolean = false
}

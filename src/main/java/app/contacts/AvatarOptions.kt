package app.contacts

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

object AvatarOptions {
    /**
     * Glide options for contact avatars: the transformed (circle cropped) result is cached on
     * disk, so a row that is bound again does not decode and crop the photo again.
     */
    val options: RequestOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
}

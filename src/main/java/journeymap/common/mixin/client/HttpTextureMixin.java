/*
 * Records, on each downloaded-image texture, the image last handed to setBufferedImage, so callers
 * holding it as HttpTextureAccess can read it later.
 */
package journeymap.common.mixin.client;

import java.awt.image.BufferedImage;

import journeymap.client.texture.HttpTextureAccess;

import net.minecraft.client.renderer.ThreadDownloadImageData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the {@link BufferedImage} passed to {@code ThreadDownloadImageData.setBufferedImage},
 * captured at the method head, and exposes it.
 */
@Mixin(ThreadDownloadImageData.class)
public class HttpTextureMixin implements HttpTextureAccess {

    /**
     * Null until setBufferedImage first runs; each later call overwrites it, even with a null
     * argument.
     */
    @Unique
    private BufferedImage journeymap$bufferedImage;

    /**
     * Injected at HEAD and not cancellable, so the original method still runs afterwards with the
     * same argument.
     */
    @Inject(method = "setBufferedImage(Ljava/awt/image/BufferedImage;)V", at = @At("HEAD"))
    private void journeymap$setBufferedImage(BufferedImage bufferedImage, CallbackInfo ci) {
        journeymap$bufferedImage = bufferedImage;
    }

    @Override
    @Unique
    public BufferedImage journeymap$getBufferedImage() {
        // Hands back the stored reference itself, so edits by the caller affect the kept image.
        return journeymap$bufferedImage;
    }
}

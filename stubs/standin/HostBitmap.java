/*
 * Stand-in for the device's bitmap pixel copies in RGB_565 (part of the renderer host): Robolectric's
 * legacy Bitmap copies only 4-byte pixels to and from buffers; this shadow adds the 2-byte RGB_565
 * copies the renderer's screenshot makes, pixel by pixel, and leaves everything else as it is.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.nio.Buffer;
import java.nio.ShortBuffer;

@Implements(Bitmap.class)
public class HostBitmap extends ShadowLegacyBitmap {
    @Implementation
    @Override
    protected void copyPixelsToBuffer(Buffer dst) {
        if (getConfig() != Bitmap.Config.RGB_565 || !(dst instanceof ShortBuffer)) {
            super.copyPixelsToBuffer(dst);
            return;
        }
        ShortBuffer out = (ShortBuffer) dst;
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                int c = getPixel(x, y);
                out.put((short) (((Color.red(c) >> 3) << 11) | ((Color.green(c) >> 2) << 5) | (Color.blue(c) >> 3)));
            }
        }
    }

    @Implementation
    @Override
    protected void copyPixelsFromBuffer(Buffer src) {
        if (getConfig() != Bitmap.Config.RGB_565 || !(src instanceof ShortBuffer)) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        ShortBuffer in = (ShortBuffer) src;
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                int v = in.get() & 0xffff;
                setPixel(x, y, Color.rgb(((v >> 11) & 0x1f) << 3, ((v >> 5) & 0x3f) << 2, (v & 0x1f) << 3));
            }
        }
    }
}

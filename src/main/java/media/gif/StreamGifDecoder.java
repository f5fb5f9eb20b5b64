/*
 * Decodes a GIF from an InputStream by reading the whole stream into memory and passing the bytes,
 * wrapped in a ByteBuffer, to byteBufferDecoder. b decides whether this decoder applies: animation
 * must not be disabled and the header parsers must report a GIF. a returns null instead of
 * throwing when reading fails.
 */
package media.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import G1.a_2;
import G1.c_2;
import t1.h_2;
import t1.j_2;
import v1.u_2;
import w1.b_2;

public final class StreamGifDecoder implements j_2<InputStream, c_2> {
    public final j_2<ByteBuffer, c_2> byteBufferDecoder;
    public final b_2 byteArrayPool;
    public final List<ImageHeaderParser> parsers;

    public StreamGifDecoder(ArrayList list, a_2 byteBufferDecoder, w1.i byteArrayPool) {
        this.parsers = list;
        this.byteBufferDecoder = byteBufferDecoder;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public final u_2<c_2> a(InputStream inputStream, int i10, int i11, h_2 options) throws IOException {
        byte[] byteArray;
        u_2<c_2> resourceA = null;
        // The buffer starts at 16384 bytes and grows as needed; reads take up to 16384 bytes each,
        // so a 40000-byte stream needs at least three reads before read returns -1.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
        try {
            byte[] bArr = new byte[16384];
            while (true) {
                int i12 = inputStream.read(bArr);
                if (i12 == -1) {
                    break;
                }
                byteArrayOutputStream.write(bArr, 0, i12);
            }
            byteArrayOutputStream.flush();
            byteArray = byteArrayOutputStream.toByteArray();
        } catch (IOException unused) {
            byteArray = null;
            Log.isLoggable("StreamGifDecoder", 5);
        }
        // A null array means reading failed, and null is returned without calling
        // byteBufferDecoder.
        if (byteArray != null) {
            resourceA = this.byteBufferDecoder.a(ByteBuffer.wrap(byteArray), i10, i11, options);
        }
        return resourceA;
    }

    @Override
    public final boolean b(InputStream inputStream, h_2 options) throws IOException {
        // The option check comes first, so with animation disabled the stream is not read at all.
        return !options.c(GifOptions.disableAnimation).booleanValue()
                && com.bumptech.glide.load.a_2.b(inputStream, this.parsers, this.byteArrayPool) == ImageHeaderParser.ImageType.GIF;
    }
}

/*
 * Adapts a Glide GIF decoder that works on ByteBuffers so that it accepts InputStreams. handles
 * checks the header type with the shared parsers and array pool. decode reads the whole stream
 * into memory with readStream, wraps the bytes in a ByteBuffer and passes them, with the same size
 * and options, to the buffer decoder.
 */
package gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifOptions;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {
  public final List<ImageHeaderParser> parsers;
  public final ResourceDecoder<ByteBuffer, GifDrawable> bufferDecoder;
  public final ArrayPool arrayPool;

  public StreamGifDecoder(
      List<ImageHeaderParser> parsers,
      ResourceDecoder<ByteBuffer, GifDrawable> bufferDecoder,
      ArrayPool arrayPool) {
    this.parsers = parsers;
    this.bufferDecoder = bufferDecoder;
    this.arrayPool = arrayPool;
  }

  @Override
  public boolean handles(InputStream source, com.bumptech.glide.load.Options options) throws IOException {
    // Only GIF sources are accepted, as identified by the header parsers, and never when option
    // GifOptions.DISABLE_ANIMATION is set.
    return !options.get(GifOptions.DISABLE_ANIMATION)
        && ImageHeaderParserUtils.getType(
        parsers,
        source,
        arrayPool) == ImageHeaderParser.ImageType.GIF;
  }

  @Override
  public Resource<GifDrawable> decode(InputStream source, int width, int height,
                                  com.bumptech.glide.load.Options options)
      throws IOException {
    byte[] data = readStream(source);
    // A read failure yields null, which Glide's ResourceDecoder contract treats as a source that
    // cannot be decoded.
    if (data == null) {
      return null;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(data);
    return bufferDecoder.decode(byteBuffer, width, height, options);
  }

  /**
   * Copies the stream in chunks of up to 16384 bytes until read returns -1; for example, a
   * 40000-byte stream might arrive as reads of 16384, 16384 and 7232. On IOException it logs when
   * the tag is loggable at WARN and returns null, discarding the partial data. The stream is not
   * closed here.
   */
  public static byte[] readStream(InputStream is) {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(/*initialCapacity=*/ 16384);

    try {
      byte[] data = new byte[/*bufferSize=*/ 16384];
      int nRead;
      while ((nRead = is.read(data)) != -1) {
        buffer.write(data, 0, nRead);
      }

      buffer.flush();
    } catch (IOException e) {
      if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
        Log.w("StreamGifDecoder", "Error reading data from stream", e);
      }
      return null;
    }

    return buffer.toByteArray();
  }
}

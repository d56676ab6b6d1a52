package gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import m4.k_2;

import o4.v_2;

import p4.b_2;

public class StreamGifDecoder implements k_2<InputStream, c_2> {
  public final List<ImageHeaderParser> parsers;
  public final k_2<ByteBuffer, c_2> bufferDecoder;
  public final b_2 arrayPool;

  public StreamGifDecoder(
      List<ImageHeaderParser> parsers,
      k_2<ByteBuffer, c_2> bufferDecoder,
      b_2 arrayPool) {
    this.parsers = parsers;
    this.bufferDecoder = bufferDecoder;
    this.arrayPool = arrayPool;
  }

  @Override
  public boolean b(InputStream source, m4.i_2 options) throws IOException {
    // Only GIF sources are accepted, as identified by the header parsers, and never when option
    // i_2.b is set.
    return !options.c(i_2.b)
        && ImageHeaderParserUtils.getType(
        parsers,
        source,
        arrayPool) == ImageHeaderParser.ImageType.GIF;
  }

  @Override
  public v_2<c_2> a(InputStream source, int width, int height,
                                  m4.i_2 options)
      throws IOException {
    // The whole stream is buffered so the ByteBuffer decoder can do the work. A read failure
    // yields null, not an exception.
    byte[] data = readStream(source);
    if (data == null) {
      return null;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(data);
    return bufferDecoder.a(byteBuffer, width, height, options);
  }

  /**
   * Returns all remaining bytes, or null if any read throws. It copies in 16384-byte chunks, so a
   * 40000-byte stream takes three reads before -1.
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

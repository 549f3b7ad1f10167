/*
 * Parses a PKM texture stream. It checks the 16-byte big-endian header laid out above and then
 * reads every remaining byte as the compressed image. It accepts only the one version and data
 * type it tests for, and only when the extended and original sizes match; anything else throws
 * IOException. The result is a PkmImage holding the width, height and a native-order buffer
 * positioned at the start of the data.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
  PKM file layout:
  BYTE Header[16];        //16 bytes header
  BYTE Data[];            //Data see format at internalformat
  Header layout:
  char PKM 4 bytes 'P','K','M',' '
  char '2' '0' version 2 bytes
  WORD dataType;
  WORD extendedWidth;
  WORD extendedHeight;
  WORD origWidth;
  WORD origHeight;
 */

public class PkmReader {

    /**
     * A read-only result of read(), with no setters.
     */
    public static class PkmImage {

        private int width;
        private int height;
        private ByteBuffer data;

        public PkmImage(int width, int height, ByteBuffer data) {
            this.width = width;
            this.height = height;
            this.data = data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public ByteBuffer getData() {
            return data;
        }

    }

    public static PkmImage read(InputStream stream) throws IOException {

        byte[] headerBytes = new byte[16];

        // The header must arrive in a single read of exactly 16 bytes, or the stream is rejected.
        if (stream.read(headerBytes, 0, headerBytes.length) != headerBytes.length) {
            throw new IOException("Can't read PKM header");
        }

        ByteBuffer header = ByteBuffer.wrap(headerBytes).order(ByteOrder.BIG_ENDIAN);
        // Fields are consumed in layout order, advancing the buffer: a 4-byte magic, a 2-byte
        // version, the data type, and then four 2-byte sizes.
        int magicNumber = header.getInt();
        if (magicNumber != 0x50_4B_4D_20) {
            throw new IOException("Bad magic number in PKM header");
        }
        short version = header.getShort();
        if (version != 0x32_30) {
            throw new IOException("Unknown version in PKM header. The only one supported is 20");
        }
        short dataType = header.getShort();
        if (dataType != 0x00_03) {
            throw new IOException("Unknown data type in PKM header. The only one supported is ETC2PACKAGE_RGBA_NO_MIPMAPS");
        }
        short extendedWidth = header.getShort();
        short extendedHeight = header.getShort();
        short width = header.getShort();
        short height = header.getShort();

        // For example, a header with extended 256x128 and original 256x128 passes, but extended
        // 252 with original 250 is rejected.
        if (extendedWidth != width || extendedHeight != height) {
            throw new IOException("Unsupported PKM format. Extended width and height should be equal to the original ones");
        }

        byte[] buffer = new byte[4096];
        int read;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The stream is drained to its end in 4096-byte chunks; the byte count is not checked
        // against the width and height.
        while ((read = stream.read(buffer, 0, buffer.length)) != -1) {
            output.write(buffer, 0, read);
        }
        output.flush();

        // The short sizes widen to int here, and the buffer starts at position 0, so remaining()
        // is the full data length.
        return new PkmImage(width, height, ByteBuffer.wrap(output.toByteArray()).order(ByteOrder.nativeOrder()));
    }

}

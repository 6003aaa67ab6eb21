/*
 * Stand-in for the channel reader library: it reads the channel that the installed APK carries in
 * its APK Signing Block (ID 0x71777777, JSON with "channel").
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class WalleChannelReader {

  private static final int CHANNEL_ID = 0x71777777;
  private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig Block 42"
  private static final long MAGIC_HI = 0x3234206b636f6c42L;

  /**
   * The channel, or null when the APK carries none.
   */
  public static String getChannel(Context context) {
    try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
      // End of central directory (no comment assumed longer than 64 KiB): offset of the central directory.
      long length = apk.length();
      long centralDir = -1;
      for (long pos = length - 22; pos >= Math.max(0, length - 22 - 0xffff); pos--) {
        if (read(apk, pos, 4).getInt() == 0x06054b50) {
          centralDir = read(apk, pos + 16, 4).getInt() & 0xffffffffL;
          break;
        }
      }
      if (centralDir < 24) {
        return null;
      }
      ByteBuffer footer = read(apk, centralDir - 24, 24);
      long size = footer.getLong();
      if (footer.getLong() != MAGIC_LO || footer.getLong() != MAGIC_HI) {
        return null;
      }
      // Pairs of (length, id, value) between the block's leading size and its footer.
      ByteBuffer pairs = read(apk, centralDir - size, (int) size - 24);
      while (pairs.remaining() >= 12) {
        long pairLength = pairs.getLong();
        int id = pairs.getInt();
        byte[] value = new byte[(int) pairLength - 4];
        pairs.get(value);
        if (id == CHANNEL_ID) {
          return new JSONObject(new String(value, "UTF-8")).optString("channel", null);
        }
      }
    } catch (Exception e) {
      return null;
    }
    return null;
  }

  private static ByteBuffer read(RandomAccessFile file, long pos, int length) throws java.io.IOException {
    byte[] bytes = new byte[length];
    file.seek(pos);
    file.readFully(bytes);
    return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
  }
}

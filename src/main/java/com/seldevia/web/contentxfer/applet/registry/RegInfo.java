/*
 * Base for registry info holders. It provides an abstract clear, a set flag raised by set(), and
 * helpers that show bytes as two-digit lowercase hex.
 */
package com.seldevia.web.contentxfer.applet.registry;

public abstract class RegInfo
{
      public abstract void clear();

      public void set()
      {
            this.m_bSet = true;
      }

      /**
       * Example: bytes 10 and 255 give "0a ff "; each byte is followed by a space. A newline goes
       * before index 16, 32 and so on, and null gives "".
       */
      public static String stringify(byte[] bytes) {
            if (bytes == null) {
                  return "";
            }
            int n = bytes.length;
            StringBuffer sb = new StringBuffer(n * 3);
            if (n > 0) {
                  sb.append(stringify(bytes[0]));
                  sb.append(' ');
            }
            for (int i = 1; i < n; i++) {
                  if (i % 16 == 0) {
                        sb.append('\n');
                  }
                  sb.append(stringify(bytes[i]));
                  sb.append(' ');
            }
            return sb.toString();
      }

      public static String stringify(byte value) {
            // Masking with 255 maps a negative byte into 0..255; for example, -1 becomes 255,
            // giving "ff". Values under 16 get a leading zero, so 10 gives "0a".
            int n = 255 & value;
            if (n >= 16) {
                  return Integer.toHexString(n);
            }

            return new StringBuffer()
            	.append("0")
            	.append(Integer.toHexString(n))
            	.toString();
      }

      /**
       * Only set() changes this flag in this class.
       */
      protected boolean m_bSet = false;
}

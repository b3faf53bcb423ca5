/*
 * Percent-encodes strings for URLs, turning a space into '+' and each other unsafe character into
 * uppercase "%XX" bytes. encode(value) always uses UTF-8, or the platform default when that is
 * unavailable. It writes through one static writer and buffer shared by all calls, with the
 * m_bNoEncode table. encode(value, charsetName) makes its own writer for the named charset and
 * uses dontNeedEncoding. It returns the input unchanged when nothing had to be encoded. The static
 * initializer must set up the writer and both tables before either method runs.
 */
package com.seldevia.web.applet.clientdetect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

class URLEncoder
{

    /**
     * Every one-argument call writes into this buffer and resets it after each character.
     */
    private static ByteArrayOutputStream m_bbuf = new ByteArrayOutputStream(10);
    private static OutputStreamWriter m_bwriter = null;
    /**
     * Indexed by char values below 256; a true entry copies that character literally.
     */
    private static boolean m_bNoEncode[];
    /**
     * Subtracting 32 turns the lowercase 'a' to 'f' from Character.forDigit into 'A' to 'F'.
     */
    private static final int caseDiff = 32;
    static BitSet dontNeedEncoding;

    public static String encode(String value)
    {
        StringBuffer out = new StringBuffer(value.length() + 16);
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // The check c < 256 keeps the table index in range; every character at or above 256 is
            // encoded.
            if(c < '\u0100' && m_bNoEncode[c])
            {
                if(c == ' ')
                {
                    c = '+';
                }
                out.append(c);
            } else
            {
                try
                {
                    // Flushing pushes this character's bytes into m_bbuf, e.g. 'é' (U+00E9)
                    // becomes C3 A9, emitted as "%C3%A9".
                    m_bwriter.write(c);
                    m_bwriter.flush();
                }
                catch(IOException e)
                {
                    // On a write failure the partial bytes are discarded and the character is
                    // dropped from the output.
                    m_bbuf.reset();
                    continue;
                }
                byte ba[] = m_bbuf.toByteArray();
                for(int j = 0; j < ba.length; j++)
                {
                    out.append('%');
                    // The mask 0xf drops the sign extension of negative bytes. For example, byte
                    // 0xA9 gives high nibble 10, so 'a' becomes 'A', and low nibble 9, so the
                    // result is "%A9".
                    char ch = Character.forDigit(ba[j] >> 4 & 0xf, 16);
                    if(Character.isLetter(ch))
                    {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xf, 16);
                    if(Character.isLetter(ch))
                    {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                }

                m_bbuf.reset();
            }
        }

        return out.toString();
    }

    private URLEncoder()
    {
    }

    public static String encode(String value, String charsetName)
            throws UnsupportedEncodingException
    {
        // "need" records whether the output differs from the input. fromSurrogate is set after
        // each literal character and forces a fresh writer before the next encoded one.
        boolean need = false;
        boolean fromSurrogate = false;
        int bufsize = 10;
        StringBuffer out = new StringBuffer(value.length());
        ByteArrayOutputStream buf = new ByteArrayOutputStream(bufsize);
        OutputStreamWriter writer = new OutputStreamWriter(buf, charsetName);
        for(int i = 0; i < value.length(); i++)
        {
            int c = value.charAt(i);
            // A BitSet reports false for bits never set, so every character above 255 is encoded.
            if(dontNeedEncoding.get(c))
            {
                if(c == 32)
                {
                    c = 43;
                    need = true;
                }
                out.append((char)c);
                fromSurrogate = true;
            } else
            {
                try
                {
                    if(fromSurrogate)
                    {
                        writer = new OutputStreamWriter(buf, charsetName);
                        fromSurrogate = false;
                    }
                    writer.write(c);
                    // 55296 to 56319 is the high-surrogate range. Writing the following low
                    // surrogate too gives the encoder a whole code point, e.g. U+1F600 in UTF-8
                    // becomes "%F0%9F%98%80".
                    if(c >= 55296 && c <= 56319 && i + 1 < value.length())
                    {
                        char d = value.charAt(i + 1);
                        if(d >= '\uDC00' && d <= '\uDFFF')
                        {
                            writer.write(d);
                            i++;
                        }
                    }
                    writer.flush();
                }
                catch(IOException e)
                {
                    buf.reset();
                    continue;
                }
                byte ba[] = buf.toByteArray();
                for(int j = 0; j < ba.length; j++)
                {
                    out.append('%');
                    char ch = Character.forDigit(ba[j] >> 4 & 0xf, 16);
                    if(Character.isLetter(ch))
                    {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                    ch = Character.forDigit(ba[j] & 0xf, 16);
                    if(Character.isLetter(ch))
                    {
                        ch -= caseDiff;
                    }
                    out.append(ch);
                }

                buf.reset();
                need = true;
            }
        }

        // Returns the same String instance when no character was replaced or encoded.
        return need ? out.toString() : value;
    }

    static 
    {
        try
        {
            // Falls back to the platform default charset if "UTF8" is unsupported.
            m_bwriter = new OutputStreamWriter(m_bbuf, "UTF8");
        }
        catch(UnsupportedEncodingException e)
        {
            m_bwriter = new OutputStreamWriter(m_bbuf);
        }
        // Letters, digits and the listed punctuation are copied literally. Space is included so it
        // reaches the '+' branch, and '+' is kept false so a literal plus is emitted as "%2B",
        // distinct from an encoded space.
        m_bNoEncode = new boolean[256];
        for(int i = 97; i <= 122; i++)
        {
            m_bNoEncode[i] = true;
        }
        for(int i = 65; i <= 90; i++)
        {
            m_bNoEncode[i] = true;
        }
        for(int i = 48; i <= 57; i++)
        {
            m_bNoEncode[i] = true;
        }
        m_bNoEncode[36] = true;
        m_bNoEncode[45] = true;
        m_bNoEncode[95] = true;
        m_bNoEncode[46] = true;
        m_bNoEncode[43] = false;
        m_bNoEncode[33] = true;
        m_bNoEncode[42] = true;
        m_bNoEncode[39] = true;
        m_bNoEncode[40] = true;
        m_bNoEncode[41] = true;
        m_bNoEncode[32] = true;

        // A narrower set than m_bNoEncode: '$', '!', '\'', '(' and ')' are percent-encoded by the
        // charset variant.
        dontNeedEncoding = new BitSet(256);
        for(int i = 97; i <= 122; i++)
        {
            dontNeedEncoding.set(i);
        }
        for(int i = 65; i <= 90; i++)
        {
            dontNeedEncoding.set(i);
        }
        for(int i = 48; i <= 57; i++)
        {
            dontNeedEncoding.set(i);
        }
        dontNeedEncoding.set(32);
        dontNeedEncoding.set(45);
        dontNeedEncoding.set(95);
        dontNeedEncoding.set(46);
        dontNeedEncoding.set(42);
    }
}

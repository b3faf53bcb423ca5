/*
 * Carries a numeric registry error code and builds the exception's message once, at construction.
 * It looks up the code's template in a shared RegistryBundle and fills the %1, %2 and %3
 * placeholders with up to three string arguments. Every public constructor leads into the private
 * five-argument one. The constructors that wrap another Throwable choose a code from that
 * Throwable's class and the optional function name, and keep it as a root cause. The
 * printStackTrace overrides print that root cause after this exception's own trace.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;

public class RegKeyException extends Exception
{
     
    public final static int E_REG_UNKNOWN                = 0x1000;
    public final static int E_REG_OUT_OF_MEMORY         = 0x1001;
    public final static int E_REG_CLASS_NOT_FOUND       = 0x1002;
    public final static int E_REG_METHOD_NOT_FOUND      = 0x1003;
    public final static int E_REG_CANT_CREATE_OBJECT    = 0x1004;
    public final static int E_REG_NULL_SUBKEY           = 0x1005;
    public final static int E_REG_NULL_VALUE            = 0x1006;
    public final static int E_REG_CANT_GET_OBJECT_CLASS = 0x1007;
    public final static int E_REG_CANT_GET_METHOD_ID    = 0x1008;
    public final static int E_REG_FIELD_NOT_FOUND       = 0x1009;
    public final static int E_REG_UNABLE_TO_CONVERT_TIME= 0x100A;
    public final static int E_REG_DATA_WRITE_ERROR      = 0x100B;
    public final static int E_REG_UNSUPPORTED_DATA_TYPE = 0x100C;
    public final static int E_REG_NO_SUCH_VALUE            = 0x100D;
    public final static int E_REG_WIN32_REG_ERROR        = 0x100E;

    public final static int E_REG_ILLEGAL_VALUE_CONVERSION = 0x1080;
    public final static int E_REG_UNSUPPORTED_OPERATION    = 0x1081;
    public final static int E_REG_INVALID_KEY            = 0x1082;
    public final static int E_REG_INVALID_SUBKEY        = 0x1083;
    public final static int E_REG_INVALID_VALUE_NAME    = 0x1084;
    public final static int E_REG_INVALID_DATA            = 0x1085;
    public final static int E_REG_INVALID_INDEX            = 0x1086;
    public final static int E_REG_INVALID_ARRAY_SIZE    = 0x1087;
    public final static int E_REG_KEY_CLOSED            = 0x1088;
    public final static int E_REG_COM_MS_LANG_REGKEYEX    = 0x1089;
    public final static int E_REG_COM_MS_LANG_REGKEYEX1    = 0x108A;
    public final static int E_REG_THROWABLE                = 0x108B;
    public final static int E_REG_THROWABLE1            = 0x108C;
    public final static int E_REG_KEY_ALREADY_OPEN        = 0x108D;

    // constructors

    RegKeyException()
    {
    }

    public RegKeyException(int nErrorCode)
    {
        this(nErrorCode, null);
    }

    public RegKeyException(int nErrorCode, String strArg1)
    {
        this(nErrorCode, strArg1, null);
    }

    /**
     * The number becomes the %1 argument as decimal text, so E_REG_INVALID_INDEX with index 7
     * fills %1 with "7".
     */
    public RegKeyException(int nErrorCode, int nArg1)
    {
        this(nErrorCode, Integer.toString(nArg1));
    }

    public RegKeyException(int nErrorCode, String strArg1, String strArg2)
    {
        this(nErrorCode, strArg1, strArg2, null);
    }

    public RegKeyException(int nErrorCode, String strArg1, String strArg2, String strArg3)
    {
        this(nErrorCode, strArg1, strArg2, strArg3, null);
    }

    /**
     * super must run first, so the message comes from static helpers. An error code with no bundle
     * entry makes the lookup throw MissingResourceException out of the constructor. Only the
     * Throwable constructors pass a non-null rootExc.
     */
    private RegKeyException(int nErrorCode, String strArg1, String strArg2, String strArg3, Throwable rootExc)
    {
        super(getErrorString(nErrorCode, strArg1, strArg2, strArg3));

        _nErrorCode = nErrorCode;
        _rootCause = rootExc;
    }

    public RegKeyException(Throwable t)
    {
        this(t, null);
    }

    public RegKeyException(Throwable t, String strFunction)
    {
        // %1 gets t.toString(), %2 gets its full stack trace text and %3 gets the function name; t
        // itself is kept as the root cause.
        this(getThrowableErrorCode(t, strFunction), t.toString(), getStackTrace(t), strFunction, t);
    }

    /**
     * Captures what printStackTrace would print by writing it into an in-memory StringWriter;
     * closing the PrintWriter flushes it before the text is read.
     */
    public static String getStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.close();

        return sw.toString();
    }

    private static int getThrowableErrorCode(Throwable t, String strFunction)
    {
        // The class is matched by its name string, so the code needs no reference to that class.
        // For example, any other Throwable with strFunction "open" yields E_REG_THROWABLE1, whose
        // template also shows %3, while a null strFunction yields E_REG_THROWABLE.
        int retval = E_REG_THROWABLE;

        if (t.getClass().getName().equals("com.ms.lang.RegKeyException"))
            retval = (strFunction == null) ? E_REG_COM_MS_LANG_REGKEYEX :
            E_REG_COM_MS_LANG_REGKEYEX1;
        else
        {
            if (strFunction != null)
                retval = E_REG_THROWABLE1;
        }

        return retval;
    }

    // for mapping error code -> error strings
    private static String getErrorString(int nErrorCode, String strArg1, String strArg2, String strArg3) throws MissingResourceException
    {
        // Bundle keys are the decimal form of the code, so 0x100D is looked up as "4109".
        return substStringParams(getRegistryBundle().getString(Integer.toString(nErrorCode)), strArg1, strArg2, strArg3);
    }

    /**
     * Synchronized so that concurrent first calls create only one shared bundle.
     */
    private static synchronized RegistryBundle getRegistryBundle() throws MissingResourceException
    {
        if (s_RegistryBundle == null)
            s_RegistryBundle = new RegistryBundle();

        return s_RegistryBundle;
    }

    private static String substStringParams(String msg, String arg1, String arg2, String arg3)
    {
        if (msg == null)
            msg = "";
    
        // len is the index of the last character; a '%' there has no following character, so it is
        // left as it is.
        int len = msg.length() - 1;
        StringBuffer buffer = new StringBuffer(len + 256);

        int index = 0, last = 0, inc;
        int start = 0;
        String substr = null;

        // Example with "%1: %2", arg1 "A" and arg2 "B": len is 5. The '%' at 0 is followed by '1',
        // so "A" is appended and last and start become 2. The '%' at 4 is followed by '2', so ": "
        // and "B" are appended and start becomes 6. That ends the loop with "A: B".
        while((start < len) && ((index = msg.indexOf("%", start)) >= start))
        {
            char c   = index < len ? msg.charAt(index + 1) : ' ';
            boolean found = true;

            inc = 2;

            switch (c)
            {
                case '1': substr = arg1 == null ? "null" : arg1; break;
                case '2': substr = arg2 == null ? "null" : arg2; break;
                case '3': substr = arg3 == null ? "null" : arg3; break;
                // Any other character after '%' is not a placeholder: the text stays in place and
                // scanning resumes just after the '%', so "%%1" becomes "%" followed by arg1.
                default:  found = false; inc = 1;          break;
            }

            if (found)
            {
                buffer.append(msg.substring(last, index));
                buffer.append(substr);
                last = index + inc;
            }

            start = index + inc;
        }

        if (last < msg.length()) buffer.append(msg.substring(last));

        return buffer.toString();
    }

    /**
     * Prints the root cause's trace after this exception's own, to the same standard error stream
     * that Throwable.printStackTrace() uses.
     */
    public void printStackTrace()
    {
        super.printStackTrace();

        if (_rootCause != null)
            _rootCause.printStackTrace();
    }

    public void printStackTrace(PrintStream s)
    {
        super.printStackTrace(s);

        if (_rootCause != null)
            s.print(getStackTrace(_rootCause));
    }

    public void printStackTrace(PrintWriter s)
    {
        super.printStackTrace(s);

        if (_rootCause != null)
            s.print(getStackTrace(_rootCause));
    }

    // data members
    static RegistryBundle  s_RegistryBundle = null;
    static byte []         s_lock           = new byte[0];

    /**
     * Holds the code given at construction; it stays 0 when the package-private no-argument
     * constructor is used, which also leaves the message null.
     */
    private int          _nErrorCode;
    private Throwable    _rootCause;
}

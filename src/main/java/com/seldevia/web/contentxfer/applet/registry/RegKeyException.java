package com.seldevia.web.contentxfer.applet.registry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Exception thrown by the registry classes.  Its message is looked up in the
 * registry resource bundle by error code.
 */
public class RegKeyException extends Exception {

    /**
     * Each code is the key of a message in RegistryBundle. The bundle holds the decimal form, so
     * 0x1000 is looked up as "4096". A code with no bundle entry makes the constructor throw
     * MissingResourceException.
     */
    public static final int E_REG_UNKNOWN                       = 0x1000;
    public static final int E_REG_OUT_OF_MEMORY                 = 0x1001;
    public static final int E_REG_CLASS_NOT_FOUND               = 0x1002;
    public static final int E_REG_METHOD_NOT_FOUND              = 0x1003;
    public static final int E_REG_CANT_CREATE_OBJECT            = 0x1004;
    public static final int E_REG_NULL_SUBKEY                   = 0x1005;
    public static final int E_REG_NULL_VALUE                    = 0x1006;
    public static final int E_REG_CANT_GET_OBJECT_CLASS         = 0x1007;
    public static final int E_REG_CANT_GET_METHOD_ID            = 0x1008;
    public static final int E_REG_FIELD_NOT_FOUND               = 0x1009;
    public static final int E_REG_UNABLE_TO_CONVERT_TIME        = 0x100a;
    public static final int E_REG_DATA_WRITE_ERROR              = 0x100b;
    public static final int E_REG_UNSUPPORTED_DATA_TYPE         = 0x100c;
    public static final int E_REG_NO_SUCH_VALUE                 = 0x100d;
    public static final int E_REG_WIN32_REG_ERROR               = 0x100e;
    public static final int E_REG_ILLEGAL_VALUE_CONVERSION      = 0x1080;
    public static final int E_REG_UNSUPPORTED_OPERATION         = 0x1081;
    public static final int E_REG_INVALID_KEY                   = 0x1082;
    public static final int E_REG_INVALID_SUBKEY                = 0x1083;
    public static final int E_REG_INVALID_VALUE_NAME            = 0x1084;
    public static final int E_REG_INVALID_DATA                  = 0x1085;
    public static final int E_REG_INVALID_INDEX                 = 0x1086;
    public static final int E_REG_INVALID_ARRAY_SIZE            = 0x1087;
    public static final int E_REG_KEY_CLOSED                    = 0x1088;
    /**
     * These four codes are picked only by getThrowableErrorCode when wrapping another Throwable.
     * The forms ending in 1 are used when an extra message is supplied.
     */
    public static final int E_REG_COM_MS_LANG_REGKEYEX          = 0x1089;
    public static final int E_REG_COM_MS_LANG_REGKEYEX1         = 0x108a;
    public static final int E_REG_THROWABLE                     = 0x108b;
    public static final int E_REG_THROWABLE1                    = 0x108c;
    public static final int E_REG_KEY_ALREADY_OPEN              = 0x108d;

    /**
     * This constructor calls super() with no message and leaves the error code at 0, which matches
     * none of the E_REG constants.
     */
    RegKeyException() {
    }
    /**
     * Creates a RegKeyException with the specified error code and
     * no error code arguments.
     *
     * @param nErrorCode a predefined RegKeyException error code for which
     *        a message (and arguments to that message, which are not supplied)
     *        will be retrieved from the registry resource bundle.
     */
    public RegKeyException(int nErrorCode) {
        // A null argument is substituted into %1 as the text "null".
        this(nErrorCode, null);
    }

    /**
     * Creates a RegKeyException with the specified error code and
     * first error code argument.
     *
     * @param nErrorCode a predefined RegKeyException error code for which
     *        a message will be retrieved from the registry resource bundle.
     * @param strArg1 a string to use as the %1 field in the resource bundle
     *        string associated with the nErrorCode value.
     */
    public RegKeyException(int nErrorCode, String strArg1) {
        this(nErrorCode, strArg1, null);
    }

    /**
     * Creates a RegKeyException with the specified error code and
     * first error code argument.
     *
     * @param nErrorCode a predefined RegKeyException error code for which
     *        a message will be retrieved from the registry resource bundle.
     * @param nArg1 an integral value to use as the %1 field in the resource bundle
     *        string associated with the nErrorCode value.  
     */
    public RegKeyException(int nErrorCode, int nArg1) {
        // The number is formatted in decimal, so 255 fills %1 as "255".
        this( nErrorCode, Integer.toString(nArg1) );
    }

    /**
     * Creates a RegKeyException with the specified error code and
     * the first and second error code arguments.
     *
     * @param nErrorCode a predefined RegKeyException error code for which
     *        a message will be retrieved from the registry resource bundle.
     * @param strArg1 a string to use as the %1 field in the resource bundle
     *        string associated with the nErrorCode value.
     * @param strArg2 a string to use as the %2 field in the resource bundle 
     *        string associated with the nErrorCode value.
     */
    public RegKeyException(int nErrorCode, String strArg1, String strArg2) {
        this( nErrorCode, strArg1, strArg2, null );
    }

    /**
     * Creates a RegKeyException with the specified error code and
     * the first, second and third error code arguments.
     *
     * @param nErrorCode a predefined RegKeyException error code for which
     *        a message will be retrieved from the registry resource bundle.
     * @param strArg1 a string to use as the %1 field in the resource bundle
     *        string associated with the nErrorCode value.
     * @param strArg2 a string to use as the %2 field in the resource bundle
     *        string associated with the nErrorCode value.
     * @param strArg3 a string to use as the %3 field in the resource bundle
     *        string associated with the nErrorCode value.
     */
    public RegKeyException(int nErrorCode, String strArg1, String strArg2, String strArg3) {
        // The message lookup runs before the error code is stored. A missing bundle entry
        // therefore aborts construction with MissingResourceException, not with a RegKeyException.
        super(getErrorString(nErrorCode, strArg1, strArg2, strArg3));
        m_nErrorCode = nErrorCode;
    }

    /**
     * Constructs a <code>RegKeyException</code> for a Throwable raised
     * elsewhere.  The message is built with an error code chosen from the
     * Throwable's class, the Throwable's String (toString) description and
     * its stack trace.
     * <br><br>
     * @param t    The Throwable for which this Exception is built.
     */
    public RegKeyException(Throwable t) {
        this(t, null);
    }

    /**
     * Constructs a <code>RegKeyException</code> for a Throwable raised
     * elsewhere.  The message is built with an error code chosen from the
     * Throwable's class, the Throwable's String (toString) description and
     * its stack trace.
     * <br><br>
     * @param t    The Throwable for which this Exception is built.
     * <br><br>
     * @param strMsg    An additional argument that is combined with the
     *             Throwable's description and stack trace in the
     *             exception message.
     */
    public RegKeyException(Throwable t, String strMsg) {
        // The Throwable fills the arguments in fixed order: %1 is t.toString(), %2 the stack trace
        // and %3 strMsg. A null t throws NullPointerException here.
        this( getThrowableErrorCode(t, strMsg),
              t.toString(),
              getStackTrace(t),
              strMsg
            );
    }

    /**
     * The whole printed trace, cause chain included, becomes a single string with line breaks.
     */
    public static String getStackTrace(Throwable t)
    {
        StringWriter    sw = new StringWriter();
        PrintWriter     pw = new PrintWriter(sw);

        t.printStackTrace(pw);
        pw.close();

        return sw.toString();
    }
    
    private static int getThrowableErrorCode(Throwable t, String strMsg) {
        int retval = E_REG_THROWABLE;
        
        // The class is matched by name, not with instanceof, so the class need not be loadable.
        // Subclasses of it do not match.
        if ( t.getClass().getName().equals("com.ms.lang.RegKeyException") ) {
            // This gives four outcomes. The named class without a message gives
            // E_REG_COM_MS_LANG_REGKEYEX and with one gives ...EX1; any other class gives
            // E_REG_THROWABLE or E_REG_THROWABLE1.
            retval = (strMsg==null) ? E_REG_COM_MS_LANG_REGKEYEX 
                               : E_REG_COM_MS_LANG_REGKEYEX1;
        }
        else {
            if (strMsg != null)
                retval = E_REG_THROWABLE1;
        }
        
        return retval;
    }

    private static String getErrorString( int nErrorCode, 
                                          String strArg1, 
                                          String strArg2, 
                                          String strArg3 ) 
        throws MissingResourceException 
    {
        // The integer code is turned into its decimal string to serve as the bundle key.
        return substStringParams( getRegistryBundle().getString(Integer.toString(nErrorCode)),
                                  strArg1, strArg2, strArg3 );
    }

    /**
     *    Returns the shared ResourceBundle (RegistryBundle) that stores the
     * error messages associated with the exception, loading it on first use.
     * <br><br>
     * @return ResourceBundle instance used for retrieving localized registry
     *                        string resources.
     */
    private synchronized static ResourceBundle getRegistryBundle() 
        throws MissingResourceException 
    {
        // The method is synchronized so only one thread loads the bundle. Every later call returns
        // the cached instance.
        if ( s_RegistryBundle == null )
            s_RegistryBundle = ResourceBundle.getBundle("com.seldevia.web.contentxfer.applet.registry.RegistryBundle");

        return s_RegistryBundle;
    }

    /**
     * The substStringParams() method is used to substitute parameters for the
     * numeric parameter markers "%1", "%2" and "%3" found in a specified string.
     *
     * @param msg The string message in which to substitute the parameters.
     * @param arg1 The string parameter arg1 is substituted for the "%1" in the
     *             string message, if found.
     * @param arg2 The string parameter arg2 is substituted for the "%2" in the
     *             string message, if found.
     * @param arg3 The string parameter arg3 is substituted for the "%3" in the
     *             string message, if found.
     *
     * @return The message with any substitutions made.  A null parameter
     *         value is substituted as "null".
     */
    private static String substStringParams( String msg, String arg1,
                                             String arg2, String arg3 ) {
        // A null message is treated as empty, so the result is "" and never null.
        if (msg == null)
            msg = "";

        int         len         = msg.length() - 1;
        // The extra 256 is only a starting capacity for the substituted text. The buffer grows
        // past it if needed.
        StringBuffer    buffer      = new StringBuffer(len + 256);
        int         index       = 0;
        int         last        = 0;
        String      substr      = null;
        int         inc;

        // Each pass starts at the next '%'. After a marker the scan skips both characters; after
        // any other '%' it skips one. Example: "Key %1 missing" with arg1 "Run" gives "Key Run
        // missing".
        for ( int start = 0; start < len &&
              (index = msg.indexOf("%", start)) >= start;
              start = index + inc ) {
            // a '%' as the last character has no marker character after it
            char    ch = (index < len) ? msg.charAt(index + 1) : ' ';

            boolean     found = true;
            inc   = 2;

            switch (ch) {
                case '1' : substr = (arg1 == null)
                                    ? "null" : arg1;
                           break;
                case '2' : substr = (arg2 == null)
                                    ? "null" : arg2;
                           break;
                case '3' : substr = (arg3 == null)
                                    ? "null" : arg3;
                           break;
                // An unknown marker such as "%x" or "%%" stays in the output exactly as written.
                default  : found = false;
                           inc = 1;
            }

            if (found) {
                buffer.append(
                    msg.substring(last, index));
                buffer.append(substr);
                // last marks where the unsubstituted text resumes, just past the two-character
                // marker.
                last = index + inc;
            }
        }

        // This copies whatever follows the final substitution, or the whole message if no marker
        // was found.
        if (last < msg.length()) {
            buffer.append(
                msg.substring(last));
        }

        return buffer.toString();
    }

    static ResourceBundle   s_RegistryBundle = null;
    /**
     * This object is not referenced by the code shown; the bundle is guarded by the synchronized
     * method.
     */
    static byte[]           s_lock = new byte[0];

    private int m_nErrorCode = 0;
}

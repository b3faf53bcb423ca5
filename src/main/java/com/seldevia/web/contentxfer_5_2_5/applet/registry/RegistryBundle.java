/*
 * Supplies the message templates that RegKeyException fills in: one row per error code, keyed by
 * the code's decimal string. Each value is text looked up from NLSContentXfer by message key, with
 * %1, %2 and %3 placeholders where the arguments go. The table is built once in a static
 * initializer, and getContents hands ListResourceBundle a copy of its outer array.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.util.ListResourceBundle;

/**
 * Resource bundle of registry error messages, keyed by error code
 *
 */
public class RegistryBundle extends ListResourceBundle
{
    /**
     * Cloning gives the caller a new outer array, so replacing its rows cannot alter the shared
     * table; the rows themselves are still shared.
     */
    public Object[][] getContents()
    {
        try {
                return (Object[][])m_contents.clone();
        }
        catch(Throwable t)
        {
                throw rethrow(t);
        }
    }
    
    /**
     * Throws t unchanged without declaring it. The unchecked cast to T is erased, and at the call
     * site T is inferred as RuntimeException, so checked exceptions get past the compiler. The
     * RuntimeException return type only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }
    
    /**
     * The platform line separator, placed between the heading, the stack-trace label and the trace
     * text in the multi-line templates.
     */
    public static final String EOL = System.getProperty("line.separator");
    /**
     * Declared before the static block, so it is already initialized when the table's lookups run.
     */
    private static NLSContentXfer s_lookup = new NLSContentXfer();
    /**
     * For wrapped Throwables, %1 is the exception's text, %2 its stack trace and %3 the function
     * name. The variants ending in 1 add the function name and a stack-trace label, while
     * E_REG_WIN32_REG_ERROR uses the fixed template "%1: %2".
     */
    static final Object m_contents[][];

    static {

        // Keys come from Integer.toString of each constant, which matches getErrorString's lookup;
        // every code declared in RegKeyException has a row here.
        m_contents = (new Object[][] {
            {Integer.toString(RegKeyException.E_REG_UNKNOWN),                s_lookup.getString("MSG_REG_UNKNOWN_ERROR")},
            {Integer.toString(RegKeyException.E_REG_OUT_OF_MEMORY),          s_lookup.getString("MSG_REG_OUT_OF_MEMORY")},
            {Integer.toString(RegKeyException.E_REG_CLASS_NOT_FOUND),        s_lookup.getString("MSG_REG_CANT_FIND_JAVA_CLASS")},
            {Integer.toString(RegKeyException.E_REG_METHOD_NOT_FOUND),       s_lookup.getString("MSG_REG_CANT_FIND_METHOD")},
            {Integer.toString(RegKeyException.E_REG_CANT_CREATE_OBJECT),     s_lookup.getString("MSG_REG_UNABLE_CREATE_OBJECT")},
            {Integer.toString(RegKeyException.E_REG_NULL_SUBKEY),            s_lookup.getString("MSG_REG_SUBKEY_CANT_BE_NULL")},
            {Integer.toString(RegKeyException.E_REG_NULL_VALUE),             s_lookup.getString("MSG_REG_VALUE_CANT_BE_NULL")},
            {Integer.toString(RegKeyException.E_REG_CANT_GET_OBJECT_CLASS),  s_lookup.getString("MSG_REG_COULDNT_OBTAIN_REF_TO_OBJECT")},
            {Integer.toString(RegKeyException.E_REG_CANT_GET_METHOD_ID),     s_lookup.getString("MSG_REG_COULDNT_OBTAIN_METHOD_ID")},
            {Integer.toString(RegKeyException.E_REG_FIELD_NOT_FOUND),        s_lookup.getString("MSG_REG_COULDNT_FIND_FIELD")},
            {Integer.toString(RegKeyException.E_REG_UNABLE_TO_CONVERT_TIME), s_lookup.getString("MSG_REG_COULDNT_PERFORM_TIME_CONVERSION")},
            {Integer.toString(RegKeyException.E_REG_DATA_WRITE_ERROR),       s_lookup.getString("MSG_REG_ERROR_WRITING_DATA")},
            {Integer.toString(RegKeyException.E_REG_UNSUPPORTED_DATA_TYPE),  s_lookup.getString("MSG_REG_DATA_TYPE_NOT_SUPPORTED")},
            {Integer.toString(RegKeyException.E_REG_NO_SUCH_VALUE),               s_lookup.getString("MSG_REG_KEY_DOESNT_CONTAIN_VALUE")},
            {Integer.toString(RegKeyException.E_REG_WIN32_REG_ERROR),       "%1: %2"},        
        
            {Integer.toString(RegKeyException.E_REG_ILLEGAL_VALUE_CONVERSION), s_lookup.getString("MSG_REG_ILLEGAL_CONVERSION")},
            {Integer.toString(RegKeyException.E_REG_UNSUPPORTED_OPERATION),    s_lookup.getString("MSG_REG_UNSUPPORTED_OPERATION")},
            {Integer.toString(RegKeyException.E_REG_INVALID_KEY),           s_lookup.getString("MSG_REG_INVALID_KEY")},
            {Integer.toString(RegKeyException.E_REG_INVALID_SUBKEY),           s_lookup.getString("MSG_REG_INVALID_SUBKEY")},
            {Integer.toString(RegKeyException.E_REG_INVALID_VALUE_NAME),    s_lookup.getString("MSG_REG_INVALID_VALUE_NAME")},
            {Integer.toString(RegKeyException.E_REG_INVALID_DATA),          s_lookup.getString("MSG_REG_INVALID_DATA")},
            {Integer.toString(RegKeyException.E_REG_INVALID_INDEX),            s_lookup.getString("MSG_REG_INVALID_INDEX")},
            {Integer.toString(RegKeyException.E_REG_INVALID_ARRAY_SIZE),    s_lookup.getString("MSG_REG_INVALID_ARRAY_SIZE")},
            {Integer.toString(RegKeyException.E_REG_KEY_CLOSED),            s_lookup.getString("MSG_REG_KEY_CLOSED")},
            // The com.ms.lang.RegKeyException exceptions
            {Integer.toString(RegKeyException.E_REG_COM_MS_LANG_REGKEYEX),                 s_lookup.getString("MSG_REG_ERROR") + "%1" + EOL + "%2"},
            {Integer.toString(RegKeyException.E_REG_COM_MS_LANG_REGKEYEX1),                s_lookup.getString("MSG_REG_ERROR") + "%1: %3" + EOL +
                                                                                      s_lookup.getString("MSG_REG_STACK_TRACE") + EOL + "%2"},
            // For generic throwables
            {Integer.toString(RegKeyException.E_REG_THROWABLE),                            s_lookup.getString("MSG_REG_RUNTIME_ERROR") + "%1" + EOL + "%2"},
            {Integer.toString(RegKeyException.E_REG_THROWABLE1),                           s_lookup.getString("MSG_REG_RUNTIME_ERROR") + "%1: %3" + EOL +
                                                                                      s_lookup.getString("MSG_REG_STACK_TRACE") + EOL + "%2"},
            {Integer.toString(RegKeyException.E_REG_KEY_ALREADY_OPEN),              s_lookup.getString("MSG_REG_KEY_ALREADY_OPEN")}
        });

    }
    
}

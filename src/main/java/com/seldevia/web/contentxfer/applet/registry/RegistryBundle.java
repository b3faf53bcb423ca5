/*
 * Maps numeric registry error codes to message text, as a ListResourceBundle keyed by the code's
 * decimal string, so code 4230 is found under the key "4230". Registry throws RegKeyException with
 * codes 4228 to 4231, and each of these has an entry here. Most entries take their text from
 * NLSContentXfer once, when the class is initialized. Entries 4110 and 4233 to 4236 are templates
 * with %1, %2 and %3 placeholders, some split across lines by the platform line separator. The
 * bundle machinery reads the table only through getContents.
 */
package com.seldevia.web.contentxfer.applet.registry;

import com.seldevia.web.contentxfer.common.NLSContentXfer;

import java.util.ListResourceBundle;

/**
 * <code>RegistryBundle</code> is resource bundle that Registry
 * module uses to obtain all messages with error data. You may have
 * second instance of this class that contains error messages for locale you need.
 * Since it is resource bundle based on <code>ListResourceBundle</code> the naming
 * after locale gets the name like RegistryBundle_xx, where xx represents chosen locale.
 */

public class RegistryBundle extends ListResourceBundle {


    // //////////
    // CONSTANTS
    // /////////
    public static final String EOL                  = System.getProperty("line.separator");

    /**
     * This field must stay declared above m_contents, because static initializers run in source
     * order and the m_contents initializer calls getString on it; if the order were swapped, it
     * would still be null there, and class initialization would fail with a NullPointerException.
     */
    private static NLSContentXfer s_lookup = new NLSContentXfer();


    /**
     * ListResourceBundle calls this to build its key/value lookup, reading each row as a {key,
     * message} pair, so every row must keep a String key first.
     */
    public Object[][] getContents(){
        // Handing out a clone keeps callers from replacing rows in the shared static table; the
        // clone is shallow, so the inner row arrays are still shared with m_contents.
        return (Object[][]) m_contents.clone();
    }

    // ////////
    // MEMBERS
    // ///////
    static final Object[][] m_contents = {

            // ***************************************
            // MSG_REG_ prefix used for registry error
            // messages
            // ***************************************
            // K_REG
            {
                    Integer.toString(4096),
                    s_lookup.getString("MSG_REG_UNKNOWN_ERROR")
            },

                    // K_REG_OUT_OF_MEMORY
                    {
                            Integer.toString(4097),
                            s_lookup.getString("MSG_REG_OUT_OF_MEMORY")
                    },

                    // K_REG_CANT_FIND_JAVA_CLASS
                    {
                            Integer.toString(4098),
                            s_lookup.getString("MSG_REG_CANT_FIND_JAVA_CLASS")
                    },

                    // K_REG_CANT_FIND_METHOD
                    {
                            Integer.toString(4099),
                            s_lookup.getString("MSG_REG_CANT_FIND_METHOD")
                    },

                    // K_REG_UNABLE_CREATE_OBJECT
                    {
                            Integer.toString(4100),
                            s_lookup.getString("MSG_REG_UNABLE_CREATE_OBJECT")
                    },

                    // K_REG_SUBKEY_CANT_BE_NULL
                    {
                            Integer.toString(4101),
                            s_lookup.getString("MSG_REG_SUBKEY_CANT_BE_NULL")
                    },

                    // K_REG_VALUE_CANT_BE_NULL
                    {
                            Integer.toString(4102),
                            s_lookup.getString("MSG_REG_VALUE_CANT_BE_NULL")
                    },

                    // K_REG_COULDNT_OBTAIN_REF_TO_OBJECT
                    {
                            Integer.toString(4103),
                            s_lookup.getString("MSG_REG_COULDNT_OBTAIN_REF_TO_OBJECT") },

                            // K_REG_COULDNT_OBTAIN_METHOD_ID
                            {
                                    Integer.toString(4104),
                                    s_lookup.getString("MSG_REG_COULDNT_OBTAIN_METHOD_ID") },

                                    // K_REG_COULDNT_FIND_FIELD
                                    {
                                            Integer.toString(4105),
                                            s_lookup.getString("MSG_REG_COULDNT_FIND_FIELD")
                                    },

                                    // K_REG_COULDNT_PERFORM_TIME_CONVERSION
                                    {
                                            Integer.toString(4106),
                                            s_lookup.getString("MSG_REG_COULDNT_PERFORM_TIME_CONVERSION")
                                    },

                                    // K_REG_ERROR_WRITING_DATA
                                    {
                                            Integer.toString(4107),
                                            s_lookup.getString("MSG_REG_ERROR_WRITING_DATA")
                                    },

                                    // K_REG_DATA_TYPE_NOT_SUPPORTED
                                    {
                                            Integer.toString(4108),
                                            s_lookup.getString("MSG_REG_DATA_TYPE_NOT_SUPPORTED")
                                    },

                                    // K_REG_KEY_DOESNT_CONTAIN_VALUE
                                    {
                                            Integer.toString(4109),
                                            s_lookup.getString("MSG_REG_KEY_DOESNT_CONTAIN_VALUE")
                                    },

                                    // K_REG_RUNTIME_ERROR
                                    {
                                            Integer.toString(4110),
                                            "%1: %2"
                                    },

                                    // ***************************************
                                    // Registry key level error messages
                                    // ***************************************

                                    // K_RKEY_ILLEGAL_CONVERSION
                                    {
                                            Integer.toString(4224),
                                            s_lookup.getString("MSG_REG_ILLEGAL_CONVERSION")
                                    },

                                    // K_RKEY_UNSUPPORTED_OPERATION
                                    {
                                            Integer.toString(4225),
                                            s_lookup.getString("MSG_REG_UNSUPPORTED_OPERATION")
                                    },

                                    // K_RKEY_INVALID_KEY
                                    {
                                            Integer.toString(4226),
                                            s_lookup.getString("MSG_REG_INVALID_KEY")
                                    },

                                    // K_RKEY_INVALID_SUBKEY
                                    {
                                            Integer.toString(4227),
                                            s_lookup.getString("MSG_REG_INVALID_SUBKEY")
                                    },

                                    // K_RKEY_INVALID_VALUE_NAME
                                    {
                                            Integer.toString(4228),
                                            s_lookup.getString("MSG_REG_INVALID_VALUE_NAME")
                                    },

                                    // K_RKEY_INVALID_DATA
                                    {
                                            Integer.toString(4229),
                                            s_lookup.getString("MSG_REG_INVALID_DATA")
                                    },

                                    // K_RKEY_INVALID_INDEX
                                    {
                                            Integer.toString(4230),
                                            s_lookup.getString("MSG_REG_INVALID_INDEX")
                                    },

                                    // K_RKEY_INVALID_ARRAY_SIZE
                                    {
                                            Integer.toString(4231),
                                            s_lookup.getString("MSG_REG_INVALID_ARRAY_SIZE")
                                    },

                                    // K_RKEY_CLOSED
                                    {
                                            Integer.toString(4232),
                                            s_lookup.getString("MSG_REG_KEY_CLOSED")
                                    },

                                    // ***************************************
                                    // These messages take %1, %2 and %3
                                    // placeholders
                                    // ***************************************

                                    // MSG_REG_ERROR
                                    { Integer.toString(4233), s_lookup.getString("MSG_REG_ERROR")+ "%1" + EOL + "%2" },

                                    // MSG_REG_ERROR_EX
                                    {
                                            Integer.toString(4234),
                                            s_lookup.getString("MSG_REG_ERROR")
                                            + "%1: %3" + EOL + s_lookup.getString("MSG_REG_STACK_TRACE")
                                            + EOL + "%2"
                                    },

                                    // MSG_REG_RUNTIME_ERROR
                                    { Integer.toString(4235), s_lookup.getString("MSG_REG_RUNTIME_ERROR")+ "%1" + EOL + "%2" },

                                    // MSG_REG_RUNTIME_ERROR_EX
                                    {
                                            Integer.toString(4236),
                                            s_lookup.getString("MSG_REG_RUNTIME_ERROR")
                                            + "%1: %3" + EOL + s_lookup.getString("MSG_REG_STACK_TRACE")
                                            + EOL + "%2"
                                    },

                                    // MSG_REG_KEY_ALREADY_OPEN
                                    { Integer.toString(4237), s_lookup.getString("MSG_REG_KEY_ALREADY_OPEN") }

    };

}

/*
 * Signals a missing registry value, building the E_REG_NO_SUCH_VALUE message with the value name
 * as %1 and an optional method name as %2.
 */
package com.seldevia.web.contentxfer.applet.registry;

public class RegKeyNoSuchValueException extends RegKeyException {
    
    RegKeyNoSuchValueException() {
        this(null);
    }
    
    RegKeyNoSuchValueException(String strValueName) {
        super(E_REG_NO_SUCH_VALUE, strValueName);
    }

    RegKeyNoSuchValueException(String strValueName, String strMethodName) {
        // A method name gets a ": " prefix to set it off from the value name; a null name stays
        // null and prints as "null".
        super( E_REG_NO_SUCH_VALUE,
               strValueName, 
               strMethodName == null ? null
                                     : ": " + strMethodName  );
    }
}

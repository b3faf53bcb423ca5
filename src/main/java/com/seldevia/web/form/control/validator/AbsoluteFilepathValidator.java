/*
 * Validates a text value as an absolute client file path by asking the content package factory to
 * build a client file from it.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.util.DfcUtils;

public class AbsoluteFilepathValidator extends BaseValueValidator
{

    protected boolean doValidateValue(String value) {
        boolean result = true;
        String filepath = value;
        // Null or empty paths pass without being checked.
        if(filepath != null && filepath.length() > 0) {
            try {
                // Creating the client file rejects paths that are not absolute
                DfcUtils.getClientX().getContentPackageFactory().newClientFile(filepath);
            } catch(IllegalArgumentException e) {
                // Only this exception type marks the path invalid; any other exception propagates.
                result = false;
            }
        }
        return result;
    }
}

package com.seldevia.web.env;

import com.seldevia.web.form.FormRequest;
import com.seldevia.web.form.FormResponse;

/**
 * Told when a form operation (nest, return, jump) is carried out.
 */
public interface IFormOperationListener
{
    /**
     * @param strOperationClass the class name of the operation
     */
    public void operationCalled(String strOperationClass, FormRequest request, FormResponse response);
}

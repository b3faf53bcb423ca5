/*
 * Declares one accessor through which a component supplies its IServiceProcessor.
 */
package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.web.contentxfer.IServiceProcessor;

public interface IContentTransferComponent
{
    public IServiceProcessor getServiceProcessor();
}

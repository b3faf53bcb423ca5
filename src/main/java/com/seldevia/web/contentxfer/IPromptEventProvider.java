/*
 * Lets a caller register an IPromptEventListener on the implementer.
 */
package com.seldevia.web.contentxfer;

public interface IPromptEventProvider {
    void setPromptEventListener(IPromptEventListener listener);
}

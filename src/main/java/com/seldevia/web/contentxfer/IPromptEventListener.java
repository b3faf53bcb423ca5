package com.seldevia.web.contentxfer;

import java.util.EventListener;

/**
 * onDFCEvent returns an int reply code for DFC. onUCFEvent returns a string reply.
 */
public interface IPromptEventListener extends EventListener {
    /**
     * @param evt
     * @return Replay code defined in the PromptEvent.
     *  
     */
    int onDFCEvent(PromptEvent evt);

    String onUCFEvent(PromptEvent evt);

}

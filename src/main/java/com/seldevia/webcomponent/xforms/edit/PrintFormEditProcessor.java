package com.seldevia.webcomponent.xforms.edit;

import com.seldevia.webcomponent.xforms.checkout.PrintFormCheckoutProcessor;

/**
 * Specialization of Print Form Processor. It will open a Printform for edit
 */
public class PrintFormEditProcessor extends PrintFormCheckoutProcessor {
    
    public PrintFormEditProcessor() {
    }
    
    /**
     * returns false because we do open a printform for edit in this processor
     * @return false
     */
    public boolean isLockOnly() {
        return false;
    }

}

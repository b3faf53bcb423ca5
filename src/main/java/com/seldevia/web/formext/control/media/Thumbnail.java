package com.seldevia.web.formext.control.media;

import com.seldevia.web.form.control.Image;

/**
 * Image control that also carries the id of the object whose thumbnail is shown.
 */
public class Thumbnail
    extends Image
{
    private String myObjectId;
    
    /**
     * Set object id
     * @param objectId
     */
    public void setObjectId(String objectId) {
        myObjectId = objectId;
    }
    
    /**
     * Get object id value 
     * @return String object id
     */
    public String getObjectId() {
        return myObjectId;
    }
}

// Stand-in for the repository client library: a request for content through an accelerated content server
// (not to be had: the stand-in makes no such requests).
package com.seldevia.fc.client.acs;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfAcsRequest
{
    public String makeURL();

    public IDfId getObjectId();

    public long getContentLength();

    public String getMimeType();

    public void setMimeType(String mimeType);

    public String getProtocol();

    public void addTransientField(String name, String value);
}

// Stand-in for the process-editor library: the answer to a resource request; streams are read into bytes so the
// answer can be serialised.
package com.seldevia.workflow.http;

import java.io.IOException;
import java.io.InputStream;

public interface IGetObjectResponse extends IResponse
{
    void setModelResourceBundleAsStream(InputStream in) throws IOException;

    void setEditorResourceBundleAsStream(InputStream in) throws IOException;

    void setImageIconAsStream(InputStream in) throws IOException;

    void setFileContentAsStream(InputStream in) throws IOException;

    byte[] getContent();
}

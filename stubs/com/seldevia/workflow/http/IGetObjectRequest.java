// Stand-in for the process-editor library: a request for a resource of the editor. Actions: 3 model resource
// bundle, 4 editor resource bundle, 5 image icon, 6 file content.
package com.seldevia.workflow.http;

public interface IGetObjectRequest extends IRequest
{
    int getAction();

    String getFileName();
}

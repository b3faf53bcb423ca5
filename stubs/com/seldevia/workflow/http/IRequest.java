// Stand-in for the process-editor library: a request the process editor sends (serialised) to the server.
package com.seldevia.workflow.http;

import java.io.Serializable;

public interface IRequest extends Serializable
{
}

// Stand-in for the process-editor library: an error reported back to the process editor.
package com.seldevia.workflow.common;

public class EditorException extends Exception
{
    public EditorException()
    {
        super();
    }

    public EditorException(String message)
    {
        super(message);
    }
}

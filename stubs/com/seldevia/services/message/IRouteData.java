// Stand-in for the message archive service library: one address of an archived message.
package com.seldevia.services.message;

public interface IRouteData
{
    String getMessageAddress();
}

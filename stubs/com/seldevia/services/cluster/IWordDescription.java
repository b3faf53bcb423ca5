// Stand-in for the clustering (smart navigation) service library: one word of a phrase (its text and position in the value).
package com.seldevia.services.cluster;

public interface IWordDescription
{
    String getString();

    int getStartIndex();

    int getEndIndex();

    int getStatus();
}

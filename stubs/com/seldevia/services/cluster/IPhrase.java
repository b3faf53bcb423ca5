// Stand-in for the clustering (smart navigation) service library: the phrase that names a cluster.
package com.seldevia.services.cluster;

public interface IPhrase
{
    String getString();
}

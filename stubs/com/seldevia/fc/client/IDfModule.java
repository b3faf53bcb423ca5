// Stand-in for the repository client library: a module made by the client for a repository.
package com.seldevia.fc.client;

public interface IDfModule
{
}

/*
 * Abstracts a file-tree node with name, path, directory flag and child listing.
 */
package com.seldevia.web.form.control.fileselector;

public interface IFile
{
    public abstract String getName();

    public abstract String getPath();

    public abstract IFile[] listFiles();

    public abstract boolean isDirectory();
}

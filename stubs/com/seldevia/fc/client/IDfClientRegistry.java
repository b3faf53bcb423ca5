// Stand-in for the repository client library: the client's local folders (export, checkout, view).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfClientRegistry
{
    public String getExportDirectory() throws DfException;

    public String getCheckoutDirectory() throws DfException;

    public String getViewDirectory() throws DfException;
}

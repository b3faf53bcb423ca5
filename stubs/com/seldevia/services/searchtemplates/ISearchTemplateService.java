// Stand-in for the search template service library: makes search templates from search definitions and keeps them in the repository.
package com.seldevia.services.searchtemplates;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;

import java.util.Map;

public interface ISearchTemplateService extends IDfService
{
    ISearchTemplate createTemplate(IDfSmartListDefinition definition) throws DfException;

    IPersistentSearchTemplate createPersistentTemplate(ISearchTemplate template, String folderPath, boolean isPrivate) throws DfException;

    IDfSmartListDefinition instantiate(IPersistentSearchTemplate template, Map values) throws DfException;

    IDfCollection getAllTemplates() throws DfException;

    IDfCollection getCurrentUserTemplates() throws DfException;
}

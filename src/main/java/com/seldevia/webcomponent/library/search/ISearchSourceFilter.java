package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.search.IDfSearchSource;

/**
 * Implement this interface to filter search sources which will be displayed in 
 * search options
 */
public interface ISearchSourceFilter
{
     /**
	 -----------------------------------------------------------------
	 The method to filter the search sources which will be displayed in 
	 search options

    @param searchSource
     The current search source which is going to be shown in options 
     initialization

	 @return
	 A boolean value to specify whether the current search source should be
     displays in options or not
	 -----------------------------------------------------------------
	 */
    public boolean accept(IDfSearchSource searchSource);
}

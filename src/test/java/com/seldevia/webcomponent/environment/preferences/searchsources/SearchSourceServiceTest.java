/*
 * Stores two favorite repository paths in SearchSourceService, then switches the search source
 * option and reads getApplicableSearchSources each time. The current-repositories option yields a
 * single path for "main". The favorites option yields the stored list in its order, and the second
 * entry keeps its folder path. The favorites live in the user's preferences, which here are the
 * cookies bound at login.
 */
package com.seldevia.webcomponent.environment.preferences.searchsources;

import static org.junit.Assert.assertEquals;

import com.seldevia.web.formext.repository.RepositoryPath;
import com.seldevia.webcomponent.ScreenTestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The search sources preference: which repositories a search covers (current one, or the user's
 * favorite sources kept in the user's preferences, here the cookies of the session).
 */
public class SearchSourceServiceTest
{
   @Before
   public void login() throws Exception
   {
      // Binding the login's cookies is what lets the preferences written by
      // setFavoriteSearchSources be read back in the same session.
      ScreenTestSupport.bindCookies(ScreenTestSupport.login("tuser1", "password"));
   }

   @After
   public void logout()
   {
      ScreenTestSupport.logout();
   }

   @Test
   public void optionChoosesTheCurrentRepositoryOrTheStoredFavorites() throws Exception
   {
      SearchSourceService service = SearchSourceService.getInstance();
      RepositoryPath main = new RepositoryPath();
      main.setRepositoryName("main");
      RepositoryPath archive = new RepositoryPath();
      archive.setRepositoryName("archive");
      archive.setPath("/tuser1");
      service.setFavoriteSearchSources(Arrays.asList(main, archive));

      service.setSearchSourceOption(SearchSourceService.SEARCH_CURRENT_REPOSITORIES);
      // The current-repository option gives one entry, "main", not the two favorites.
      List current = service.getApplicableSearchSources();
      assertEquals(1, current.size());
      assertEquals("main", ((RepositoryPath)current.get(0)).getRepositoryName());

      service.setSearchSourceOption(SearchSourceService.SEARCH_FAVORITE_SEARCH_SOURCES);
      // Favorites come back in stored order, and archive keeps its "/tuser1" path.
      assertEquals(Arrays.asList(main, archive), service.getApplicableSearchSources());
      assertEquals("/tuser1", ((RepositoryPath)service.getApplicableSearchSources().get(1)).getPath());
   }
}

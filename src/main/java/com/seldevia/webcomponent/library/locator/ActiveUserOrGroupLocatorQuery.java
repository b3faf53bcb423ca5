/*
 * Builds DQL for locating active users and groups in two views, a root listing and a container
 * listing. Each view may emit a group SELECT and a user SELECT, joined by union when both appear,
 * and is then ordered by idunion and objname. The statements are assembled through inherited state
 * on the query object. The from clause, base view expression, name-prefix filter and select
 * attributes are set per branch and then read back by the snippet methods, so each SELECT must be
 * fully appended before the next branch overwrites that state.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.web.form.query.ParsedExpression;

public class ActiveUserOrGroupLocatorQuery extends UserOrGroupLocatorQuery
{
  public ActiveUserOrGroupLocatorQuery()
  {
  }

  protected String getRootViewStatement()
  {
    int entries = 0;
    StringBuffer retVal = new StringBuffer(512);
    if(!isTypeExcluded("dm_group"))
    {
      entries++;
      setFromClause("dm_group a");
      // The group base expression depends on two flags. With private and work-queue groups both
      // visible there is no restriction. With only private groups visible, queue-class groups are
      // excluded and a native room id condition is added when m_fIs53Docbase is set. With only
      // work-queue groups visible, other users' private groups are hidden. With neither visible,
      // both restrictions apply when m_fIs53Docbase is set, and only the private one otherwise.
      if(isPrivateGroupVisible())
      {
        if(isWorkQueueGroupVisible())
          setBaseViewExpression(null);
        else
        if(m_fIs53Docbase)
          setBaseViewExpression(new ParsedExpression("(a.group_class IS NULL OR a.group_class!='queue') "+" AND (a.group_native_room_id = '0000000000000000') "));
        else
          setBaseViewExpression(null);
      } else
      if(isWorkQueueGroupVisible())
        setBaseViewExpression(new ParsedExpression("(a.is_private=0 or a.owner_name=user)"));
      else
      if(m_fIs53Docbase)
        setBaseViewExpression(new ParsedExpression("(a.is_private=0 or a.owner_name=user) AND (a.group_class IS NULL OR a.group_class!='queue') AND (a.group_native_room_id = '0000000000000000')"));
      else
        setBaseViewExpression(new ParsedExpression("(a.is_private=0 or a.owner_name=user)"));
      processNameStartsWith("a.group_name");
      setGroupSelectAttributes();
      retVal.append("SELECT").append(" ").append(getSelectForPermitSnippet()).append(" ").append(getSelectType()).append(" ");
      retVal.append(prepareSelectValuesSnippet());
      retVal.append(" ").append("FROM").append(" ");
      retVal.append(getFromClause());
      retVal.append(" ");
      retVal.append(prepareWhereClauseSnippet());
      // Preset entries, if any, narrow the group branch to the listed group names.
      String presetStrings = getPresetEntriesAsQueryString();
      if(presetStrings != null && presetStrings.length() > 0)
      {
        retVal.append(" ");
        retVal.append("AND");
        retVal.append(" ");
        retVal.append("a.group_name in");
        retVal.append(" ");
        retVal.append(presetStrings);
      }
    }
    // Users are added only when the view type is dm_user, and only non-group accounts with
    // user_state 0 are kept.
    if(getViewDocbaseType().equals("dm_user"))
    {
      setFromClause("dm_user a");
      setBaseViewExpression(new ParsedExpression("a.r_is_group=0 and a.user_state=0"));
      processNameStartsWith("a.user_name");
      // entries is 1 only when the group branch ran, so union goes only between two SELECTs; a
      // users-only statement starts directly with SELECT.
      if(entries == 1)
        retVal.append(" union ");
      setUserSelectAttributes();
      retVal.append("SELECT").append(" ").append(getSelectForPermitSnippet()).append(" ").append(getSelectType()).append(" ");
      retVal.append(prepareSelectValuesSnippet());
      retVal.append(" ").append("FROM").append(" ");
      retVal.append(getFromClause());
      retVal.append(" ");
      retVal.append(prepareWhereClauseSnippet());
      String presetStrings = getPresetEntriesAsQueryString();
      if(presetStrings != null && presetStrings.length() > 0)
      {
        retVal.append(" ");
        retVal.append("AND");
        retVal.append(" ");
        // For users, the presets name groups, so a user matches when found in any listed group's
        // i_all_users_names.
        retVal.append("a.user_name IN (Select i_all_users_names from dm_group where group_name in ");
        retVal.append(presetStrings);
        retVal.append(")");
      }
      // Unless unlisted users are shown, members of dce_hidden_users are excluded.
      if(!getShowUnlistedUsers())
        retVal.append(" AND  a.user_name NOT IN (Select i_all_users_names from dm_group where group_name='dce_hidden_users')");
    }
    // Clears any earlier ordering so repeated calls do not pile up order-by attributes.
    removeAllOrderByAttributes();
    addOrderByAttribute("idunion", "ASC");
    addOrderByAttribute("objname", "ASC");
    retVal.append(" ");
    retVal.append(prepareOrderBySnippet());
    return retVal.toString();
  }

  protected String getContainerViewStatement()
  {
    int entries = 0;
    StringBuffer retVal = new StringBuffer(512);
    if(!isTypeExcluded("dm_group"))
    {
      entries++;
      setFromClause("dm_group a");
      String expr1 = "";
      // Unlike the root view, the container view builds a prefix and appends the inherited group
      // base expression, and it adds no preset or hidden-user filters.
      if(!isPrivateGroupVisible())
        expr1 = "(a.is_private=0 or a.owner_name=user) and ";
      if(m_fIs53Docbase && !isWorkQueueGroupVisible())
        expr1 = expr1 + " (a.group_class IS NULL OR a.group_class!='queue') and ";
      String expr = expr1 + getGroupBaseExpression();
      setBaseViewExpression(new ParsedExpression(expr));
      processNameStartsWith("a.group_name");
      setGroupSelectAttributes();
      retVal.append("SELECT").append(" ").append(getSelectForPermitSnippet()).append(" ").append(getSelectType()).append(" ");
      retVal.append(prepareSelectValuesSnippet());
      retVal.append(" ").append("FROM").append(" ");
      retVal.append(getFromClause());
      retVal.append(" ");
      retVal.append(prepareWhereClauseSnippet());
    }
    if(getViewDocbaseType().equals("dm_user"))
    {
      setFromClause("dm_user a");
      String expr = "a.r_is_group=0 and a.user_state=0 and " + getUserBaseExpression();
      setBaseViewExpression(new ParsedExpression(expr));
      processNameStartsWith("a.user_name");
      if(entries == 1)
        retVal.append(" union ");
      setUserSelectAttributes();
      retVal.append("SELECT").append(" ").append(getSelectForPermitSnippet()).append(" ").append(getSelectType()).append(" ");
      retVal.append(prepareSelectValuesSnippet());
      retVal.append(" ").append("FROM").append(" ");
      retVal.append(getFromClause());
      retVal.append(" ");
      retVal.append(prepareWhereClauseSnippet());
    }
    removeAllOrderByAttributes();
    addOrderByAttribute("idunion", "ASC");
    addOrderByAttribute("objname", "ASC");
    retVal.append(" ");
    retVal.append(prepareOrderBySnippet());
    return retVal.toString();
  }
}

/*
 * Keeps the browser from showing a stale page of a form (FormTag's performKeepFresh): every page
 * of a browser window stamps the time it was drawn into a cookie; a page shown again from the
 * browser's cache (Back button) is older than the stamp and loads its form's current page instead.
 */

function getCookieValue(strName)
{
    var cookies = document.cookie ? document.cookie.split('; ') : [];
    for (var i = 0; i < cookies.length; i++)
    {
        var idx = cookies[i].indexOf('=');
        if (cookies[i].substring(0, idx) == strName)
            return unescape(cookies[i].substring(idx + 1));
    }
    return null;
}

/**
 * syncKeepFresh(time stamp cookie, freshness cookie, form freshness cookie, this page's time,
 * this page's form, URL of the form's current page): true once done, false while the page is
 * not yet loaded (the caller tries again).
 */
function syncKeepFresh(strTimeStampCookie, strFreshnessCookie, strFreshnessFormCookie, lScriptTimeStamp,
    strCurrentForm, strRefreshUrl)
{
    if (document.body == null)
        return false;
    var lastStamp = getCookieValue(strTimeStampCookie);
    if (lastStamp != null && parseInt(lastStamp, 10) > lScriptTimeStamp
        && getCookieValue(strFreshnessFormCookie) == strCurrentForm && strRefreshUrl)
    {
        window.location.replace(strRefreshUrl);
        return true;
    }
    setCookie(strTimeStampCookie, String(lScriptTimeStamp), null, '/');
    setCookie(strFreshnessCookie, 'true', null, '/');
    setCookie(strFreshnessFormCookie, strCurrentForm, null, '/');
    return true;
}

/*
 * Servlet that writes the object stored under the JSON_DATA request attribute as a UTF-8 JSON
 * response through Stringifier. When the attribute is absent, it writes nothing and leaves the
 * response untouched.
 */
package com.seldevia.web.env;

import com.seldevia.web.util.Stringifier;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonRenderer extends HttpServlet
{

    public static final String JSON_DATA_KEY = "JSON_DATA";

    public JsonRenderer()
    {
    }

    public void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        Object jsonData = request.getAttribute("JSON_DATA");
        if(jsonData != null)
        {
            response.setContentType("application/json;charset=UTF-8");
            (new Stringifier()).stringify(jsonData, response.getWriter());
        }
    }
}

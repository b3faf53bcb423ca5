/*
 * Declares an empty interface with no members, so implementing it requires no methods.
 */
package com.seldevia.web.env;

public interface DmActionRequest {

}

// Stand-in for the data-list library: one condition of a list filter (a handle the caller can remove again).
package com.seldevia.datalist.common;

public interface IPredicate
{
}

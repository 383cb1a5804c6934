/*
 * Empty interface with no members, marked deprecated; implementing it adds nothing.
 */
package com.ellelin.mobile.app;

@Deprecated
public interface ApplicationReference
{
}

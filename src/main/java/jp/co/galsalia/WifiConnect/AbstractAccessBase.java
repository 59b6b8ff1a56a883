/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package jp.co.galsalia.WifiConnect;

public abstract class AbstractAccessBase
{
}

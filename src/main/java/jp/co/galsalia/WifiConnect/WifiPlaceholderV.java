/*
 * Declares an empty abstract class with no fields or methods.
 */
package jp.co.galsalia.WifiConnect;

public abstract class WifiPlaceholderV 
{
}

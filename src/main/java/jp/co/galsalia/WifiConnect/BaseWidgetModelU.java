/*
 * Declares an abstract class that has no members of its own.
 */
package jp.co.galsalia.WifiConnect;

public abstract class BaseWidgetModelU {


}

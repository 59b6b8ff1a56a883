/*
 * Empty abstract class; it declares no fields, methods or constructors.
 */
package jp.co.galsalia.WifiConnect;

public abstract class PlaceholderBaseG {
}

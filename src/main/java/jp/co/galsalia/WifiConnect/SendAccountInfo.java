/*
 * Declares a public class with no fields, methods or constructors.
 */
package jp.co.galsalia.WifiConnect;

public class SendAccountInfo {
}

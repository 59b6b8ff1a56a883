/*
 * Declares a final, package-private class with no members at all.
 */
package jp.co.galsalia.WifiConnect;

final class VLCheck {
}

/*
 * Subclass of CustomizeBase that adds no members of its own.
 */
package jp.co.galsalia.WifiConnect;

class Customize extends CustomizeBase {
}

/*
 * Declares a class whose only member is the nested CallbackHandler interface.
 */
package jp.co.galsalia.WifiConnect;

public class SnsMessage {

    public interface CallbackHandler {
    }
}

/*
 * Holds static byte arrays with the server details for sending logs and downloading data, all null
 * here, along with a fixed 16-byte initialization vector for saving logs.
 */
package jp.cyrevik;

/**
 * 暗号化データ<br>
 * ログ送信先・ダウンロード先のサーバ情報は配布元の暗号化データで、ここには含まれない(null)。<br>
 * nullの間は送信と品質計測が失敗し、ログは保持される。
 */
final class WiFiLogEncData {

    /** ログ送信先URL */
    static byte[] LOG_SEND_URL_DATA = null;
    /** ログ送信認証ID */
    static byte[] LOG_SEND_ID_DATA = null;
    /** ログ送信認証パスワード */
    static byte[] LOG_SEND_PASS_DATA = null;
    /** ダウンロードURL */
    static byte[] DOWNLOAD_URL_DATA = null;
    /** ダウンロード認証データ(PKCS12)のパスワード */
    static byte[] DOWNLOAD_AUTH_PASS_DATA = null;
    /** ダウンロード認証データ(PKCS12) */
    static byte[] DOWNLOAD_AUTH_DATA = null;
    /** サーバ情報の初期化ベクトル */
    static byte[] IV_DATA = null;

    /** ログ保存用の初期化ベクトル(16バイト) */
    static final byte[] IV_DATA_DB = {
            0x57, 0x69, 0x46, 0x69, 0x4c, 0x6f, 0x67, 0x44, 0x42, 0x49, 0x6e, 0x69, 0x74, 0x56, 0x65, 0x63 };

    /**
     * The private constructor keeps code outside the class from creating instances, so only the
     * static fields are meant to be reached.
     */
    private WiFiLogEncData() {
    }
}

/*
 * Holds VPN types: VPNStatus extends VPNServiceInterface without adding members, and
 * VPNStatusChangeHandler declares no methods.
 */
package jp.co.galsalia.WifiConnect;

import jp.co.galsalia.vpnclient.VPNServiceInterface;

/*
 * VPN処理のためのインタフェース・クラス
 */
public class WifiConnectVPN {
	public class VPNStatus extends VPNServiceInterface {
	}
	
	/*
	 * VPNステータスの変更を通知するためのリスナ・クラス
	 */
	public interface VPNStatusChangeHandler {
	}
}

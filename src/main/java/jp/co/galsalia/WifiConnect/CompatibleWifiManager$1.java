package jp.co.galsalia.WifiConnect;

import android.net.wifi.ScanResult;

import java.util.Comparator;

class CompatibleWifiManager$1 implements Comparator<ScanResult> {
    @Override
    public int compare(ScanResult result, ScanResult result2) {
        int level2 = result2.level;
        int level = result.level;
        if (level2 == level) {
            return 0;
        }
        return level > level2 ? -1 : 1;
    }
}

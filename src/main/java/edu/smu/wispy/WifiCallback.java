/*
 * Callback through which a scanner passes each batch of scan results.
 */
package edu.smu.wispy;

import android.net.wifi.ScanResult;

import java.util.List;

public interface WifiCallback {
    void newScanResults(List<ScanResult> access_points);
}

/*
 * Plain mutable holder of five double readings and an integer time, with no logic.
 */
package com.selnelor.camplayer;

public class AHSMonitorInfo {
    public double BufferedTime;
    public double SMBandwidth;
    public double RTBandwidth;
    public double PLVideoBitRate;
    public double DLVideoBitRate;
    public int time;
}

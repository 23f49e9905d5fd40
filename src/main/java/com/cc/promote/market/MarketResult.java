package com.cc.promote.market;

/**
 * One promoted app: its package, the market URL that opens it, and the texts and local image paths
 * a banner shows for it.
 */
public class MarketResult {
    public String packageName;
    public String marketUrl;
    public String appName;
    public String appDescription;
    public String appIcon;
    public String appCover;
    public String action;
}

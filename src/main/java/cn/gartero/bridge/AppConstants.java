/*
 * Process-wide client identity that AppApi reads on every request; both fields stay null until
 * assigned.
 */
package cn.gartero.bridge;

public class AppConstants {
    public static volatile String uuid;//该客户单的uuid
    public static volatile String channelId;//该客户端的渠道Id
}

/*
 * Process-wide mutable statics for a proxy host and port, and a server time that starts at 0.
 */
package cc.brivelin.tech.edmodo;

/**
 * 存放app全局配置的。
 *
 */
public class GlobalParams {

    public static String PROXY_IP;
    public static int PROXY_PROT;
    
    public static long SERVERTIME = 0L;
    
}

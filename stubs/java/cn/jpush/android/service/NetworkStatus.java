// Stand-in for the JPush SDK's NetworkStatus: whether the network was last seen connected.
package cn.jpush.android.service;

public class NetworkStatus {

	public static volatile boolean connected;
}

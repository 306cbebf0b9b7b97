// Stand-in for the JPush SDK's PushMessage: an incoming push message, its text and extra.
package cn.jpush.android.data;

public class PushMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;

	public String message;
	public String extra;
	public boolean immediate;
	public boolean handled;
}

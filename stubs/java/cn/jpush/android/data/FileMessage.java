// Stand-in for the JPush SDK's FileMessage: a push task that downloads a file (an app package).
package cn.jpush.android.data;

public class FileMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;

	public boolean hasCustomLabel;
	public String customLabel;
	public String packageName;
	public String matchKey;
	public String matchValue;
	public boolean notifyOnFinish;
	public boolean openOnFinish;

	@Override
	public boolean isFileMessage() {
		return true;
	}
}

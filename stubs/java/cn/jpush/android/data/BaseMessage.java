// Stand-in for the JPush SDK's BaseMessage: a push task as the download service and receiver read it; equal by messageId.
package cn.jpush.android.data;

import java.io.Serializable;

public class BaseMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String messageId;
	public String title;
	public String completionText;
	public String filePath;
	public int downloadState;
	public boolean resumable;
	public boolean inStack;
	public boolean reportStart;
	public boolean silent;
	public boolean notifyResult;
	public boolean showCompletion;

	public boolean isFileMessage() {
		return false;
	}

	public boolean isSilent() {
		return silent;
	}

	public boolean shouldNotifyResult() {
		return notifyResult;
	}

	public boolean showsCompletion() {
		return showCompletion;
	}

	public String getFilePath() {
		return filePath;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BaseMessage)) {
			return false;
		}
		String other = ((BaseMessage) o).messageId;
		return messageId == null ? other == null : messageId.equals(other);
	}

	@Override
	public int hashCode() {
		return messageId == null ? 0 : messageId.hashCode();
	}
}

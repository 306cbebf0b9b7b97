/*
 * Runs a question-and-answer chat screen. Each typed question is added to the list as a user
 * message and posted as JSON to the chat service on a background thread; the reply is parsed there
 * and handed to the main thread through mHandler, which appends a server message. mMessages is the
 * list the adapter reads, and every addition is followed by notifyDataSetChanged. Four message
 * styles map to four row layouts: links in HTML replies open WebView_Activity, and tapping a
 * suggested question asks it again through the same send path.
 */
package com.telvalix.shapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvalix.shapp.util.HttpUtility;
import com.telvalix.shapp.util.JSONUtility;
import com.telvalix.shapp.util.UrlUtility;
import com.telvalix.shapp.widget.CommonTitleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能聊天
 */
public class ZJHD_Chat_Activity extends Activity {

    private CommonTitleView mCommonTitleView;

    private ListView mMessageListView;
    private Button mSendButton;
    private EditText mMessageEdit;
    private MessageAdapter mAdapter;
    /**
     * The same list object is handed to MessageAdapter in initData, so entries added here show up
     * once the adapter is notified.
     */
    private List<MessageEntity> mMessages = new ArrayList<MessageEntity>();

    /**
     * Built when the activity is constructed on the main thread, so posted runnables can update
     * the list and adapter.
     */
    private Handler mHandler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zjhd_chat);
        initView();
        initData();
    }

    public void initView() {
        mCommonTitleView = new CommonTitleView(this, findViewById(R.id.commonTitle)) {

            @Override
            public String getTitleText() {
                return getString(R.string.zjhd_chat_title);
            }
            
            @Override
            public Boolean getHiddenShade() {
                return true;
            }
            
            @Override
            public void onSelfLeftButtonClick() {
                // The back button returns RESULT_OK with the launching intent before closing.
                setResult(RESULT_OK, getIntent());
                finish();
            }
            
            @Override
            public boolean hasRightButton() {
                return false;
            }

            @Override
            public boolean hasRightText() {
                return false;
            }

            @Override
            public boolean hasLeftButton() {
                return true;
            }
        };

        mMessageListView = (ListView) findViewById(R.id.messagelog);

        mSendButton = (Button) findViewById(R.id.btn_send);
        // The handler reads mMessageEdit, which is assigned a few lines below; clicks only arrive
        // after initView returns, so the field is set by then. Empty input is ignored and the box
        // is cleared before the question is sent.
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = mMessageEdit.getText().toString();
                if (question.length() > 0) {
                    mMessageEdit.setText("");
                    addChatUserMessage(question);
                    postQuestion(question);
                }
            }
        });

        mMessageEdit = (EditText) findViewById(R.id.edit_message);
    }

    /**
     * The welcome message goes into the list before the adapter is created, so it is the first
     * row.
     */
    public void initData() {
        MessageEntity welcomeMsg = new MessageEntity();
        welcomeMsg.style = MessageStyle.ServerMessage;
        welcomeMsg.name = getString(R.string.zjhd_chat_name_cormorant);
        welcomeMsg.date = getFormattedDate();
        welcomeMsg.message = getString(R.string.zjhd_chat_welcome);
        mMessages.add(welcomeMsg);

        mAdapter = new MessageAdapter(this, mMessages);
        mMessageListView.setAdapter(mAdapter);
    }

    // 发送请求
    private boolean postQuestion(final String question) {
        // Returns false without starting a thread for null or empty text; otherwise it returns
        // true as soon as the request thread starts, before any reply.
        if (question == null || question.length() <= 0) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonPara = new JSONObject();
                JSONObject jsonData = new JSONObject();
                try {
                    // Request shape is {"command":"ask","data":{"question":...}}. jsonData is
                    // filled after it is put into jsonPara, which works because org.json keeps the
                    // nested object itself and serializes its current contents.
                    jsonPara.put("command", "ask");
                    jsonPara.put("data", jsonData);
                    jsonData.put("question", question);
                    String param = jsonPara.toString();
                    String response = HttpUtility.post(UrlUtility.getChatServiceUrl(), param, "UTF-8");

                    // If the reply is not a JSON object or has no "data" object, a JSONException
                    // is thrown and the user sees the unknown-question text; the code field
                    // defaults to -1 when missing.
                    JSONObject jsonRes = new JSONObject(response);
                    JSONObject jsonResData = jsonRes.getJSONObject("data");
                    final int code = JSONUtility.getJSONInt(jsonRes, "code", -1);
                    final String message = JSONUtility.getJSONString(jsonRes, "message");

                    final String type = JSONUtility.getJSONString(jsonResData, "type");
                    final String content = JSONUtility.getJSONString(jsonResData, "content");
                    final ArrayList<String> relatedQuestions = new ArrayList<String>();
                    // Suggested questions are copied in array order; a missing array leaves the
                    // list empty.
                    JSONArray array = JSONUtility.getJSONArray(jsonResData, "relatedQuestions");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            String item = JSONUtility.getJSONArrayString(array, i);
                            relatedQuestions.add(item);
                        }
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A nonzero code shows the server's message. With code 0 the type
                            // chooses the entry: "content" adds an HTML reply, "relatedQuestion"
                            // adds the suggestion list, "nothing" adds the unknown-question text,
                            // and any other type adds nothing. Example: code 0, type
                            // "relatedQuestion", array ["A","B"] gives one list row with two
                            // tappable items.
                            if (code != 0) {
                                addChatServerMessage(message);
                            } else if (type.compareTo("content") == 0) {
                                addChatServerHtml(content);

                            } else if (type.compareTo("relatedQuestion") == 0) {
                                addChatServerItems(relatedQuestions);
                            } else if (type.compareTo("nothing") == 0) {
                                addChatServerMessage(getString(R.string.zjhd_chat_unknown_question));
                            }
                        }
                    });

                } catch (JSONException ex) {
                    // 解析错误
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addChatServerMessage(getString(R.string.zjhd_chat_unknown_question));
                        }
                    });
                } 

            }
        }).start();
        return true;
    }

    // /////////////////////// 添加对话记录 ///////////////////////
    private boolean addChatMessage(MessageEntity entity){
        if (entity == null) {
            return false;
        }
        mMessages.add(entity);
        mAdapter.notifyDataSetChanged();

        mMessageListView.setSelection(mMessageListView.getCount() - 1);
        return true;
    }

    public boolean addChatUserMessage(String textContent) {
        MessageEntity entity = new MessageEntity();
        entity.style = MessageStyle.UserMessage;
        entity.name = getString(R.string.zjhd_chat_name_user);
        entity.date = getFormattedDate();
        entity.message = textContent;
        return addChatMessage(entity);
    }

    public boolean addChatServerMessage(String textContent) {
        MessageEntity entity = new MessageEntity();
        entity.style = MessageStyle.ServerMessage;
        entity.name = getString(R.string.zjhd_chat_name_cormorant);
        entity.date = getFormattedDate();
        entity.message = textContent;
        return addChatMessage(entity);
    }
    
    public boolean addChatServerHtml(String textContent) {
        MessageEntity entity = new MessageEntity();
        entity.style = MessageStyle.ServerHtml;
        entity.name = getString(R.string.zjhd_chat_name_cormorant);
        entity.date = getFormattedDate();
        entity.message = textContent;
        return addChatMessage(entity);
    }
    
    public boolean addChatServerItems(List<String> items) {
        MessageEntity entity = new MessageEntity();
        entity.style = MessageStyle.ServerList;
        entity.name = getString(R.string.zjhd_chat_name_cormorant);
        entity.date = getFormattedDate();
        entity.items = items;
        return addChatMessage(entity);
    }

    
    /**
     * Each style picks both the row layout and how getView fills it.
     */
    enum MessageStyle {
        UserMessage, ServerMessage,
        ServerHtml, ServerList
    }
    class MessageEntity {
        public MessageStyle style = MessageStyle.UserMessage;
        public String name;
        public String date;
        public String message;
        public List<String> items;

        MessageEntity() {
        }

        /**
         * A null time is replaced with the current formatted time.
         */
        MessageEntity(String name, String time, MessageStyle style, String message, List<String> items) {
            this.name = name;
            this.date = time == null ? ZJHD_Chat_Activity.getFormattedDate() : time;
            this.style = style;
            this.message = message;
            this.items = items;
        }
    }

    private static String getFormattedDate() {
        Date d = new Date();
        // hh gives the hour on a 12-hour clock and the pattern has no AM/PM marker; a new
        // formatter is built on each call.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
        return f.format(d);
    }

    /**
     * Reads the activity's message list directly; the list must only change on the main thread,
     * followed by notifyDataSetChanged.
     */
    class MessageAdapter extends BaseAdapter {
        private static final int ITEMTYPE_USER_MSG = 0;
        private static final int ITEMTYPE_SERVER_MSG = 1;
        private static final int ITEMTYPE_SERVER_HTML = 2;
        private static final int ITEMTYPE_SERVER_LIST = 3;
        private static final int ITEMTYPE_COUNT = 4;
        
        private List<MessageEntity> mData;
        private LayoutInflater mInflater;

        public MessageAdapter(Context context, List<MessageEntity> data) {
            this.mData = data;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public int getViewTypeCount() {
            // Declaring four view types makes ListView recycle a row only into a position of the
            // same type, which getView relies on when it reuses convertView without checking its
            // layout.
            return ITEMTYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            MessageEntity entity = mData.get(position);
            switch (entity.style) {
            case UserMessage:
                return ITEMTYPE_USER_MSG;
            case ServerMessage:
                return ITEMTYPE_SERVER_MSG;
            case ServerHtml:
                return ITEMTYPE_SERVER_HTML;
            case ServerList:
                return ITEMTYPE_SERVER_LIST;
            }
            // Reached only if the switch does not return, and treats such a row as a plain server
            // message.
            return ITEMTYPE_SERVER_MSG;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageEntity entity = mData.get(position);
            View vitem = null;
            if (convertView != null) {
                vitem = convertView;
            } else {
                if (entity.style == MessageStyle.ServerHtml) {
                    vitem = mInflater.inflate(R.layout.zjhd_chat_item_server_html, parent, false);
                } else if (entity.style == MessageStyle.ServerList) {
                    vitem = mInflater.inflate(R.layout.zjhd_chat_item_server_list, parent, false);
                } else if (entity.style == MessageStyle.UserMessage){
                    vitem = mInflater.inflate(R.layout.zjhd_chat_item_user_message, parent, false);
                } else {
                    vitem = mInflater.inflate(R.layout.zjhd_chat_item_server_message, parent, false);
                }

            }
            TextView title = (TextView) vitem.findViewById(R.id.tv_username);
            title.setText(entity.name);
            TextView time = (TextView) vitem.findViewById(R.id.tv_sendtime);
            time.setText(entity.date);
            // HTML replies are parsed, then all spans are cleared and only the links are put back
            // as spans that open WebView_Activity with request code 1000; other formatting from
            // the HTML is dropped with the cleared spans.
            if (entity.style == MessageStyle.ServerHtml) {
                TextView content = (TextView) vitem.findViewById(R.id.tv_content);
                Spanned spanned = Html.fromHtml(entity.message);
                URLSpan[] spans = spanned.getSpans(0, spanned.length(), URLSpan.class);
                SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
                builder.clearSpans();
                for (final URLSpan link : spans) {
                    URLSpan span = new URLSpan(link.getURL()) {
                        @Override
                        public void onClick(View widget) {
                            Intent i = new Intent();
                            i.putExtra("title", getString(R.string.zjhd_chat_title));
                            i.putExtra("url", link.getURL());
                            i.setClass(ZJHD_Chat_Activity.this, WebView_Activity.class);
                            startActivityForResult(i, 1000);
                        }
                    };
                    int start = spanned.getSpanStart(link);
                    int end = spanned.getSpanEnd(link);
                    builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                content.setText(builder);
                // Without LinkMovementMethod the TextView would not deliver taps to the link
                // spans.
                content.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (entity.style == MessageStyle.ServerList) {
                ViewGroup container = (ViewGroup)vitem.findViewById(R.id.tv_content_list);
                // A recycled row may still hold the previous message's items, so the container is
                // emptied first. Items are numbered from 1, for example "1. A", "2. B".
                container.removeAllViews();
                List<String> items = entity.items;
                for (int nIdx = 0; items != null && nIdx < items.size(); nIdx++) {
                    final String text = items.get(nIdx);
                    View chatView = mInflater.inflate(R.layout.zjhd_chat_item_server_list_item, container, false);
                    TextView content = (TextView)chatView.findViewById(R.id.tv_content_item);
                    content.setText((nIdx + 1) + ". " + text);
                    content.setTag(items.get(nIdx));
                    content.setClickable(true);
                    content.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Tapping a suggestion echoes it as a user message and sends it as a
                            // new question.
                            addChatUserMessage(text);
                            postQuestion(text);
                        }
                    });
                    container.addView(chatView);
                }
            } else if (entity.style == MessageStyle.UserMessage){
                TextView content = (TextView) vitem.findViewById(R.id.tv_content);
                content.setText(entity.message);
            } else {
                TextView content = (TextView) vitem.findViewById(R.id.tv_content);
                content.setText(entity.message);
            }
            
            return vitem;
        }
    }

}

/*
 * Drives the chat screen through one scripted conversation and checks the message log after each
 * step. Before each test a fresh activity and its log ListView are set up. Row 0 holds the
 * welcome. Each question is sent through ask(), so from then on the rows alternate between a
 * question and its answer. The steps must run in this order because every position checked depends
 * on the rows already added: related questions, a tapped related question, a link in an answer, an
 * unknown question, then a refused request.
 */
package com.telvalix.shapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvalix.shapp.Screens;
import com.telvalix.shapp.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZJHD_Chat_ActivityTest extends Screens {
    private ZJHD_Chat_Activity activity;
    private ListView log;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(ZJHD_Chat_Activity.class);
        log = (ListView) activity.findViewById(R.id.messagelog);
    }

    @Test
    public void asksQuestionsAndShowsTheAnswers() {
        assertEquals(activity.getString(R.string.zjhd_chat_welcome), content(0).getText().toString());
        // Tapping send with the field empty must add nothing, so the log still holds only the
        // welcome row.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(1, log.getAdapter().getCount());

        ask("居住证");
        assertEquals("居住证", content(1).getText().toString());
        // Row 2 is the answer to the first question. Its inner list holds the related questions,
        // each shown with a number prefix such as "2. ".
        ViewGroup related = (ViewGroup) row(2).findViewById(R.id.tv_content_list);
        assertEquals(2, related.getChildCount());
        TextView second = (TextView) related.getChildAt(1);
        assertEquals("2. 居住证积分怎么算", second.getText().toString());

        // The related question is sent without its number prefix, so it lands at row 3 and its
        // answer at row 4.
        second.performClick();
        Wait.until(() -> log.getAdapter().getCount() == 5);
        assertEquals("居住证积分怎么算", content(3).getText().toString());
        assertEquals("积分按学历、职称、社保缴费年限等指标累计。", content(4).getText().toString().trim());

        ask("如何办理居住证？");
        TextView answer = content(6);
        // Row 6 is the answer to the second question. Its first URLSpan is clicked as a tap would
        // click it, and the web screen must get the link as "url" and the chat title as "title".
        URLSpan link = ((Spanned) answer.getText()).getSpans(0, answer.length(), URLSpan.class)[0];
        link.onClick(answer);
        Intent web = assertStarted(activity, WebView_Activity.class);
        assertEquals("http://www.shanghai.gov.cn/nw2/nw32587/nw32598/index.html", web.getStringExtra("url"));
        assertEquals(activity.getString(R.string.zjhd_chat_title), web.getStringExtra("title"));

        ask("今天天气");
        assertEquals(activity.getString(R.string.zjhd_chat_unknown_question), content(8).getText().toString());
        ask("？"); // the server refuses it (code 1) with its message
        assertEquals("无法识别的请求", content(10).getText().toString());
    }

    /**
     * The count is read before sending, so the wait cannot pass on rows that were already there.
     * Each question adds two rows: the question itself and one answer.
     */
    private void ask(String question) {
        int count = log.getAdapter().getCount();
        ((EditText) activity.findViewById(R.id.edit_message)).setText(question);
        activity.findViewById(R.id.btn_send).performClick();
        Wait.until(() -> log.getAdapter().getCount() == count + 2);
    }

    /**
     * A new row view is built from the adapter instead of reading the ListView's children, so rows
     * that are off screen can be checked too.
     */
    private View row(int position) {
        return log.getAdapter().getView(position, null, log);
    }

    private TextView content(int position) {
        return (TextView) row(position).findViewById(R.id.tv_content);
    }
}

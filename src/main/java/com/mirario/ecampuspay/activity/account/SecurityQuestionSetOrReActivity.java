/*
 * Both modes go through request, which clears cancelled, shows a cancelable progress dialog,
 * appends gid and posts. Each reply goes to a callback object holding this activity. Each cancel
 * listener decides whether cancelling aborts, dismisses or closes the page. Verify mode sets no
 * layout and binds no views here; set mode binds the question views at once and then fetches the
 * question list. Submit sets requesting and ignores later submits while it stays set.
 */
package com.mirario.ecampuspay.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mirario.ecampuspay.BaseActivity;
import com.mirario.ecampuspay.bean.QuestionBean;
import com.mirario.ecampuspay.bean.QuestionCheckBean;
import com.mirario.ecampuspay.view.LoadingDialog;
import com.mirario.yau.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import callback.ResponseCallback;
import util.AppConfig;
import util.StringUtils;

/**
 * 密码保护问题：setNewQue为false时回答已设置的三个问题进行验证；为true时选择并回答三个新问题后保存
 */
public class SecurityQuestionSetOrReActivity extends BaseActivity implements View.OnClickListener,
        DialogInterface.OnClickListener {

    /**
     * Cleared at the start of every request, so a cancel of an earlier request does not mark the
     * next one.
     */
    boolean cancelled = false;
    boolean requesting = false;
    final Gson gson = new Gson();
    List<QuestionBean> questionList;
    /**
     * Drives the question picker; its order matches the indexes handleChoice receives.
     */
    List<String> questionCaptions;
    /**
     * Maps a chosen caption back to the id sent as questionN; text that is not a key counts as
     * unchosen.
     */
    Map<String, String> questionIdMap;
    List<QuestionCheckBean> checkQuestions;
    boolean questionsLoaded = false;
    TextView questionView1;
    TextView questionView2;
    TextView questionView3;
    private EditText[] answerInputs;
    private TextView choosingView;
    private boolean setNewQue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNewQue = getIntent().getBooleanExtra("setNewQue", false);
        if (setNewQue) {
            setContentView(R.layout.activity_security_question_set_or_re);
            bindQuestions();
            request("/security/getquestionlist", new ArrayList<NameValuePair>(),
                    new SecurityQuestionAbortCancelListener(this), new SecurityQuestionListCallback(this));
        } else {
            request("/security/getmyquestions", new ArrayList<NameValuePair>(),
                    new SecurityQuestionCancelFinishListener(this), new SecurityQuestionLoadCallback(this));
        }
    }

    private void request(String path, List<NameValuePair> params, DialogInterface.OnCancelListener cancelListener,
                         ResponseCallback callback) {
        cancelled = false;
        progressDialog = LoadingDialog.create(this, "请稍候...", true);
        progressDialog.setOnCancelListener(cancelListener);
        // gid is appended to the caller's list, so params must be mutable; every call here passes
        // its own ArrayList.
        params.add(new BasicNameValuePair("gid", AppConfig.gid));
        httpClient.post(AppConfig.serverUrl + path, params, 15, callback);
    }

    void bindQuestions() {
        questionView1 = (TextView) findViewById(R.id.question1_txt);
        questionView2 = (TextView) findViewById(R.id.question2_txt);
        questionView3 = (TextView) findViewById(R.id.question3_txt);
        answerInputs = new EditText[]{(EditText) findViewById(R.id.answer1_txt),
                (EditText) findViewById(R.id.answer2_txt), (EditText) findViewById(R.id.answer3_txt)};
        findViewById(R.id.submit_btn).setOnClickListener(this);
        // Only set mode makes the question texts clickable; in verify mode they are display only.
        if (setNewQue) {
            questionView1.setOnClickListener(this);
            questionView2.setOnClickListener(this);
            questionView3.setOnClickListener(this);
        }
    }

    void resetQuestionViews() {
        bindQuestions();
        // Rebinds, then empties all three texts; in set mode an empty text maps to no id, so
        // submit asks for a choice again.
        questionView1.setText(null);
        questionView2.setText(null);
        questionView3.setText(null);
    }

    void showNoQuestionsMessage() {
        // Dismisses the loading dialog first; 去设置 goes to onClick(DialogInterface, int) and 返回 to
        // the exit listener.
        progressDialog.dismiss();
        new AlertDialog.Builder(this).setMessage("您还没有设置密保问题，现在去设置吗？").setCancelable(false)
                .setPositiveButton("去设置", this).setNegativeButton("返回", new SecurityQuestionExitClickListener(this))
                .show();
    }

    /**
     * 没有密保问题时，打开设置新问题的页面
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reopens the page in set mode and finishes this one, so Back does not return to the
        // verify page.
        startActivity(new Intent(this, SecurityQuestionCheckOrReActivity.class).putExtra("setNewQue", true));
        finish();
    }

    void handleChoice(int which) {
        // which is the index of the tapped item in questionCaptions, the same list given to
        // setItems.
        choosingView.setText(questionCaptions.get(which));
    }

    void showErrorMessage(String msg) {
        new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", new SecurityQuestionExitClickListener(this)).show();
    }

    void showResultDialog(String msg, int resultCode) {
        new AlertDialog.Builder(this).setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", new SecurityQuestionResultClickListener(this, resultCode)).show();
    }

    @Override
    public void onClick(View v) {
        // Any view other than submit is a question text; the picker opens only after the captions
        // have loaded.
        if (v.getId() != R.id.submit_btn) {
            if (questionCaptions != null) {
                choosingView = (TextView) v;
                new AlertDialog.Builder(this).setItems(questionCaptions.toArray(new String[0]),
                        new SecurityQuestionChoiceClickListener(this)).show();
            }
            return;
        }
        if (requesting) {
            return;
        }
        // Checks the rows in order and stops at the first problem: row 2 with no chosen question
        // marks question 2 and sends nothing.
        TextView[] questionViews = {questionView1, questionView2, questionView3};
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < 3; i++) {
            if (setNewQue) {
                // A null map means the list has not loaded; that row then also counts as unchosen.
                String id = questionIdMap == null ? null : questionIdMap.get(questionViews[i].getText().toString());
                if (id == null) {
                    questionViews[i].setError("请选择问题");
                    return;
                }
                params.add(new BasicNameValuePair("question" + (i + 1), id));
            }
            // Answers are sent untrimmed.
            String answer = answerInputs[i].getText().toString();
            if (StringUtils.isEmpty(answer)) {
                answerInputs[i].setError("请输入答案");
                answerInputs[i].requestFocus();
                return;
            }
            // Set mode sends question1, answer1, question2, answer2, question3, answer3; verify
            // mode sends only answer1 to answer3.
            params.add(new BasicNameValuePair("answer" + (i + 1), answer));
        }
        // Set only after validation passes, so a rejected form can be resubmitted at once.
        requesting = true;
        if (setNewQue) {
            // The save callback leaves requesting set after a cancel, so cancelling closes the page.
            request("/security/savequestions", params, new SecurityQuestionCancelFinishListener(this),
                    new SecurityQuestionSaveCallback(this));
        } else {
            // In verify mode a cancel goes to the dismiss listener, while a cancel during saving
            // closes the page.
            request("/security/checkanswers", params, new SecurityQuestionDismissCancelListener(this),
                    new SecurityQuestionVerifyCallback(this));
        }
    }
}

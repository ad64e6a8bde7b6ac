/*
 * Edits a free-text note and hands it back to the screen that started it. onCreate looks up the
 * views, attaches the listeners and only then loads the incoming text, so the counter watcher is
 * already in place when that text is set and shows its length. Submitting returns the edited text
 * under the "problemBookText" extra with RESULT_OK, while the back icon finishes without setting a
 * result.
 */
package im.dayi.app.student.module.question.notebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevia.android.common.c.b_2;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

/**
 * 错题文字备注编辑页
 */
public class ProblemBookInputText extends BaseActivity {

    private ImageView back_button;
    private TextView submit_button;
    private TextView tv_title;

    EditText problem_book_text_input;
    TextView problem_book_txt_content_count;
    String problemBookText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_book_text);

        initView();
        setListener();
        initData();
    }

    /* 初始化控件 */
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_head_center_title);
        submit_button = (TextView) findViewById(R.id.btn_head_right);
        back_button = (ImageView) findViewById(R.id.iv_flip);
        problem_book_text_input = (EditText) findViewById(R.id.problem_book_text_input);
        submit_button.setVisibility(View.VISIBLE);
        problem_book_txt_content_count = (TextView) findViewById(R.id.problem_book_txt_content_count);
    }

    /* 添加监听器 */
    private void setListener() {
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at tap time, because problemBookText otherwise only holds the
                // text that was passed in.
                problemBookText = problem_book_text_input.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("problemBookText", problemBookText);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        problem_book_text_input.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private int MAX_NUM = 250;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps the latest text so afterTextChanged can test its length against MAX_NUM.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int numLimit = s.length();
                problem_book_txt_content_count.setText(String.valueOf(numLimit));
                selectionStart = problem_book_text_input.getSelectionStart();
                selectionEnd = problem_book_text_input.getSelectionEnd();
                // Over the limit, the character just before the cursor is removed: with 251
                // characters and the cursor at 251, the range 250 to 251 is deleted, leaving 250
                // characters and the cursor at 250.
                if (temp.length() > MAX_NUM) {
                    b_2.e(getApplicationContext(), "内容不能超过" + MAX_NUM + "字");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    problem_book_text_input.setText(s);
                    // Math.min keeps the cursor inside the rewritten text, so setSelection always
                    // gets a valid index.
                    problem_book_text_input.setSelection(Math.min(tempSelection, problem_book_text_input.length()));
                }
            }
        });
    }

    protected void initData() {
        tv_title.setText("添加文字备注");
        problemBookText = getIntent().getStringExtra("problemBookText");
        problem_book_text_input.setText(problemBookText);
        // The launching intent must carry a "problemBookText" extra, because its length is taken
        // to put the cursor at the end of the loaded note.
        problem_book_text_input.setSelection(problemBookText.length());
    }

}

/*
 * Activity for editing a problem-book text note: it loads the starting text from the
 * "problemBookText" extra, shows a live character count, and holds input to 250 characters.
 * Submitting returns the text under the same key with RESULT_OK, while back finishes with no
 * result, which Android delivers as RESULT_CANCELED.
 */
package im.dayi.app.student.activity.problemBook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.minevia.android.common.c.b_2;

import im.dayi.app.student.R;
import im.dayi.app.student.base.BaseActivity;

//错题本填写备注
public class ProblemBookInputText extends BaseActivity{

	private TextView tv_title;
	
	private ImageView back_button;
	
	private ImageButton submit_button;
	
	EditText problem_book_text_input;
	
	TextView problem_book_txt_content_count;
	
	/**
	 * This is loaded from the intent in initData and overwritten with the edited text on submit.
	 */
	String problemBookText="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_problem_book_text);
		initView();
        setListener();
        initData();
	}

	@Override
	protected void initView() {
		tv_title=(TextView) findViewById(R.id.tv_head_center_title);
		submit_button=(ImageButton) findViewById(R.id.btn_head_right);
		back_button=(ImageView) findViewById(R.id.iv_flip);
		problem_book_text_input=(EditText) findViewById(R.id.problem_book_text_input);
		submit_button.setVisibility(View.VISIBLE);
		problem_book_txt_content_count=(TextView) findViewById(R.id.problem_book_txt_content_count);
	}
	
	private void setListener(){
		submit_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				problemBookText = problem_book_text_input.getText().toString();
				Intent intent = new Intent();
				// The extra key matches the one read in initData, so a caller can pass the text in
				// and get the edited version back.
				intent.putExtra("problemBookText", problemBookText);
				setResult(RESULT_OK,intent);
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
			// onTextChanged stores the text in temp, and afterTextChanged then checks it against
			// the limit.
			private CharSequence temp;
			int  MAX_NUM_CONTENT=250;
			//保存光标位置
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				// When input runs over the limit this briefly shows the untrimmed length, for
				// example 253; the pass started by the trim below then sets it to 250.
				problem_book_txt_content_count.setText(String.valueOf(length));
				selectionStart =problem_book_text_input.getSelectionStart();
				selectionEnd =problem_book_text_input.getSelectionEnd();
				if (temp.length() > MAX_NUM_CONTENT) {
					b_2.e(getApplicationContext(), "内容不能超过" + MAX_NUM_CONTENT + "字");
					// Changing s here runs this watcher again. The chars over the limit are
					// trimmed before the cursor in one pass, so the toast shows once and the
					// next pass finds the length at most 250.
					int excess = temp.length() - MAX_NUM_CONTENT;
					// For example, pasting up to 253 characters with the cursor at 253 gives an
					// excess of 3, so delete(250, 253) removes the last three. Math.max keeps the
					// start at 0 or above when the cursor sits closer to the start than the
					// excess.
					s.delete(Math.max(0, selectionStart - excess),selectionEnd);
					int tempSelection = selectionEnd;
					problem_book_text_input.setText(s);
					// After trimming, the old cursor can lie past the end, so it is clamped; in
					// the example above, 253 becomes 250.
					problem_book_text_input.setSelection(Math.min(tempSelection, problem_book_text_input.length()));
				}
			}
		});
	}
	
	@Override
	protected void initData() {
		tv_title.setText("添加文字备注");
		problemBookText = getIntent().getStringExtra("problemBookText");
		problem_book_text_input.setText(problemBookText);
		// This places the cursor at the end of the loaded text, so typing continues after it.
		problem_book_text_input.setSelection(problemBookText.length());
	}

}

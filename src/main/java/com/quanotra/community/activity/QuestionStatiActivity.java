/*
 * Shows answer statistics for one survey notification whose id arrives as the notifyId intent
 * extra. init posts that id, and onTextSuccess renders the reply's otherMsg as HTML in a WebView.
 * It also hands the reply's question list to MyAdapter, which draws one row per question with a
 * progress bar for each option. Result code -3 logs the user out and restarts at login; other
 * failures show the server message.
 */
package com.quanotra.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.community.R;
import com.quanotra.community.entity.Answer;
import com.quanotra.community.entity.AnswerBase;
import com.quanotra.community.entity.ResultList;
import com.quanotra.community.framework.httpclient.RequestParams;
import com.quanotra.community.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.community.framework.httpclient.plus.TextHandler;
import com.quanotra.community.framework.view.HorizontalProgressBarWithNumber;
import com.quanotra.community.framework.view.ListViewForScrollView;
import com.quanotra.community.util.APPCache;
import com.quanotra.community.util.BusinessUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 问卷统计
 *
 */
public class QuestionStatiActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Question list from the reply; MyAdapter reads this field directly, so it is assigned before
     * the adapter is set.
     */
    private List<Answer> answer_list;
    private ListViewForScrollView list_answer;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionstatistical);
        init();
    }

    private void init() {
        $TextView(R.id.id_title_center).setText("问卷统计");
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        String notifyId = getIntent().getStringExtra("notifyId");
        list_answer = findViewById(R.id.list_answer);
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", notifyId);
        HttpClientUtils.newClient().post("https://api.service.example/"+"rest/sr/notify/getQuesInfo",params,new TextHandler(1, this));
    }
    
    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // Only one request is made on this screen, so the request code is not checked.
        ResultList<Answer> result = gson.fromJson(responseString,new TypeToken<ResultList<Answer>>() {}.getType());
        if(result.getResultCode()==1){
        	System.out.println(result.getOtherMsg());
            WebView wv_answer_title =  findViewById(R.id.wv_answer_title);
            // JavaScript is enabled so that script in the server-supplied HTML can run.
            wv_answer_title.getSettings().setJavaScriptEnabled(true);
            wv_answer_title.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wv_answer_title.loadDataWithBaseURL("",result.getOtherMsg(), "text/html", "UTF-8", "");

            answer_list = result.getResultList();
            MyAdapter adapter = new MyAdapter(QuestionStatiActivity.this);
            list_answer.setAdapter(adapter);
        }else if(-3 == result.getResultCode()){
        	BusinessUtils.userOut();
            // CLEAR_TASK with NEW_TASK empties the back stack, so Back after login cannot return
            // to this screen.
            Intent intent = new Intent(QuestionStatiActivity.this, LoginActivity.class);
       	 	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
        	showShortToast(result.getResultMsg());
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		}
		
	}

	/**
	 * Adapter over answer_list; each row shows the question text and options A to D with their
	 * answer counts.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public MyAdapter(Context context) {
		    inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
		    return answer_list.size();
		}
		@Override
		public Object getItem(int position) {
		    return answer_list.get(position);
		}
		@Override
		public long getItemId(int position) {
		    return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    // A fresh row is inflated on every call, and convertView is not reused.
		    View view = inflater.inflate(R.layout.item_question_list,null);
		    List<AnswerBase> base = new ArrayList<AnswerBase>();
		    if (answer_list.get(position).getOptionList() != null) {
		    	base.addAll(answer_list.get(position).getOptionList());
		    }
		    // 不足四项(如问答题)的选项留空
		    while (base.size() < 4) {
		    	AnswerBase empty = new AnswerBase();
		    	empty.setOptionText("");
		    	empty.setIsSelected("");
		    	base.add(empty);
		    }
		    TextView tv_content = view.findViewById(R.id.tv_content);
		    tv_content.setText(answer_list.get(position).getQuesText());

		    TextView tv_a = view.findViewById(R.id.tv_a);
		    tv_a.setText("A. " + base.get(0).getOptionText());
		    HorizontalProgressBarWithNumber progress_a = view.findViewById(R.id.progress_a);
		    // The bar's maximum is the total number of answers and its progress is the count for
		    // this option; for example, 3 of 10 respondents gives max 10 and progress 3.
		    progress_a.setMax(base.get(0).getAllAnswerNum());
		    progress_a.setProgress(base.get(0).getSelectedNum());
		    // "Y" marks an option this user picked, and its marker image is revealed.
		    if("Y".equals(base.get(0).getIsSelected())){
		    	view.findViewById(R.id.img_a).setVisibility(View.VISIBLE);
		    }
		    
		    TextView tv_b = view.findViewById(R.id.tv_b);
		    tv_b.setText("B. " + base.get(1).getOptionText());
		    HorizontalProgressBarWithNumber progress_b = view.findViewById(R.id.progress_b);
		    progress_b.setMax(base.get(1).getAllAnswerNum());
		    progress_b.setProgress(base.get(1).getSelectedNum());
		    if("Y".equals(base.get(1).getIsSelected())){
		    	view.findViewById(R.id.img_b).setVisibility(View.VISIBLE);
		    }
		    
		    TextView tv_c = view.findViewById(R.id.tv_c);
		    tv_c.setText("C. " + base.get(2).getOptionText());
		    HorizontalProgressBarWithNumber progress_c = view.findViewById(R.id.progress_c);
		    progress_c.setMax(base.get(2).getAllAnswerNum());
		    progress_c.setProgress(base.get(2).getSelectedNum());
		    if("Y".equals(base.get(2).getIsSelected())){
		    	view.findViewById(R.id.img_c).setVisibility(View.VISIBLE);
		    }
		    TextView tv_d = view.findViewById(R.id.tv_d);
		    tv_d.setText("D. " + base.get(3).getOptionText());
		    HorizontalProgressBarWithNumber progress_d = view.findViewById(R.id.progress_d);
		    progress_d.setMax(base.get(3).getAllAnswerNum());
		    progress_d.setProgress(base.get(3).getSelectedNum());
		    if("Y".equals(base.get(3).getIsSelected())){
		    	view.findViewById(R.id.img_d).setVisibility(View.VISIBLE);
		    }
		    
		    return view;
		}
	}
}

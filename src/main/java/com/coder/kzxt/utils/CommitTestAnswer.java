/*
 * Sends exam answers to the server in two modes: one answer while the test is in progress, or
 * every answer at once to finish the test. Both methods build the same request, with the user id
 * and OAuth token pair from PublicUtils, a publicCourse value, a resultId and a JSON "data" string
 * that groups answers by question type. Each reply is decoded with Decrypt_Utils before being
 * parsed. The loading dialog is a shared field: commit_All_Answer creates and shows it, and the
 * failure callbacks of both methods dismiss it if it is still showing.
 */
package com.coder.kzxt.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.coder.kzxt.entity.CommitAnswer;
import com.coder.kzxt.views.MyPublicDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试答案提交类（包括中间过程提交和最终结果提交)
 */
public class CommitTestAnswer {

	private Context context;
	private PublicUtils pu; 
	/**
	 * Null until commit_All_Answer runs; later calls replace it with a new dialog.
	 */
	private Dialog dialog;
	
	public CommitTestAnswer(Context context)
	{
		this.context = context;
		pu = new PublicUtils(context);
	}
	
	
	/**
	 * Submits only the answer at index position, sent as {questionType: [{answer: [...],
	 * questionId}]}. The reply is decoded and parsed but does not change any state or UI.
	 */
	public void commit_Answer(ArrayList<CommitAnswer> list,int position,String publicCourse)
	{

		RequestParams params = new RequestParams();
		try {
			params.put("mid", pu.getUid()+"");
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("publicCourse", publicCourse);
			
			JSONObject GroupData = new JSONObject();
			JSONObject childData = new JSONObject();
			JSONArray groupArray = new JSONArray();
			JSONArray childArray = new JSONArray();
	
			// An out-of-range position throws here and is caught below, yet the request is still
			// posted without resultId and data.
			CommitAnswer commitAnswer = list.get(position);
			for(int j=0;j<commitAnswer.getResultList().size();j++)
			{
				childArray.put(commitAnswer.getResultList().get(j));
			}
			childData.put("answer", childArray);
			childData.put("questionId", commitAnswer.getQuestionId());
			groupArray.put(childData);
			GroupData.put(commitAnswer.getQuestionType(), groupArray);
			params.put("resultId", commitAnswer.getResultId());
			L.v("tangcy", "提交的答案数据："+GroupData.toString());
			params.put("data", GroupData.toString());

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String url = "https://exam-server.example/Mobile/Index/testSuspendAction?deviceId=" + pu.getImeiNum();
		
		HttpUtil.post(url,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				String finalData;
				try {
					// The response body is encrypted and must be decoded with the key before JSON
					// parsing.
					finalData = Decrypt_Utils.decode("YOUR_KEY", content);
					L.v("tangcy", "提交返回："+finalData);
					JSONObject json = new JSONObject(finalData);
					json.getString("msg");
					json.getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				error.printStackTrace();
			}	
		});
	}
	
	
	/**
	 * Submits the whole list to finish the test, showing a loading dialog until the reply arrives,
	 * and on code 1000 sends empty message 0 to handler.
	 */
	public void commit_All_Answer(ArrayList<CommitAnswer> list,final Handler handler,String publicCourseId)
	{
		//弹出进度条对话框
		dialog = MyPublicDialog.createLoadingDialog(context);
		dialog.show();
		
		RequestParams params = new RequestParams();
		try {
			params.put("mid", pu.getUid()+"");
			params.put("oauth_token", pu.getOauth_token());
			params.put("oauth_token_secret", pu.getOauth_token_secret());
			params.put("publicCourse", publicCourseId);
			
			JSONObject GroupData = new JSONObject();
			
			
			// Example: types "single", "single", "multi" give
			// {"single":[{..},{..}],"multi":[{..}]}, because a type seen again is appended to its
			// existing array.
			for(int i=0;i<list.size();i++)
			{
				JSONObject childData = new JSONObject();
				// A new one-element array is built for every answer, but it is only stored when
				// its type is seen for the first time.
				JSONArray groupArray = new JSONArray();	
				JSONArray childArray = new JSONArray();
				
				
				CommitAnswer commitAnswer = list.get(i);
				
				for(int j=0;j<commitAnswer.getResultList().size();j++)
				{
					childArray.put(commitAnswer.getResultList().get(j));
				}
				childData.put("answer", childArray);
				childData.put("questionId", commitAnswer.getQuestionId());

				
				groupArray.put(childData);
				if(GroupData.has(commitAnswer.getQuestionType()))  // 已经有这个type了
				{
					GroupData.getJSONArray(commitAnswer.getQuestionType()).put(childData);
				}else{
					GroupData.put(commitAnswer.getQuestionType(), groupArray);  // 该type的第一道题
				}
				// Each pass overwrites resultId, so the last answer's value is sent, and an empty
				// list sends none and data "{}".
				params.put("resultId", commitAnswer.getResultId()); 
			}
			
			L.v("tangcy", "提交的全部答案数据："+GroupData.toString());
			params.put("data", GroupData.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String url = "https://exam-server.example/Mobile/Index/finishTestAction?deviceId=" + pu.getImeiNum();
		

		HttpUtil.post(url,params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				//关闭进度条对话框
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				
				String finalData;
				try {
					finalData = Decrypt_Utils.decode("YOUR_KEY", content);
					Log.v("tangcy", "提交返回："+finalData);
					JSONObject json = new JSONObject(finalData);
					String msg = json.getString("msg");
					int code = json.getInt("code");
					// Only code 1000 counts as success. Any other code shows the server msg, and a
					// decode or parse error shows a generic failure toast.
					if(code == 1000)
					{
						Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
						handler.sendEmptyMessage(0);
					}else{
						Toast.makeText(context, "提交失败"+msg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} 
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if(dialog!=null && dialog.isShowing())
				{
					dialog.dismiss();
				}
				error.printStackTrace();
				Toast.makeText(context, "提交问题失败", Toast.LENGTH_LONG).show();
			}	
		});
	}
	
	
}

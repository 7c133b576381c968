/*
 * Lets script in an assessment page drive the native reader screen or the assignment fragment.
 * Page script calls the @JavascriptInterface methods, and executeCommand picks an action from the
 * command string. It sends the action to readerAct when that is set and otherwise to
 * assessmentFrag. Minimize and maximize run a translate animation that does not move anything.
 * When it ends, its callback resizes assessmentWebView and, 100 ms later, shows or hides the
 * toolbar and bottom bar. dismissQuiz instead needs the Activity given to a constructor to be a
 * WebViewPopUp.
 */
package com.telraria.magicbox.reader.interfaces;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;

public class AssessmentWebInterface {
	
	/**
	 * Which references are set depends on the constructor used. Only the three-argument
	 * constructor sets both readerAct and mActivity.
	 */
	ReaderLaunchActivity readerAct;
	ProductLaunchActivity assessmentAct;
	AssignmentFragment assessmentFrag;
	Activity mActivity;
	public AssessmentWebInterface(Activity activity){
		mActivity = activity;
	}
	
	public AssessmentWebInterface(ReaderLaunchActivity readerAct,ProductLaunchActivity assessmentAct,Activity activity){
		this.readerAct = readerAct;
		this.assessmentAct = assessmentAct;
		mActivity = activity;
	}
	
	public AssessmentWebInterface(AssignmentFragment assessmentFrag){
		this.assessmentFrag = assessmentFrag;
	}
	
	public AssessmentWebInterface(ReaderLaunchActivity readerAct,AssignmentFragment assessmentFrag){
		this.readerAct = readerAct;
		this.assessmentFrag = assessmentFrag;
	}
  
	/**
	 * Commands are matched without regard to case, except the AUDIO_RECORDING prefix, which is
	 * case-sensitive. When readerAct is null, "close" goes to assessmentFrag, so one of the two
	 * must be set. Minimize and maximize do nothing without readerAct.
	 */
	@JavascriptInterface
	public void executeCommand(String command){
		if(command.equalsIgnoreCase("close")){
			if(readerAct!=null){
				readerAct.closeAssessmentView();
			}else{
				assessmentFrag.closeAssessmentView();
			}
		}else if(command.equalsIgnoreCase("minimize")){
			if(readerAct != null)
			onAssessmentMinimize();
		}else if(command.equalsIgnoreCase("maximize")){
			if(readerAct != null)
			onAssessmentMaximize();
		}else if(command.startsWith("AUDIO_RECORDING")){
			if(readerAct != null){
				// Taken together, both branches start recording unless the recorder popup exists
				// and is showing. For example, an open player popup with no recorder popup still
				// starts it. The "timlimt" query parameter of the command is passed along.
				if(readerAct.audioPlayerPopupWindow == null && readerAct.audioRecPopupWindow == null){
					readerAct.runTimePermissionsForPageLevelAudioRecording(true, AppUtil.getQueryParamter(command, "timlimt"));
				}else if(readerAct.audioRecPopupWindow == null || !readerAct.audioRecPopupWindow.isShowing()){
					readerAct.runTimePermissionsForPageLevelAudioRecording(true, AppUtil.getQueryParamter(command, "timlimt"));
				}
			}else if(assessmentFrag!=null){
				if(assessmentFrag.audioPlayerPopupWindow == null && assessmentFrag.audioRecPopupWindow == null){
					assessmentFrag.runTimePermissionsForPageLevelAudioRecording(true, AppUtil.getQueryParamter(command, "timlimt"));
				}else if(assessmentFrag.audioRecPopupWindow == null || !assessmentFrag.audioRecPopupWindow.isShowing()){
					assessmentFrag.runTimePermissionsForPageLevelAudioRecording(true, AppUtil.getQueryParamter(command, "timlimt"));
				}
			}
		}
	}
	
	@JavascriptInterface
	public void dismissQuiz(String quizData){
		System.out.println("================ dismissQuiz =================  "+quizData);
		// The cast needs the activity to be a WebViewPopUp. Teardown is posted to the UI thread
		// because bridge methods are called off it. The WebView is cleared, emptied and destroyed
		// before the activity finishes.
		final WebViewPopUp webViewPopUp = (WebViewPopUp) mActivity;
		webViewPopUp.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webViewPopUp.webView.clearView(); 
				webViewPopUp.webView.removeAllViews(); 
				webViewPopUp.webView.destroy();
				webViewPopUp.finish();
			}
		});
	}
	
	@JavascriptInterface
	public void selectAndUploadFile(String type){
		if(type.equals("image")){
		
		}
	}
	
	private void onAssessmentMinimize(){
		// The animation moves nothing. It only delays the work by 50 ms so that the resize happens
		// in its end callback.
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation anim = setAnimationEffects(as);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// This Handler is created in onAnimationEnd on the main thread, so the bars change
				// 100 ms after the resize.
				new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						readerAct.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(readerAct.toolbar != null && readerAct.toolbar.getVisibility() == View.GONE){
									readerAct.toolbar.setVisibility(View.VISIBLE);
								}
								if(readerAct.bottomBar != null && readerAct.bottomBar.getVisibility() == View.GONE){
									readerAct.bottomBar.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}.sendEmptyMessageDelayed(0, 100l);
				// The cast needs the web view's parent to be a FrameLayout. Minimizing leaves a
				// strip that spans the full width and is 65 pixels high.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) readerAct.assessmentWebView
						.getLayoutParams();
				layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = 65;

				readerAct.assessmentWebView.setLayoutParams(layoutParams);
			}
		});
		readerAct.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				readerAct.assessmentWebView.startAnimation(as);
			}
		});
		
	}
	
	private TranslateAnimation setAnimationEffects(AnimationSet as) {
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0.0f);
		// Every delta is 0, so fill-after only keeps the view where it already is.
		anim.setDuration(50);
		anim.setFillAfter(true);
		as.addAnimation(anim);
		return anim;
	}
	
	/**
	 * Maximizing makes the web view visible before it starts animating. The end callback then
	 * fills the parent and hides both bars.
	 */
	private void onAssessmentMaximize(){
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation anim = setAnimationEffects(as);
		anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						readerAct.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(readerAct.toolbar != null && readerAct.toolbar.getVisibility() == View.VISIBLE){
									readerAct.toolbar.setVisibility(View.GONE);
								}
								if(readerAct.bottomBar != null && readerAct.bottomBar.getVisibility() == View.VISIBLE){
									readerAct.bottomBar.setVisibility(View.GONE);
								}
							}
						});
					}
				}.sendEmptyMessageDelayed(0, 100l);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)readerAct.assessmentWebView
						.getLayoutParams();
				layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				readerAct.assessmentWebView.setLayoutParams(layoutParams);
			}
		});
		readerAct.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				readerAct.assessmentWebView.setVisibility(View.VISIBLE);
				readerAct.assessmentWebView.startAnimation(as);
			}
		});
	}
	
}

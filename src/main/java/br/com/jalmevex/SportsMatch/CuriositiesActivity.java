/*
 * Shows the current sport's curiosity cards, built from the curiosities cached in
 * CuriosityInformation or, when none are cached or the sport has changed, fetched with an
 * AsyncOperation and parsed into that cache. Results arrive through CallHandler, which packs them
 * into a Message so that handlerOp runs OnAsyncOperationSuccess or OnAsyncOperationError on the
 * looper of the thread that built the activity. Tapping a card hides its contents, spins it and
 * flips its selected flag when the spin ends, sending a tracking request whenever the card is
 * opened. Fetch failures show a toast and replace this screen with the main menu.
 */
package br.com.jalmevex.SportsMatch;

import adapters.CuriositiesListItemAdapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import data.CuriosityData;

import informations.CuriosityInformation;

import interfaces.ICuriositySelection;

import java.util.ArrayList;
import java.util.List;

import listitems.CuriositiesListItem;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncOperation;
import utils.CustomAppCompatActivity;
import utils.PARSER;
import utils.TRACKING;
import utils.UTILS;

import views.CustomTextView;
import views.RoundImageView;
import views.TopBarStyle4;

public class CuriositiesActivity extends CustomAppCompatActivity implements AsyncOperation.IAsyncOpCallback, ICuriositySelection{

	/**
	 * Passed to each AsyncOperation and handed back in its callbacks, so one handler can tell the
	 * fetch apart from the tracking request.
	 */
	private final static int OP_GET_CURIOSITIES = 0;
	private final static int OP_SAVE_TRACKING = 1;

	TopBarStyle4 topBar;
	ListView listViewCuriosities;

	//Curiosity request
	private boolean isRequestingCuriosities = false;

	/**
	 * Stays null until ConfigureCuriosities runs, so the tap and animation code check it before
	 * refreshing.
	 */
	CuriositiesListItemAdapter adapter = null;
	
	private Handler handlerOp = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			int opId;
			JSONObject response;
			boolean success;

			try {

				opId = msg.getData().getInt("opId");
				// If the response text cannot be parsed, the message is dropped and neither
				// callback runs.
				response = new JSONObject(msg.getData().getString("response"));
				success = msg.getData().getBoolean("success");

			} catch (JSONException e) {

				UTILS.DebugLog(TAG, "Error getting handlers params.");
				return false;
			}

			if (success)
				OnAsyncOperationSuccess(opId, response);
			else
				OnAsyncOperationError(opId, response);

			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curiosities);
		
		topBar = (TopBarStyle4) findViewById(R.id.topBar);
		listViewCuriosities = (ListView) findViewById(R.id.listViewCuriosities);
		
		topBar.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
		// The sport-changed flag is checked first, so a new sport forces a fetch even when
		// curiosities are cached; it is cleared at once so the next visit can use the cache.
		if(MainMenuActivity.SPORT_CHANGED_CURIOSITIES){

			MainMenuActivity.SPORT_CHANGED_CURIOSITIES = false;
			GetCuriosities();

		}else if(CuriosityInformation.hasCuriosityRegistered()){

			ConfigureCuriosities();

		}else
			GetCuriosities();
		
	}

	/**
	 * Builds one list item per cached curiosity, keeping a reference to the CuriosityData so taps
	 * can read and toggle its selected state.
	 */
	void ConfigureCuriosities(){

		List<CuriositiesListItem> list = new ArrayList<CuriositiesListItem>();

		int size = CuriosityInformation.getCuriosityDataList().size();
		UTILS.DebugLog(TAG, "size: "+size);
		for(int i = 0; i < size; i ++){

			CuriositiesListItem item = new CuriositiesListItem(
				CuriosityInformation.getCuriosityDataList().get(i).getColor(),
				CuriosityInformation.getCuriosityDataList().get(i).getIcon(),
				CuriosityInformation.getCuriosityDataList().get(i).getQuestion(),
				CuriosityInformation.getCuriosityDataList().get(i).getAnswer(),
				CuriosityInformation.getCuriosityDataList().get(i)
			);
			// Resetting the flag makes every card start closed each time the list is rebuilt.
			CuriosityInformation.getCuriosityDataList().get(i).setSelected(false);

			list.add(item);			
		}
		adapter = new CuriositiesListItemAdapter(this, R.layout.list_item_curiosities, list);
		listViewCuriosities.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
	
	void GetCuriosities(){
	
		// Blocks a second fetch while one is in flight; the flag is cleared in both the success
		// and the error path for OP_GET_CURIOSITIES.
		if(!isRequestingCuriosities){

			ShowLoadingDialog();
			isRequestingCuriosities = true;

			final AsyncOperation asyncOp = new AsyncOperation(this, 27, OP_GET_CURIOSITIES, this);	

			// Cancelling the loading dialog aborts the request and leaves for the main menu.
			if(loadingDialogDisplayer != null && loadingDialogDisplayer.getDialog() != null)
				loadingDialogDisplayer.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

						if(asyncOp != null)
							asyncOp.cancelRequest();

						CallMainMenu();

					}
				});	


			asyncOp.execute();

		}
		
	}

	/**
	 * A Bundle cannot hold a JSONObject, so the response travels as text and is parsed back in
	 * handlerOp; response must not be null here.
	 */
	@Override
	public void CallHandler(int opId, JSONObject response, boolean success) {

		Message msg = new Message();
		Bundle data = new Bundle();

		data.putInt("opId", opId);
		data.putString("response", response.toString());
		data.putBoolean("success", success);

		msg.setData(data);

		handlerOp.sendMessage(msg);

	}
	
	@Override
	public void OnAsyncOperationSuccess(int opId, JSONObject response) {
		
		switch (opId) {
		case OP_GET_CURIOSITIES:
			
			DismissLoadingDialog();
			isRequestingCuriosities = false;
			
			try {
				
				// When "Object" is missing or JSON null, the dialog is dismissed but no list or
				// error is shown.
				if(response.has("Object") && response.get("Object") != JSONObject.NULL){

					// A false result from the parser is treated like an empty result and sends the
					// user back with an error.
					if(PARSER.parseCuriosity(getApplicationContext(), response.getJSONArray("Object")))
						ConfigureCuriosities();
					else
						CallError(getString(R.string.error_curiosities_not_found));
					
				}
				
				
			} catch (JSONException e) {
				
				UTILS.DebugLog(TAG, e);
				CallError(getString(R.string.error_curiosities_not_found));
				
			}

			break;
		}
		
	}

	@Override
	public void OnAsyncOperationError(int opId, JSONObject response) {
		
		// Runs for every op id, so a failed tracking request also dismisses any loading dialog.
		DismissLoadingDialog();
		
		switch (opId) {
		case OP_GET_CURIOSITIES:
			
			isRequestingCuriosities = false;
			CallError(getString(R.string.error_curiosities_not_found));
			
			break;

		// Tracking failures are ignored so they never interrupt the user.
		case OP_SAVE_TRACKING:

			break;
			
		}
		
	}
	
	void CallError(){
		
		CallError(getString(R.string.error_an_error_has_occurred));
	}
	
	/**
	 * Every error path ends here: the toast is shown and this screen is replaced by the main menu.
	 */
	void CallError(String error){
		
		Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
		CallMainMenu();
		
	}
	
	void CallMainMenu(){
		
		Intent newIntent = new Intent(this, MainMenuActivity.class);
		startActivity(newIntent);
		finish();
	}
	
	@Override
	public void OnCuriositySelected(final CuriosityData curiosityData, final RoundImageView bg, final CustomTextView txtCuriosity, final ImageView civIcon) {

		// A card that is still turning ignores further taps until its flip ends.
		if(txtCuriosity.getVisibility() != View.VISIBLE)
			return;

		// Track the first reveal of this curiosity
		if(!curiosityData.isSelected())
			new AsyncOperation(CuriositiesActivity.this, 40, OP_SAVE_TRACKING, CuriositiesActivity.this, TRACKING.BTN_ID_CURIOSIDADE, curiosityData.getId()).execute();

		// Hiding these views both masks the content during the spin and trips the visibility guard
		// above, so extra taps are ignored until onAnimationEnd shows them again.
		txtCuriosity.setVisibility(View.INVISIBLE);
		civIcon.setVisibility(View.INVISIBLE);
		
		FlipCuriosity(bg, curiosityData, txtCuriosity, civIcon);

		if(adapter != null)
			adapter.notifyDataSetChanged();
		
	}
	
	void FlipCuriosity(final View view, final CuriosityData curiosityData, final CustomTextView txtCuriosity, final ImageView civIcon){
		
		// A full turn from 0 to 360 degrees leaves the card in its starting orientation; what it
		// shows afterwards depends on the toggled selected flag and the adapter refresh.
		ObjectAnimator animation = ObjectAnimator.ofFloat(view, "rotationX", 0.0f, 360f);
			
		animation.setDuration(500);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.addListener(new Animator.AnimatorListener() {

	        @Override
	        public void onAnimationStart(Animator animation) {

	        }

	        @Override
	        public void onAnimationRepeat(Animator animation) {

	        }

	        @Override
	        public void onAnimationEnd(Animator animation) {

	        	txtCuriosity.setVisibility(View.VISIBLE);
	        	civIcon.setVisibility(View.VISIBLE);
	        	// Toggling means the tracking check fires each time a card goes from closed to
	        	// open: the first tap tracks and sets true, the second sets false without
	        	// tracking, and the third tracks again.
	        	curiosityData.setSelected(!curiosityData.isSelected());
				if(adapter != null)
					adapter.notifyDataSetChanged();
	            
	        }

	        @Override
	        public void onAnimationCancel(Animator animation) {

	        }
	    });
		animation.start();		
		
	}
	
}

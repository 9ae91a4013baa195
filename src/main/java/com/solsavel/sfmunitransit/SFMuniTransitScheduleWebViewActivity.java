/*
 * Shows a route schedule, handed in as HTML through the launching Intent, in a zoomable WebView on
 * a landscape screen that is kept awake, with a banner ad paused, resumed and destroyed alongside
 * the activity. A network check in onCreate sets data_connection_flag, which gates the
 * older-platform menu, the Back key and the navigation after loading. On API 11 and above any menu
 * press toggles a slide-in menu fragment. Below that, menu items start other screens by action
 * string or run PrepareRouteData, which rebuilds the database and feed helpers on a worker thread
 * and then opens the screen picked by ActivityFlag.
 */
package com.solsavel.sfmunitransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SFMuniTransitScheduleWebViewActivity extends Activity {
	/**
	 * Written only in onCreate; it stays false when building the helpers throws before the network
	 * check, so the activity then behaves as offline.
	 */
	private boolean data_connection_flag;
	private SFMuniTransitDbUtilities dbnew;
	private ProgressDialog dialog;
	private String htmlcontent, RouteName, RouteTag;
    final String MimeType = "text/html";
    final String Encoding = "UTF-8";
    /**
     * Picks the screen PrepareRouteData opens: 0 route selection, 1 vehicle tracking, 2 real-time
     * arrivals by route and stop. A menu case sets it before execute() so onPostExecute reads the
     * matching value.
     */
    private int ActivityFlag=0;
	private SFMuniTransitGlobalVariables gvref=new SFMuniTransitGlobalVariables();
	private AdView mAdView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedulewebview_layout);
		
		// Look up the AdView as a resource and load a request.
	    mAdView = (AdView) this.findViewById(R.id.adViewAll);
	    mAdView.loadAd(new AdRequest.Builder().build());
	    
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Reset before the try so any exception during setup leaves the offline state, which
		// routes menu and Back presses to the connectivity dialog.
		data_connection_flag = false;
		try {
			dbnew = new SFMuniTransitDbUtilities(this);
			// The new instance is not stored; it is only built from dbnew and gvref, and
			// isNetworkAvailable below is called statically.
			new SFMuniTransitFeedUtilities(dbnew, gvref);
			if (!SFMuniTransitFeedUtilities.isNetworkAvailable(this)) {
				data_connection_flag = false;
			} else {
				data_connection_flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// RouteName and RouteTag are not used for display here; they are kept so Back can return
		// to the route detail screen with the same route.
		RouteName=getIntent().getStringExtra("RouteName");
		RouteTag=getIntent().getStringExtra("RouteTag");
		htmlcontent=getIntent().getStringExtra("HTMLCalendar");
		
		WebView wv = (WebView)findViewById(R.id.ScheduleWebView);
		WebSettings webSettings=wv.getSettings();
		webSettings.setBuiltInZoomControls(true);
		// The HTML string is loaded directly as UTF-8 text/html, with empty strings for both the
		// base URL and the history URL.
		wv.loadDataWithBaseURL("",htmlcontent,MimeType,Encoding,"");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Resume the AdView.
		mAdView.resume();
	}
	
	@Override
	public void onPause(){
	    mAdView.pause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Destroy the AdView.
	    mAdView.destroy();
		super.onDestroy();
		finish();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}
	
	public boolean onCreateOptionsMenu(Menu amenu) {
		super.onCreateOptionsMenu(amenu);
		// API 11 and above get a single always-shown icon action from CreateMenu. Older versions
		// inflate the XML menu, whose item ids are the ones matched in MenuChoice's switch.
		if(Build.VERSION.SDK_INT>10){
			CreateMenu(amenu);
		}
		else {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.actransit_menu, amenu);
		}
		return true;
	}
	
	private void CreateMenu(Menu amenu) {
		// Group, id and order are all 0; the id is never checked, because on these versions
		// MenuChoice toggles the fragment for every item.
		MenuItem mnu_exit = amenu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}
	
	private boolean MenuChoice(MenuItem item) {
		// On API 11 and above the item id and connectivity are ignored; the press only toggles the
		// fragment tagged MENU_FRAGMENT.
		if(Build.VERSION.SDK_INT>10) {
			SFMuniTransitMenuFragmentActivity menufragment = (SFMuniTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
				try {
					// findFragmentByTag returns null before the fragment is first added and after
					// it is removed, so isVisible throws and the catch adds a fresh one. For
					// example, the first tap adds it, the second finds it visible and removes it,
					// and the third adds it again.
					if(menufragment.isVisible()) {
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
						fragmentTransaction.remove(menufragment);
						fragmentTransaction.commit();
				    }
				    else {
				    	FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
						fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
						final SFMuniTransitMenuFragmentActivity menufragmt = new SFMuniTransitMenuFragmentActivity();
						fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
						fragmentTransaction.commit();
				    }
				}
				catch(Exception e1) {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					final SFMuniTransitMenuFragmentActivity menufragmt = new SFMuniTransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
					fragmentTransaction.commit();
				}
		}
		else {
			// Each case starts its screen by action string. All except viewfavorites also finish
			// this activity, so Back from viewfavorites returns here.
			if (data_connection_flag) {
				switch (item.getItemId()) {
			
					
				case R.id.managefavorites: {
					Intent i1 = new Intent(
							"com.solsavel.SFMuniTransitManageFavoriteLocationsActivity");
					startActivity(i1);
					finish();
					return true;
				}
				case R.id.viewfavorites: {
					Intent viewIntent = new Intent("com.solsavel.SFMuniTransitDisplayMapActivity");
					startActivity(viewIntent);
					return true;
				}
				case R.id.setproximityalert: {
					Intent alertIntent = new Intent("com.solsavel.SFMuniTransitSelectAlertLocationActivity");
					startActivity(alertIntent);
					finish();
					return true;
				}
				// These three cases need the helpers rebuilt first, so they set ActivityFlag and
				// hand off to PrepareRouteData rather than starting a screen directly.
				case R.id.routeschedule: {
					ActivityFlag = 0;
					PrepareRouteData prod = new PrepareRouteData(this);
					prod.execute();
					return true;
				}
				case R.id.vehicletracking: {
					ActivityFlag = 1;
					PrepareRouteData pd = new PrepareRouteData(this);
					pd.execute();
					return true;
				}
				case R.id.tripplanner: {
					Intent tp = new Intent("com.solsavel.SFMuniTransitTripSourceActivity");
					startActivity(tp);
					finish();
					return true;
				}
				case R.id.places: {
					Intent pl = new Intent("com.solsavel.SFMuniTransitSurfPlacesActivity");
					startActivity(pl);
					finish();
					return true;
				}
				case R.id.rtarrivals: {
					ActivityFlag = 2;
					
					PrepareRouteData prdd = new PrepareRouteData(this);
						prdd.execute();
					
	
					return true;
				}
				case R.id.exit: {
					// Brings up the home screen, then finishes and ends the whole process with
					// System.exit(0).
					Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					homeIntent.addCategory(Intent.CATEGORY_HOME);
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(homeIntent);
					
					finish();
					System.exit(0);
					return true;
				}
				default: {
					return false;
				}
				}
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.create().show();
			}
			// Offline presses still report the item as handled after showing the dialog.
			return true;
		}
		return true;
	}
	/**
	 * Shows a progress dialog, rebuilds dbnew off the main thread, and then starts the screen
	 * chosen by ActivityFlag, or shows the connectivity dialog when offline. It writes the outer
	 * fields dialog and dbnew.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		private String task="Success";
		private SFMuniTransitScheduleWebViewActivity activityref=null;
		public PrepareRouteData(SFMuniTransitScheduleWebViewActivity actref) {
			activityref=actref;	
		}
		protected void onPreExecute() {
			// Stored in the outer dialog field so onPostExecute can dismiss it on the main thread.
			dialog = new ProgressDialog(activityref);
			dialog.setMessage(
					"Loading Route List..Please Wait");
			dialog.show();
		}
	  
		protected String doInBackground(Void... arg0) {
			// Every Exception and Throwable is swallowed, so the result is "Success" even if
			// construction fails and navigation still proceeds.
			try {
				dbnew = new SFMuniTransitDbUtilities(SFMuniTransitScheduleWebViewActivity.this);
				new SFMuniTransitFeedUtilities(dbnew, gvref);
				
			}
			catch (Exception e) {
				e.printStackTrace();	
			}
			catch (Throwable e) {
			}
			return task;
		}
	  
		protected void onProgressUpdate(Object... values){
		}           
		
		protected void onPostExecute(String result) {
			if(dialog.isShowing()) {
				dialog.dismiss();
			}
			// Uses the flag computed once in onCreate; connectivity is not checked again after
			// loading.
			if (data_connection_flag) {
				if (ActivityFlag == 0) {
					Intent i = new Intent(
							"com.solsavel.SFMuniTransitRouteSelectionActivity");
					startActivity(i);
					finish();
				}
				else if(ActivityFlag == 1) {
					
					Intent i = new Intent("com.solsavel.SFMuniTransitVehicleTrackActivity");
					startActivity(i);
					finish();
					
				}
				else if(ActivityFlag == 2) {
					
					Intent i = new Intent("com.solsavel.SFMuniTransitRealTimeBrowseByRouteStopActivity");
					startActivity(i);
					finish();
					
				}
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.create().show();
			}
		}
	} 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is consumed in both states: online it reopens route detail selection and finishes,
		// and offline it only shows the dialog, so the user stays on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(data_connection_flag) {
				 Intent i=new Intent("com.solsavel.SFMuniTransitRouteDetailSelectionActivity");
				 i.putExtra("RouteName", RouteName);
				 i.putExtra("RouteTag", RouteTag);
				 startActivity(i);
				finish();
			}
			else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.create().show();
			}

			handled = true;
		} else {
			// Other keys fall through to the default Activity handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}

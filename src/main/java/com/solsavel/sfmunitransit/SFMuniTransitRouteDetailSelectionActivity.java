/*
 * Shows the route name passed in the launching intent and fills three spinners (direction, service
 * class, schedule class) from database queries keyed by the route tag. The chosen values go to a
 * background task that builds an HTML schedule calendar and opens the schedule web view screen
 * with it. The options menu does one of two things by API level: it toggles a slide-in menu
 * fragment, or it launches other screens, some through a second background task steered by
 * ActivityFlag. Shared fields tie the steps together: data_connection_flag gates navigation,
 * dialog is the progress indicator, and the Existing* fields hold the current selections.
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
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SFMuniTransitRouteDetailSelectionActivity extends Activity {

	/**
	 * Database helper passed with gvref to the feed utilities; each background task replaces it
	 * with a fresh instance before use.
	 */
	private SFMuniTransitDbUtilities dbnew;
	/* Global Variables */
	private SFMuniTransitGlobalVariables gvref = new SFMuniTransitGlobalVariables();
	private TextView routenametv;
	private Spinner routeDirectionSpinner;
	private Spinner routeScheduleClassSpinner;
	private Spinner routeServiceClassSpinner;
	/**
	 * Position of the item chosen in whichever spinner fired last; all three listeners write this
	 * one field. Its starting value 0 picks the first entry of each list in onCreate.
	 */
	private int index = 0;
	/**
	 * Spinner contents, each sized exactly to its count query; an array stays null when its count
	 * is 0.
	 */
	private String[] jDirection;
	private String[] jServiceClass;
	private String[] jScheduleClass;
	private int jDirectionCount;
	private int jServiceClassCount;
	private int jScheduleClassCount;
	private Button GetSchedulebt;

	/**
	 * Current spinner selections; with RouteName and RouteTag these are the five arguments to the
	 * HTML schedule build.
	 */
	private String ExistingDirection;
	private String ExistingServiceClass;
	private String ExistingScheduleClass;
	private String RouteName;
	private String RouteTag;
	/**
	 * Picks the screen PrepareRouteData opens: 0 goes to route selection, 1 to vehicle tracking, 2
	 * to real-time browse by route stop.
	 */
	private int ActivityFlag = 0;
	
	/**
	 * Set only in onCreate, so losing or regaining a connection later is not seen here; it gates
	 * the back key, the older-device menu and both task completions.
	 */
	private boolean data_connection_flag;
	/**
	 * Created by whichever task is starting, in its onPreExecute, and dismissed in that task's
	 * onPostExecute.
	 */
	private ProgressDialog dialog;
	
	private AdView mAdView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routedetailselect_layout);
		
		mAdView = (AdView) findViewById(R.id.adViewAll);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
		// Locks the screen to portrait and keeps the display awake while this screen is visible.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Stays false if the helper or feed constructor throws before the network check, so the
		// screen then acts as offline.
		data_connection_flag = false;
		try {
			dbnew = new SFMuniTransitDbUtilities(this);
			new SFMuniTransitFeedUtilities(dbnew, gvref);
			if (!SFMuniTransitFeedUtilities.isNetworkAvailable(this))
				data_connection_flag = false;
			else
				data_connection_flag = true;

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// RouteTag keys every query below; RouteName is only shown and passed on.
		RouteName = getIntent().getStringExtra("RouteName");
		RouteTag = getIntent().getStringExtra("RouteTag");

		routenametv = (TextView) findViewById(R.id.RouteNametextView);
		routenametv.setText("Route Name : " + RouteName);

		routeDirectionSpinner = (Spinner) this
				.findViewById(R.id.Routedirectionspinner);
		// Each query opens this helper, reads its cursor fully, closes the cursor, then closes the
		// helper, so no cursor outlives an open helper.
		SFMuniTransitDbUtilities dbobj = new SFMuniTransitDbUtilities(this);
		dbobj.open();
		Cursor curdirectioncount = dbobj
				.getroutesscheduleDirectionCount(RouteTag);
		// The count sits in the first column of the first row; for example, a count of 2 gives a
		// two-slot array and two rows read below.
		curdirectioncount.moveToFirst();
		jDirectionCount = curdirectioncount.getInt(0);
		curdirectioncount.close();
		dbobj.close();
		if (jDirectionCount > 0) {
			dbobj.open();
			Cursor curdirectionname = dbobj
					.getroutesscheduleDirection(RouteTag);
			curdirectionname.moveToFirst();
			jDirection = new String[jDirectionCount];
			// Reads exactly jDirectionCount rows, moving forward after each, so the array matches
			// the count query and not the row total of this cursor.
			for (int i = 0; i < jDirectionCount; i++) {
				jDirection[i] = curdirectionname.getString(0);
				curdirectionname.moveToNext();
			}
			curdirectionname.close();
			dbobj.close();

			ArrayAdapter<String> directionadapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, jDirection);
			routeDirectionSpinner.setAdapter(directionadapter);
			// Takes the entry at index 0, so Get Schedule has a direction even if the user never
			// touches this spinner.
			ExistingDirection = jDirection[index];
		}
		routeDirectionSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Choosing position 1 sets index to 1 and ExistingDirection to
						// jDirection[1]; the other spinners also write index.
						index = parent.getSelectedItemPosition();
						ExistingDirection = jDirection[index];

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		routeServiceClassSpinner = (Spinner) this
				.findViewById(R.id.Routeserviceclassspinner);
		// Same count-then-fetch pattern for service classes, reusing the same helper object.
		dbobj.open();
		Cursor curserviceclasscount = dbobj
				.getroutesscheduleServiceClassCount(RouteTag);
		curserviceclasscount.moveToFirst();
		jServiceClassCount = curserviceclasscount.getInt(0);
		curserviceclasscount.close();
		dbobj.close();
		if (jServiceClassCount > 0) {
			dbobj.open();
			Cursor curserviceclass = dbobj
					.getroutesscheduleServiceClass(RouteTag);
			curserviceclass.moveToFirst();
			jServiceClass = new String[jServiceClassCount];
			for (int j = 0; j < jServiceClassCount; j++) {
				jServiceClass[j] = curserviceclass.getString(0);
				curserviceclass.moveToNext();
			}
			curserviceclass.close();
			dbobj.close();

			ArrayAdapter<String> serviceclassadapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, jServiceClass);
			routeServiceClassSpinner.setAdapter(serviceclassadapter);
			// Reads the shared index field, which the direction listener also writes.
			ExistingServiceClass = jServiceClass[index];
		}
		routeServiceClassSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						index = parent.getSelectedItemPosition();
						ExistingServiceClass = jServiceClass[index];

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		routeScheduleClassSpinner = (Spinner) this
				.findViewById(R.id.Routescheduleclassspinner);
		// Same count-then-fetch pattern for schedule classes.
		dbobj.open();
		Cursor curscheduleclasscount = dbobj
				.getroutesscheduleClassCount(RouteTag);
		curscheduleclasscount.moveToFirst();
		jScheduleClassCount = curscheduleclasscount.getInt(0);
		curscheduleclasscount.close();
		dbobj.close();
		if (jScheduleClassCount > 0) {
			dbobj.open();
			Cursor curscheduleclass = dbobj.getroutesscheduleClass(RouteTag);
			curscheduleclass.moveToFirst();
			jScheduleClass = new String[jScheduleClassCount];
			for (int k = 0; k < jScheduleClassCount; k++) {
				jScheduleClass[k] = curscheduleclass.getString(0);
				curscheduleclass.moveToNext();
			}
			curscheduleclass.close();
			dbobj.close();

			ArrayAdapter<String> scheduleclassadapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, jScheduleClass);
			routeScheduleClassSpinner.setAdapter(scheduleclassadapter);
			ExistingScheduleClass = jScheduleClass[index];
		}
		routeScheduleClassSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						index = parent.getSelectedItemPosition();
						ExistingScheduleClass = jScheduleClass[index];

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Each click starts a new task; it reads the Existing* fields when its background step
		// runs.
		GetSchedulebt = (Button) findViewById(R.id.buttonroutedetailscalendar);
		GetSchedulebt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PrepareRouteDetailsSelectionData prdd = new PrepareRouteDetailsSelectionData(
						SFMuniTransitRouteDetailSelectionActivity.this);
				prdd.execute();
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The ad view is paused and resumed along with the activity and destroyed with it.
		mAdView.resume();
	}
	@Override
	public void onPause() {
		mAdView.pause();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {

		mAdView.destroy();
		super.onDestroy();
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Create the menu; older devices inflate it from the XML definition
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// API level 11 and above get the single action item from CreateMenu instead of the XML
		// menu.
		if (Build.VERSION.SDK_INT > 10)
			CreateMenu(menu);
		else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}

	private void CreateMenu(Menu menu) {

		// Item id 0 shown always as an action; MenuChoice on these levels ignores the id and
		// toggles the menu fragment.
		MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_exit.setIcon(R.drawable.menuicon);
			mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		return MenuChoice(item);
	}

	// Reaction to the menu selection
	private boolean MenuChoice(MenuItem item) {
		// The menu fragment is found by the tag MENU_FRAGMENT: if it is visible it is removed,
		// otherwise a new one is added over the content. When none exists the lookup gives null,
		// isVisible throws, and the catch block adds the fragment, so the first press opens the
		// menu.
		if (Build.VERSION.SDK_INT > 10) {
			SFMuniTransitMenuFragmentActivity menufragment = (SFMuniTransitMenuFragmentActivity) getFragmentManager()
					.findFragmentByTag("MENU_FRAGMENT");
			try {
				if (menufragment.isVisible()) {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				} else {
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					SFMuniTransitMenuFragmentActivity menufragmt = new SFMuniTransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt,
							"MENU_FRAGMENT");
					fragmentTransaction.commit();
				}

			} catch (Exception e1) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				SFMuniTransitMenuFragmentActivity menufragmt = new SFMuniTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt,
						"MENU_FRAGMENT");
				fragmentTransaction.commit();
			}
		} else {
			// On older devices the items work only with a connection; most of them finish this
			// screen after starting the next one, but viewfavorites leaves it on the back stack.
			if(data_connection_flag){
			switch (item.getItemId()) {

			case R.id.rtarrivals:
				// ActivityFlag must be set before execute, since PrepareRouteData reads it in
				// onPostExecute to choose the destination.
				ActivityFlag = 2;
				PrepareRouteData prdd = new PrepareRouteData(this);
				prdd.execute();
				return (true);
			case R.id.managefavorites:
				Intent i = new Intent(
						"com.solsavel.SFMuniTransitManageFavoriteLocationsActivity");
				startActivity(i);
				finish();
				return (true);
			case R.id.viewfavorites:
				Intent a = new Intent(
						"com.solsavel.SFMuniTransitDisplayMapActivity");
				startActivity(a);
				return (true);
			case R.id.setproximityalert:
				Intent b = new Intent(
						"com.solsavel.SFMuniTransitSelectAlertLocationActivity");
				startActivity(b);
				finish();
				return (true);
			case R.id.routeschedule:
				ActivityFlag = 0;
				PrepareRouteData prod = new PrepareRouteData(this);
				prod.execute();
				return (true);
			case R.id.vehicletracking:
				ActivityFlag = 1;
				PrepareRouteData pd = new PrepareRouteData(this);
				pd.execute();
				return (true);
			case R.id.tripplanner:
				Intent tp = new Intent(
						"com.solsavel.SFMuniTransitTripSourceActivity");
				startActivity(tp);
				finish();
				return (true);
			case R.id.places:
				Intent pl = new Intent(
						"com.solsavel.SFMuniTransitSurfPlacesActivity");
				startActivity(pl);
				finish();
				return (true);
			case R.id.exit:
				// Opens the home screen, finishes this activity and then ends the process with
				// System.exit.
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				System.exit(0);
				return (true);
			}
			// An unmatched id returns false so the framework can handle the item.
			return false;
			
			}
			else {
				// Offline, a dialog explains that a connection is needed and the method still
				// returns true.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle("Connectivity");
				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
		 
				// On pressing OK button
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
		 
				            public void onClick(DialogInterface dialog, int which) {
				            	dialog.dismiss();
				            }
				        });
		 
				// Showing Alert Message
				alertDialog.create().show();
				
				
			}
		}

		return (true);
	}

	/*
     * This method enables us to make use of the backbutton. Once pressed move
     * to the route selection screen, or warn when there is no data connection
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The back key is always consumed here: online it opens route selection and finishes,
            // offline it only shows the connectivity dialog and the user stays on this screen.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            	if(data_connection_flag){
            		Intent i = new Intent(
							 "com.solsavel.SFMuniTransitRouteSelectionActivity");
					startActivity(i);
					finish();
            	}
            	else {
            		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    				alertDialog.setTitle("Connectivity");
    				alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
    		 
    				// On pressing OK button
    				alertDialog.setPositiveButton("OK",
    						new DialogInterface.OnClickListener() {
    		 
    				            public void onClick(DialogInterface dialog, int which) {
    				            	dialog.dismiss();
    				            }
    				        });
    		 
    				// Showing Alert Message
    				alertDialog.create().show();
            	}
                    return true;
            }
            return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Builds the schedule calendar HTML off the main thread and, on success and with a connection,
     * hands it to the schedule web view screen.
     */
    private class PrepareRouteDetailsSelectionData extends
	 AsyncTask<Void, Object, String> {

 /**
  * Starts as Success and becomes Failure only when the build throws; onPostExecute compares
  * against this exact string.
  */
 private String task = "Success";
 private String htmlcontent = null;
 private SFMuniTransitRouteDetailSelectionActivity activityref;

 public PrepareRouteDetailsSelectionData(
		 SFMuniTransitRouteDetailSelectionActivity activityref) {
     this.activityref = activityref;
 }

 @Override
 protected void onPreExecute() {

     // Stored on the activity field so onPostExecute can dismiss it through activityref.
     this.activityref.dialog = new ProgressDialog(activityref);
     activityref.dialog.setMessage("Loading Schedule Calendar..Please Wait");
     activityref.dialog.show();
 }

 @Override
 protected String doInBackground(Void... params) {

     try {
    	 
   	   // A fresh helper replaces dbnew before the feed utilities are built around it and gvref.
   	   dbnew = new SFMuniTransitDbUtilities(
			SFMuniTransitRouteDetailSelectionActivity.this);
			 SFMuniTransitFeedUtilities proutedetailsobj = new SFMuniTransitFeedUtilities(dbnew,gvref);
			 // Uses the current selections; the result is kept in htmlcontent for onPostExecute to
			 // pass as an extra.
			 htmlcontent= proutedetailsobj.Preparehtmlschedule(RouteName, RouteTag, ExistingDirection, ExistingServiceClass, ExistingScheduleClass);

     } catch (Exception e) {
         e.printStackTrace();
         task = "Failure";
     }
	// This returns "Failure" when the build throws, and onPostExecute then stays on this screen.
	return task;

 }

 @Override
 protected void onProgressUpdate(Object... values) {

 }

 @Override
 protected void onPostExecute(String result) {
     // Dismissed before the result check, so the failure toast does not leave the progress dialog
     // on screen.
     if (activityref.dialog.isShowing()) {
         activityref.dialog.dismiss();
     }
     if (!result.equals("Success")) {
         Toast.makeText(getApplicationContext(), "Could not load schedule calendar", Toast.LENGTH_SHORT).show();
         return;
     }
     
     // Only with a connection are the HTML, route name and route tag passed to the web view
     // screen, after which this screen finishes.
     if(data_connection_flag) {
    	 Intent i = new Intent(
				"com.solsavel.SFMuniTransitScheduleWebViewActivity");
		i.putExtra("HTMLCalendar", htmlcontent);
		i.putExtra("RouteName", RouteName);
		i.putExtra("RouteTag", RouteTag);
		startActivity(i);
		finish();
     }
     else {
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					SFMuniTransitRouteDetailSelectionActivity.this);
    		alertDialog.setTitle("Connectivity");
    		alertDialog
    				.setMessage("Please enable data or WiFi connection for proper functionality of this app");

    		// On pressing OK button
    		alertDialog.setPositiveButton("OK",
    				new DialogInterface.OnClickListener() {

    					public void onClick(DialogInterface dialog, int which) {
    						dialog.dismiss();
    					}
    				});

    		// Showing Alert Message
    		alertDialog.create().show();
    	}
		 
	 }

}
 /**
  * Shows a progress dialog, rebuilds the database and feed helpers in the background, then opens
  * the screen chosen by ActivityFlag.
  */
 private class PrepareRouteData extends AsyncTask<Void, Object, String> {

	    private String task = "Success";
	    private SFMuniTransitRouteDetailSelectionActivity activityref;

	    public PrepareRouteData(SFMuniTransitRouteDetailSelectionActivity activityref) {
	        this.activityref = activityref;
	    }

	    @Override
	    protected void onPreExecute() {

	        this.activityref.dialog = new ProgressDialog(activityref);
	        activityref.dialog.setMessage("Loading Route List..Please Wait");
	        activityref.dialog.show();

	    }

	    @Override
	    protected String doInBackground(Void... params) {

	        try {

	        	// Any exception is only printed; the task still reports Success.
	        	dbnew = new SFMuniTransitDbUtilities(
	        			SFMuniTransitRouteDetailSelectionActivity.this);
	        	new SFMuniTransitFeedUtilities(dbnew, gvref);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
			// task is never reassigned in this class, so this returns Success every time, and
			// onPostExecute does not read the result.
			return task;

	    }

	    @Override
	    protected void onProgressUpdate(Object... values) {

	    }

	    @Override
	    protected void onPostExecute(String result) {
	        if (activityref.dialog.isShowing()) {
	            activityref.dialog.dismiss();
	        }

	        // With a connection, the flag value picks the destination, and that destination
	        // replaces this screen through finish; the shown code sets only 0, 1 or 2.
	        if(data_connection_flag) {
	        	if(ActivityFlag == 0) {
	        Intent i = new Intent(
					"com.solsavel.SFMuniTransitRouteSelectionActivity");
			startActivity(i);
			finish();
	        	}
	        	else if (ActivityFlag == 1) {
	        		Intent i = new Intent(
	        				"com.solsavel.SFMuniTransitVehicleTrackActivity");
	        		startActivity(i);
	        		finish();
	        	}
	        	else if (ActivityFlag == 2) {
	        		Intent i = new Intent(
	        				"com.solsavel.SFMuniTransitRealTimeBrowseByRouteStopActivity");
	        		startActivity(i);
	        		finish();
	        	}
	        }
	        else {
           		// Offline, only this dialog is shown and the user stays on this screen.
           		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						activityref);
           		alertDialog.setTitle("Connectivity");
           		alertDialog
           				.setMessage("Please enable data or WiFi connection for proper functionality of this app");

           		// On pressing OK button
           		alertDialog.setPositiveButton("OK",
           				new DialogInterface.OnClickListener() {

           					public void onClick(DialogInterface dialog, int which) {
           						dialog.dismiss();
           					}
           				});

           		// Showing Alert Message
           		alertDialog.create().show();
           	}  
	    	
	    }

	}
}

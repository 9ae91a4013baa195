/*
 * Lets the user name a map location whose coordinates arrive as intent extras, and stores it as a
 * favorite. Before saving it checks that the name is non-empty, that the coordinates are not both
 * zero, and that no favorite with that name exists. onCreate wires the save button and records
 * once whether a network is available; that flag then gates the legacy menu, the back key and the
 * route-loading task. Legacy menu items either start other screens by action string or set
 * ActivityFlag and run PrepareRouteData, whose onPostExecute reads that flag to pick the next
 * screen. On API 11 and up the menu instead toggles a slide-in menu fragment.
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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SFMuniTransitSaveFavoriteLocationActivity extends Activity {
	/**
	 * Coordinates come from the launching intent and both default to 0; the pair (0,0) is treated
	 * as no location and blocks saving.
	 */
	private float latitude;
	private float longitude;
	private Button Savebt;
	private TextView FavName;
	private String FavNameValue;
	private SFMuniTransitDbUtilities dbnew;
	private ProgressDialog dialog;
	/**
	 * Set once in onCreate from the network check and never refreshed; an exception during setup
	 * leaves it false, which blocks navigation below.
	 */
	private boolean data_connection_flag;
	/**
	 * Selects the screen PrepareRouteData opens: 0 route selection, 1 vehicle tracking, 2
	 * real-time arrivals by route and stop.
	 */
	private int ActivityFlag=0;
	/**
	 * Passed with dbnew into the feed utilities here and again in PrepareRouteData.
	 */
	private SFMuniTransitGlobalVariables gvref=new SFMuniTransitGlobalVariables();
	private AdView mAdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.savefavorite_location);
		mAdView = (AdView) findViewById(R.id.adViewAll);
		AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		data_connection_flag=false;
		try
		{			
			dbnew =new SFMuniTransitDbUtilities(this);
			// The feed utilities object is built only for its constructor's work; no reference is
			// kept.
			new SFMuniTransitFeedUtilities(dbnew,gvref);

			if (!SFMuniTransitFeedUtilities.isNetworkAvailable(this))
			{   data_connection_flag=false;    
			}
			else
			{   data_connection_flag=true; 	
			}		
		}
		catch(Exception e){ e.printStackTrace();}

		latitude = getIntent().getFloatExtra("FavoriteLatitude", 0);
		longitude = getIntent().getFloatExtra("FavoriteLongitude", 0);
	
		FavName = (TextView)findViewById(R.id.FavNameedittext);
		Savebt  = (Button)findViewById(R.id.favsavebutton);
		Savebt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int stopcount=0;
				FavNameValue=FavName.getText().toString();
				// An empty name skips all saving and shows the prompt toast in the else branch at
				// the end.
				if((FavNameValue!=null) && !(FavNameValue.equalsIgnoreCase("")))
				{
				// An exact float comparison works here because missing extras come back as exactly
				// 0.
				if((latitude==0f)&&(longitude==0f))
				{				
					Toast toast = Toast.makeText(getApplicationContext(),
							"Not a valid location.Cannot save with latitude: "+latitude+" and longitude: "+longitude ,Toast.LENGTH_LONG);
					toast.show();
					
				}
				else
				{  // Save the value to database ...Get the name and lat lon values from previous activity and insert into favorites table
					try
					{
						// A fresh local helper is used for the check and the insert; it shadows
						// the field of the same name.
						SFMuniTransitDbUtilities dbnew =new SFMuniTransitDbUtilities(SFMuniTransitSaveFavoriteLocationActivity.this);
											
						try{   dbnew.open();
						// The cursor's first column holds the count of favorites with this name.
						// If this query throws, stopcount stays 0 and the insert below still runs.
						Cursor curstopexistscount = dbnew.getCountFavoriteLocationByName(FavNameValue);
						curstopexistscount.moveToFirst();			
						stopcount=curstopexistscount.getInt(0);			
						curstopexistscount.close();
						dbnew.close();
						}
						catch(Exception e){ e.printStackTrace(); }
						if(stopcount>0)
						{   Toast toastnew = Toast.makeText(getApplicationContext(),
											"Stopname already exists.Please enter a new name" , Toast.LENGTH_SHORT);
							toastnew.show();
						}
						else
						{ dbnew.insertFavoriteLocation(FavNameValue, latitude, longitude,"","");						
						  AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitSaveFavoriteLocationActivity.this);
						  alertDialog.setTitle("Favorite Location");
						  alertDialog.setMessage("Favorite Location saved successfully.");				
						  // The OK button only closes the dialog; the activity stays open with the
						  // entered name still in the field.
						  alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							  public void onClick(DialogInterface dialog,int which) {
								dialog.cancel();
							  	}
						  });		
						  alertDialog.create().show();
						}
						
					}
					catch(Exception e){
						Toast toast = Toast.makeText(getApplicationContext(),
								"Failed to save",Toast.LENGTH_LONG);
						toast.show();
					    e.printStackTrace();}
					
					
				}
				}
				else
				{
					Toast toastnew = Toast.makeText(getApplicationContext(),
							"Please enter a name for the favorite location" , Toast.LENGTH_LONG);
					toastnew.show();
				}

			}
		});

	}
	@Override
	public void onResume() {
	    super.onResume();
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
	public void onStop(){
		super.onStop();
	}
	@Override
	public void onConfigurationChanged(Configuration conf){
		super.onConfigurationChanged(conf);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		// API 11 and above get a single action-bar item added in code; older versions inflate the
		// full XML menu whose item ids MenuChoice switches on.
		if(Build.VERSION.SDK_INT>10)
			CreateMenu(menu);
		else
			getMenuInflater().inflate(R.menu.actransit_menu, menu);
		return true;
	}
	
	private void CreateMenu(Menu menu)	{
		// Item id 0 matches no case in MenuChoice, which on these versions never looks at the id.
		MenuItem mnu_exit = menu.add(0,0,0, "Item_Exit");		
      	{
          mnu_exit.setIcon(R.drawable.menuicon);
          mnu_exit.setShowAsAction(
              MenuItem.SHOW_AS_ACTION_ALWAYS);
      	}		
	}
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return MenuChoice(item);
    }
  
    private boolean MenuChoice(MenuItem item) {
    	// On API 11 and up, any item toggles the fragment tagged MENU_FRAGMENT: it is removed if
    	// visible and added over the content view otherwise.
    	if(Build.VERSION.SDK_INT>10)
    	{
    		SFMuniTransitMenuFragmentActivity menufragment= (SFMuniTransitMenuFragmentActivity)
        			getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
        	try{ 
        		// When no fragment has that tag, menufragment is null, isVisible throws, and the
        		// catch block adds a new one; this is how the first press opens the menu.
        		if (menufragment.isVisible()) {  
        			FragmentManager fragmentManager = getFragmentManager();
        	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        	        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        	        fragmentTransaction.remove(menufragment);
        	        fragmentTransaction.commit();
        	    }
        	    else{
        	    	FragmentManager fragmentManager = getFragmentManager();
        	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        	        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        	    	SFMuniTransitMenuFragmentActivity menufragmt = new SFMuniTransitMenuFragmentActivity();
        	        fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT"); 
        	        fragmentTransaction.commit();
        	    }
           	}
        	catch(Exception e1)
        	{
        		FragmentManager fragmentManager = getFragmentManager();
    	        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    	        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
    	    	SFMuniTransitMenuFragmentActivity menufragmt = new SFMuniTransitMenuFragmentActivity();
    	        fragmentTransaction.add(android.R.id.content, menufragmt, "MENU_FRAGMENT"); 
    	        fragmentTransaction.commit();       	        
        	}
    	}
    	else
    	{
    	// Legacy path: if no connection was recorded at startup, every item only shows the
    	// connectivity alert.
    	if(data_connection_flag) 
    	{	
    		 switch (item.getItemId()) {
             case R.id.rtarrivals:
            	 // ActivityFlag must be set before execute, because onPostExecute reads it to
            	 // choose the target screen.
            	 ActivityFlag=2;
            	 PrepareRouteData prdd=new PrepareRouteData(this);
				 prdd.execute();
                 return true;
             case R.id.managefavorites:
             	Intent i = new Intent("com.solsavel.SFMuniTransitManageFavoriteLocationsActivity");
	         	startActivity(i);
	         	finish();
	         	return true;
             case R.id.viewfavorites:            	 
             	Intent a = new Intent("com.solsavel.SFMuniTransitDisplayMapActivity");
             	startActivity(a);
            	return true;
             case R.id.setproximityalert:            	 
            	Intent b = new Intent("com.solsavel.SFMuniTransitSelectAlertLocationActivity");
             	startActivity(b);
             	finish();
	            return true;      
             case R.id.routeschedule:
            	 ActivityFlag=0;
                 PrepareRouteData prod=new PrepareRouteData(this);
                 prod.execute(); 
            	return true;
             case R.id.vehicletracking:
            	 ActivityFlag=1;
                 PrepareRouteData pd=new PrepareRouteData(this);
				 pd.execute();
	            return true;   
	        case R.id.tripplanner:
	            Intent tp = new Intent("com.solsavel.SFMuniTransitTripSourceActivity");
	         	startActivity(tp);
	         	finish();
	            return true;
	        case R.id.places:
	            Intent pl = new Intent("com.solsavel.SFMuniTransitSurfPlacesActivity");
	         	startActivity(pl);
	         	finish();
	            return true;
	        // Exit sends the user to the home screen, finishes, then ends the process; System.exit
	        // does not return, so the return after it is not reached.
	        case R.id.exit:
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				System.exit(0);
			return true;
	        default:
	        	return false;
    		 }
    	}
    		else
    		{
    			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
   		        alertDialog.setTitle("Connectivity");
   		        alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
   		        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
   		        	public void onClick(DialogInterface dialog, int which) {
   		        	dialog.dismiss();
   		        	}
   		        });
   		        alertDialog.create().show();
    		}   		
    	}
    	// Reached after the fragment toggle or the connectivity alert; the item counts as handled
    	// either way.
    	return true;
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is always consumed: with a connection it opens the main activity and
		// finishes this one, otherwise it shows the alert and stays.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(data_connection_flag) 
			{
			Intent i= new Intent(this,SFMuniTransitMainActivity.class);
			startActivity(i);
			finish();
			ret = true;
			}
			else
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
   		        alertDialog.setTitle("Connectivity");
   		        alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
   		        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
   		        	public void onClick(DialogInterface dialog, int which) {
   		        	dialog.dismiss();
   		        	}
   		        });
   		        alertDialog.create().show();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}		
		return ret;
		
	}	
	
	 /**
	  * Shows a progress dialog, rebuilds the database and feed helpers off the UI thread, then
	  * opens the screen chosen by ActivityFlag. It holds the activity explicitly for the dialog
	  * but reads the other outer fields directly.
	  */
	 private class PrepareRouteData extends AsyncTask<Void, Object, String> {
			private String task="Success";
			private SFMuniTransitSaveFavoriteLocationActivity activityref;
			public PrepareRouteData(SFMuniTransitSaveFavoriteLocationActivity activityref){
				this.activityref=activityref;
			}
			@Override
			protected void onPreExecute() {
				// The dialog is stored on the activity so onPostExecute can dismiss it.
				activityref.dialog= new ProgressDialog(activityref);
				activityref.dialog.setMessage("Loading Route List..Please Wait");
				activityref.dialog.show();
			}
			@Override
			protected String doInBackground(Void... params) 
			{   
				try
				{
					// Reassigns the outer dbnew field, replacing the helper made in onCreate;
					// exceptions are only printed and the task still returns normally.
					dbnew =new SFMuniTransitDbUtilities(SFMuniTransitSaveFavoriteLocationActivity.this);
					new SFMuniTransitFeedUtilities(dbnew,gvref);
				}
				catch(Exception e)
				{
					e.printStackTrace();
			    }
					
				// Always "Success", and onPostExecute does not read the result.
				return task;
			}

			@Override
			protected void onProgressUpdate(Object... params) {	
			}

			@Override
			protected void onPostExecute(String result) {
				
				
                if(activityref.dialog.isShowing()){
                	activityref.dialog.dismiss();
                }
				// Uses the flag from onCreate rather than a fresh check. An ActivityFlag outside 0
				// to 2 opens nothing and leaves this activity in place.
				if(data_connection_flag) 
		    	{        	
					if(ActivityFlag==0)
			        {Intent i = new Intent("com.solsavel.SFMuniTransitRouteSelectionActivity");
		    		startActivity(i);
		    		finish();
			        }
			        else if(ActivityFlag==1)
			        {Intent i = new Intent("com.solsavel.SFMuniTransitVehicleTrackActivity");
		    		startActivity(i);
		    		finish();
			        }
				    else if(ActivityFlag==2)
				    {Intent i = new Intent("com.solsavel.SFMuniTransitRealTimeBrowseByRouteStopActivity");
		    		startActivity(i);
		    		finish();
				    }
		    	}
	    		else
	    		{
	    			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);
	   		        alertDialog.setTitle("Connectivity");
	   		        alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
	   		        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	   		        	public void onClick(DialogInterface dialog, int which) {
	   		        	dialog.dismiss();
	   		        	}
	   		        });
	   		        alertDialog.create().show();
	    		}    		
								
               
			}
		}
}

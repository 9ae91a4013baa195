/*
 * Shows a grid of seven place categories, each an image with a label, and sends a tap to a detail
 * screen with the tapped position. It also sets up the transit menu and an ad banner. The network
 * is checked once in onCreate, and that stored flag then decides whether a grid tap, a menu choice
 * on older devices, the back key or a finished background load navigates or only shows a
 * connectivity alert. Route-based menu choices record the target screen in ActivityFlag and start
 * PrepareRouteData, which rebuilds the database and feed helpers off the UI thread before opening
 * that screen.
 */
package com.solsavel.sfmunitransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;


public class SFMuniTransitSurfPlacesActivity extends Activity {
	
	/**
	 * Created with the activity and passed, together with dbnew, to every
	 * SFMuniTransitFeedUtilities built here, in onCreate and again in PrepareRouteData.
	 */
	private SFMuniTransitGlobalVariables gvref= new SFMuniTransitGlobalVariables();
	private SFMuniTransitDbUtilities dbnew;
	/**
	 * Target chosen before PrepareRouteData runs and read in its onPostExecute: 0 route selection,
	 * 1 vehicle tracking, 2 real-time arrivals by route and stop.
	 */
	private int ActivityFlag=0;
	/**
	 * Set only in onCreate, so later taps and key presses reuse the network state from when the
	 * screen was created.
	 */
	private boolean data_connection_flag;
	
	 /**
	  * Created in PrepareRouteData.onPreExecute and dismissed in its onPostExecute through the
	  * task's activity reference.
	  */
	 private ProgressDialog dialog;
	 private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surfplaces_layout);

		mAdView = (AdView) findViewById(R.id.adViewAll);
		mAdView.loadAd(new AdRequest.Builder().build());
		
		// Locks the screen to portrait and keeps it on while this activity is in front.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
        // Starts false, so if creating the helpers below throws before the network check, every
        // connectivity-gated action shows the alert instead of navigating.
        data_connection_flag=false;
		
		try{
		dbnew=new SFMuniTransitDbUtilities(this);
		// The instance is not kept; only its construction runs here.
		new SFMuniTransitFeedUtilities(dbnew,gvref);
		if(!SFMuniTransitFeedUtilities.isNetworkAvailable(SFMuniTransitSurfPlacesActivity.this))
			data_connection_flag=false;
        else
        	data_connection_flag=true;
		
		}catch(Exception e){e.printStackTrace();}
		
		
		GridView gridview = (GridView) findViewById(R.id.PlacesgridView);
        // The adapter uses the position as both item and id, so position here runs from 0 to 6,
        // matching imageIDs.
        gridview.setAdapter(new ImageAdapter(this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent,View v,int position,long id){
        		if(data_connection_flag==true){
				 // Opens the detail screen through an action string rather than a class. IMAGEID
				 // carries the grid position, so tapping Dining sends 5, and this screen then
				 // closes.
				 Intent i =new Intent("com.solsavel.SFMuniTransitBrowsePlacesDetailActivity");
				 i.putExtra("IMAGEID",position);
				 startActivity(i);
				 finish();
        		}
        		else{
        			 AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitSurfPlacesActivity.this);
        			 alertDialog.setTitle("Connectivity");
        			 alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
        			 alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        					public void onClick(DialogInterface dialog, int which) {
        					dialog.dismiss();
        					}
        					});

        			// Showing Alert Message
        			alertDialog.create().show();
        		}
			 }
        });
	}
	
	 @Override
	 public void onResume() {
	 super.onResume();
	 // The ad is resumed after the superclass call and paused before it in onPause.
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
  
    }
	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);  
		// API level 11 and above gets the single item from CreateMenu; older levels inflate the
		// XML menu whose ids MenuChoice switches on.
		if(Build.VERSION.SDK_INT > 10)
			CreateMenu(menu);
		else{
			MenuInflater mi = getMenuInflater();
			mi.inflate(R.menu.actransit_menu, menu);
		}
    	return true;
    }
		
	   private void CreateMenu(Menu menu)
	   {
	         
	       // Group 0, id 0, order 0. On API 11 and above MenuChoice ignores the id, so any
	       // selection toggles the menu fragment.
	       MenuItem mnu_exit = menu.add(0, 0, 0, "Item_Exit");
	       {
	            mnu_exit.setIcon(R.drawable.menuicon);
	            mnu_exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        }
	       
	       
	   }
	   
	   @Override
	    public boolean onOptionsItemSelected(MenuItem item) 
	    {
	        return MenuChoice(item);
	    }

	    /**
	     * Returns true in every path except the default case of the older-API switch when
	     * connected, which returns false so the superclass can handle unknown ids.
	     */
	    private boolean MenuChoice(MenuItem item) 
	    {
	    	if(Build.VERSION.SDK_INT > 10){
	    		 
	    		// Looks up a menu fragment by the same tag used when adding it, so a second press
	    		// finds the one added by the first.
	    		SFMuniTransitMenuFragmentActivity menufragment=(SFMuniTransitMenuFragmentActivity)
	    	    		getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	    			try{
	    				
	    		    // If no fragment has that tag, the lookup gives null, the call here throws,
	    		    // and control passes to the catch block below.
	    		    if (menufragment.isVisible())
	    		    {
	    		    	
	    		    	FragmentManager fragmentManager = getFragmentManager();
	    		        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    		        // The same slide animations are set whether the fragment is being removed
	    		        // or added.
	    		        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, 
	    		        		R.anim.slide_out_right);
	    		        fragmentTransaction.remove(menufragment);
	    		        fragmentTransaction.commit();
	    		    	
	    		    	}
	    		    else{
	    		    	
	    		    	
	    		    	FragmentManager fragmentManager = getFragmentManager();
	    		        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    		        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, 
	    		        		R.anim.slide_out_right);
	    		        
	    		        SFMuniTransitMenuFragmentActivity menufragmt=new SFMuniTransitMenuFragmentActivity();
	    		        // Adds the fragment over the whole activity content area.
	    		        fragmentTransaction.add(android.R.id.content, menufragmt,
	    	    				   "MENU_FRAGMENT");
	    		        fragmentTransaction.commit(); 
	    		    	}
	    		    }
	    			catch(Exception e1){
	    				// no menu fragment yet: add a new one
	    		    	FragmentManager fragmentManager = getFragmentManager();
	    		        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	    		        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, 
	    		        		R.anim.slide_out_right);
	    		        
	    		        SFMuniTransitMenuFragmentActivity menufragmt=new SFMuniTransitMenuFragmentActivity();
	    		        fragmentTransaction.add(android.R.id.content, menufragmt,
	    	    				   "MENU_FRAGMENT");
	    		        fragmentTransaction.commit(); 
	    		    	
	    		    }
	    		
	    		
	    	}
	    	
	    	else{
	    	  // On older API levels the network flag is checked before the switch, so with no
	    	  // connection every item, exit included, falls through to the alert below.
	    	  if(data_connection_flag==true){
	      switch (item.getItemId()) 
	        {
	        case R.id.rtarrivals:
	        {
	        	// Each route-based choice sets its target before starting the task, since
	        	// onPostExecute reads ActivityFlag only after the background work ends.
	        	ActivityFlag=2;
				 PrepareRouteData prdd=new PrepareRouteData(this);
		    		prdd.execute();
		    		return true;
	        }
		    case R.id.managefavorites:
		    {
		        	Intent i =new Intent("com.solsavel.SFMuniTransitManageFavoriteLocationsActivity");
					startActivity(i);
					finish();
					return true;
		    }
			    case R.id.viewfavorites:        
			    { 	Intent a =new Intent("com.solsavel.SFMuniTransitDisplayMapActivity");
	        	startActivity(a);
			    	return true;
			    }	
	        case R.id.setproximityalert:        
	        { 
	        	Intent b =new Intent("com.solsavel.SFMuniTransitSelectAlertLocationActivity");
	        	startActivity(b);
	        	finish();
	        	return true;
	        	}
	    	                     
	        case R.id.routeschedule:        
	        { 
	        	ActivityFlag=0;
	        		 PrepareRouteData prod=new PrepareRouteData(this);
		    		prod.execute();
		    		return true;
	        	}    
			    
			    
			    case R.id.vehicletracking:        
			    { 
			    		ActivityFlag=1;
			    		
			    		 PrepareRouteData pd=new PrepareRouteData(this);
				    		pd.execute();
				    		return true;
			    }
			   case R.id.tripplanner:
			    {
			    	 Intent tp=new Intent("com.solsavel.SFMuniTransitTripSourceActivity"); 
			    	startActivity(tp);
			    	finish();
			    	return true;
			    	
			    }
			    case R.id.places:
			    {
			    	// Restarts this same screen as a new instance and closes the current one.
			    	Intent pl=new Intent("com.solsavel.SFMuniTransitSurfPlacesActivity"); 
		        	startActivity(pl);
		        	finish();
		        	return true;
			    }    
		        
			    
			    case R.id.exit:
				 {
					    // Sends the user to the home screen, closes this activity and then ends
					    // the process.
					    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
					    homeIntent.addCategory( Intent.CATEGORY_HOME );
					    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(homeIntent);
					    finish();
					    System.exit(0);
					    return true;        
					
				 }	    
	         default:        
		        	return false;    
		      }//end switch
	    	  }
	    	  // Reached only on older API levels with no connection, after the switch is skipped.
	    	  AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitSurfPlacesActivity.this);
			  alertDialog.setTitle("Connectivity");
			  alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
			  alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					}
					});

			  // Showing Alert Message
			  alertDialog.create().show();
            }//end else
	    	return true;
	  
	    }//end menuchoice
	
	    
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result=false;		

			// Back returns to the main activity when connected and otherwise only shows the alert.
			// Either way result is true, so the default back handling, which would close this
			// screen, is not run.
			if (keyCode == KeyEvent.KEYCODE_BACK)    {
				if(data_connection_flag==true){
				Intent i =new Intent(SFMuniTransitSurfPlacesActivity.this,SFMuniTransitMainActivity.class);
				startActivity(i);
				finish();
				}
				else{
					 AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitSurfPlacesActivity.this);
		  			 alertDialog.setTitle("Connectivity");
		  			 alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
		  			 alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		  					public void onClick(DialogInterface dialog, int which) {
		  					dialog.dismiss();
		  					}
		  					});

		  			// Showing Alert Message
		  			alertDialog.create().show();
					
				}
			       result=true;
		    }

			else{
			       // Any other key goes to the superclass, and its return value is passed back.
			       result = super.onKeyDown(keyCode, event);  
			}

			return result;
		}
	    
	    
	    /**
	     * Order matters: getView labels positions 0 to 6 as Popular, Nature, Entertainment,
	     * Education, Worship, Dining and Bar, and these drawables must line up with those labels.
	     */
	    Integer[] imageIDs={R.drawable.places_popular,R.drawable.places_nature,R.drawable.places_entertainment,
	    		R.drawable.places_education,R.drawable.places_worship,R.drawable.places_dining,R.drawable.places_bar};
	    
	    
	    /**
	     * An inner, non-static class, so it reads the outer imageIDs array and the count follows
	     * that array's length of seven.
	     */
	    public class ImageAdapter extends BaseAdapter 
	    {
	         private Context context;
	  
	
				public ImageAdapter(Context c) 
	            {
	                 context = c;
	           
	            }
	                
	            @Override
				public int getCount() 
	            {
	                 return imageIDs.length;
	            }
	            
	            @Override
				public Object getItem(int position) 
	            {
	                 // The position serves as both item and id, so no separate data list is kept.
	                 return position;
	            }
	            
	            @Override
				public long getItemId(int position) 
	            {
	                 return position;
	            }
	            
	            @Override
				public View getView(int position, View convertView, ViewGroup parent)
	 
	            {
	    		  View MyView = convertView;
	                 // Only a new view is inflated here; text and image are bound below for new and reused views alike.
	                 if(convertView == null) 
	                 {
	                	  
	                	  LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                	 
	                	  
	              		MyView = inflater.inflate(R.layout.grid_item, null);       
	                 }
	                	  
		                	  TextView tv = (TextView) MyView.findViewById(R.id.grid_item_text);  
		                	  // The labels are hard-coded by position. A position past 6 keeps
		                	  // whatever text the view already had, while the imageIDs lookup
		                	  // below would throw.
		                	  if(position==0){
		                		  tv.setText("Popular");
		                	 }
		                	  else if(position==1){
			                		  tv.setText("Nature");
			                	 }
		                	  else if(position==2){
			                		  tv.setText("Entertainment");
			                	 }
		                	  else if(position==3){
			                		  tv.setText("Education");
			                	 }
		                	  else if(position==4){
			                		  tv.setText("Worship");
			                	 }
		                	  else if(position==5){
			                		  tv.setText("Dining");
			                	 }
		                	  else if(position==6){
			                		  tv.setText("Bar");
			                	 }
		                ImageView iv = (ImageView) MyView.findViewById(R.id.grid_item_image);
	                	// Set on every call, so a reused view gets the image for its new position.
	                	iv.setImageResource(imageIDs[position]);
	
	                 
	                 return MyView;
	            }
	            
	       }          
	    
	    
	    /**
	     * Shows a blocking progress dialog, rebuilds the database and feed helpers off the UI
	     * thread, then opens the screen chosen by ActivityFlag. When the helpers fail, the result is
	     * "Failure" and onPostExecute stays on this screen.
	     */
	    private class PrepareRouteData extends AsyncTask<Void,Object,String>{
			/**
			 * Starts as Success and is changed only when the inner catch sees an Exception. An
			 * Error caught by the outer block leaves it as Success.
			 */
			private String task="Success";
			/**
			 * Holds the activity so the progress dialog can be stored in and dismissed from its
			 * dialog field.
			 */
			private SFMuniTransitSurfPlacesActivity activityref;
			public PrepareRouteData(SFMuniTransitSurfPlacesActivity activityref){
				
				this.activityref=activityref;
			}
			@Override
			protected void onPreExecute(){
				// Runs on the UI thread before doInBackground, so the dialog is shown while the
				// helpers are being rebuilt.
				activityref.dialog=new ProgressDialog(activityref);
				activityref.dialog.setMessage("Loading Route List..Please Wait");
				activityref.dialog.show();
			}
			
			@Override
			protected String doInBackground(Void...params){
				try{
					try{
						// Replaces the activity's dbnew from the background thread, using the same
						// constructor calls as onCreate.
						dbnew=new SFMuniTransitDbUtilities(SFMuniTransitSurfPlacesActivity.this);
	    				new SFMuniTransitFeedUtilities(dbnew,gvref);
	    				}catch(Exception e){e.printStackTrace();task="Failure";}

				}
				
				catch(Throwable e){
				}
				return task;
			}
			
			@Override
			protected void onProgressUpdate(Object...params){
			}
			
			@Override
			protected void onPostExecute(String result){
				// Dismisses only if the dialog is still showing, since it may already have been
				// closed.
				if (activityref.dialog.isShowing()) {
					activityref.dialog.dismiss();
				}
				// On Failure, shows a toast and stays on this screen without checking the network
				// flag.
				if(!result.equals("Success")){
					Toast.makeText(getApplicationContext(), "Could not load route list", Toast.LENGTH_SHORT).show();
					return;
				}
				
				 // Uses the flag stored in onCreate again. On success with no connection, the
				 // alert is shown instead of navigating.
				 if(data_connection_flag==true){
	    		 // Each branch opens its target by action string and closes this screen. An
	    		 // ActivityFlag other than 0, 1 or 2 opens nothing.
	    		 if(ActivityFlag==0){
	    			 Intent i =new Intent("com.solsavel.SFMuniTransitRouteSelectionActivity");
	    			 startActivity(i);
	    			 finish();
	    		 }
	    		 else if(ActivityFlag==1){
	    			 Intent i =new Intent("com.solsavel.SFMuniTransitVehicleTrackActivity");
	    			 startActivity(i);
	    			 finish();
	    		 }
	    		 else if(ActivityFlag==2){
	    			 Intent i =new Intent("com.solsavel.SFMuniTransitRealTimeBrowseByRouteStopActivity");
	    			 startActivity(i);
	    			 finish();
	    		 }
				 }
	    		 else{
	    			 // The alert is built from the outer activity, because the task itself is not
	    			 // a Context.
	    			 AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitSurfPlacesActivity.this);
			  			 alertDialog.setTitle("Connectivity");
			  			 alertDialog.setMessage("Please enable data or WiFi connection for proper functionality of this app");
			  			 alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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

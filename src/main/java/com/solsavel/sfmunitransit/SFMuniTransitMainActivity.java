/*
 * Runs the app's main screen. On creation it loads a banner ad and records whether a network is
 * available. If the "first_time" marker file is missing, it shows a setup progress dialog that a
 * polling thread advances as each setup marker file appears. Each onResume starts a thread that
 * cycles through the routes in the database, builds a bulletin for each one and posts it to the
 * message board. A single location fix is either stored as a bounding box in shared preferences
 * or, after the save-location button, handed to a save activity. Menu items open other screens;
 * the shared gvref.InitializeMessage value (0, 1, 2) starts and stops the message thread.
 */
package com.solsavel.sfmunitransit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

public class SFMuniTransitMainActivity extends Activity{
	private AdView mAdView;
	/**
	 * Background message-board thread. Each onResume interrupts the old one before creating a new
	 * one, and onPause, onStop and onDestroy interrupt it.
	 */
	private Thread updateUIThread;
	/**
	 * Set by the setup-polling thread as each marker file is found. Each is reset to false in
	 * onCreate so a first run polls every stage.
	 */
	private boolean b_tables_created,b_routesonly_created,b_routesdirection_created,b_routesdirectionstop_created,
	b_stopsonly_created,b_routeschedule_created,b_routescheduledetails_created,b_routepath_created,b_index_created,b_places_created;
	private ImageView RateApp,SaveCurrentLoc;
	private TextView tvfiller,tvfiller1;
	private String BulletinBody,RouteTag,RouteName; 
	private FileInputStream fis;
	/**
	 * file_exists is true once "first_time" can be opened; the message thread only reads the
	 * database while it is true. data_connection_flag is set once in onCreate and decides whether
	 * menu items launch screens or show the connectivity alert.
	 */
	private boolean file_exists,data_connection_flag;
	/**
	 * progressDialog is built by onCreateDialog(1), dialog by PrepareRouteData, and prgdialog by
	 * the save-location confirmation.
	 */
	private ProgressDialog progressDialog,dialog,prgdialog;
	/**
	 * Shared with every SFMuniTransitFeedUtilities created here. The route messages are read back
	 * from it (MessageText, messagestopslist, MessagesStopsListCount), and InitializeMessage
	 * drives the message thread.
	 */
	private SFMuniTransitGlobalVariables gvref=new SFMuniTransitGlobalVariables();
	private boolean alarmDReminderEvents; 
	/**
	 * 0 sends a location fix to the bounding-box branch of MyLocationListener; 1 sends it to the
	 * save-favorite branch. Only onCreate sets it back to 0.
	 */
	private int savefavlocationflag;
	private float favlatitude,favlongitude,latmax,latmin,lonmax,lonmin;
	LocationListener locationListener;
	private Criteria criteria;
	private String ServiceProvider;
	private LocationManager lm;
	/**
	 * Picks which screen PrepareRouteData opens: 0 is route selection, 1 is vehicle tracking, 2 is
	 * real-time arrivals.
	 */
	private int ActivityFlag;
	/**
	 * Replaced by each PrepareMessageBody call and each AsyncTask run, so it holds the most recent
	 * instance.
	 */
	private SFMuniTransitDbUtilities dbnew;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reset before super.onCreate so both flags start at 0 for every new instance.
		savefavlocationflag=0;ActivityFlag=0;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actransit_main_layout);			
		mAdView = (AdView) findViewById(R.id.adViewAll);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		file_exists=false;
		b_tables_created=false;b_routesonly_created=false;b_routesdirection_created=false; b_routesdirectionstop_created=false;
		b_stopsonly_created=false;b_routeschedule_created=false;b_routescheduledetails_created=false;b_routepath_created=false;
		b_index_created=false; b_places_created=false;data_connection_flag=false;		
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stores 0 under AIRPUSHDISPLAYFLAG on each creation; commit writes it synchronously.
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor ed = p.edit(); 
        ed.putInt("AIRPUSHDISPLAYFLAG", 0);
        ed.commit();
        // Builds the database and feed helpers, then sets data_connection_flag from the network
        // check. If anything throws, the flag keeps the false value set above.
        try
		{
        	dbnew=new SFMuniTransitDbUtilities(this);
        	new SFMuniTransitFeedUtilities(dbnew,gvref);
        	if(!SFMuniTransitFeedUtilities.isNetworkAvailable(this))
        	{
        		data_connection_flag=false;	            	
        	}
        	else
        	{
        		data_connection_flag=true;
        	}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
        
        // openFileInput throws when "first_time" is absent, so the catch marks this as a first
        // run.
        try
	     {
	    	 String FILENAME="first_time";
			 fis=openFileInput(FILENAME);
			 fis.close();
			 file_exists=true;
	     }
	     catch (Exception e) 
	     {
	    	 file_exists=false;
	     }
        
	     if(!file_exists)
		 {
			// showDialog(1) calls onCreateDialog(1) on first use, which assigns progressDialog, so
			// the setProgress call below has a dialog to act on.
			showDialog(1);
			progressDialog.setProgress(0);
			// Polls for the marker files written as each setup stage finishes
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(!b_tables_created)
					{
						try 
						{
							TimeUnit.SECONDS.sleep(10);	
							String FILENAME="tables_created";
							fis=openFileInput(FILENAME);	
							fis.close();
							b_tables_created=true;
						} 
						catch (Exception e) 
						{
							b_tables_created=false;
						}
					}
					// Progress values step by 12 per stage (2, 14, 26 … 86, 98) against the
					// dialog's default maximum of 100.
					progressDialog.setProgress(2);
					while(!b_routesonly_created)
					{
						try 
						{
							TimeUnit.SECONDS.sleep(10);	
							String FILENAME="routesonly_created";
							fis=openFileInput(FILENAME);	
							fis.close();
							b_routesonly_created=true;
						} 
						catch (Exception e) 
						{
							b_routesonly_created=false;
						}
					}
					progressDialog.setProgress(14);
					while(!b_routesdirection_created)
					{
						try 
						{
							TimeUnit.SECONDS.sleep(10);	
							String FILENAME="routesdirection_created";
							fis=openFileInput(FILENAME);	
							fis.close();
							b_routesdirection_created=true;
						} 
						catch (Exception e) 
						{
							b_routesdirection_created=false;
						}
					}
					progressDialog.setProgress(26);
					while(!b_routesdirectionstop_created)
					{
						try 
						{
							TimeUnit.SECONDS.sleep(10);	
							String FILENAME="routesdirectionstop_created";
							fis=openFileInput(FILENAME);	
							fis.close();
							b_routesdirectionstop_created=true;
						} 
						catch (Exception e) 
						{
							b_routesdirectionstop_created=false;
						}
					}
					progressDialog.setProgress(38);
					while(!b_stopsonly_created)
					{
						try 
						{
							TimeUnit.SECONDS.sleep(10);	
							String FILENAME="stopsonly_created";
							fis=openFileInput(FILENAME);		
							fis.close();
							b_stopsonly_created=true;
						} 
						catch (Exception e) 
						{
							b_stopsonly_created=false;
						}
					}
					progressDialog.setProgress(50);
					while(!b_routeschedule_created)
					{
						try 
						{
							TimeUnit.SECONDS.sleep(10);	
							String FILENAME="routeschedule_created";
							fis=openFileInput(FILENAME);	
							fis.close();
							b_routeschedule_created=true;
						} 
						catch (Exception e) 
						{
							b_routeschedule_created=false;
						}
					}
					progressDialog.setProgress(62);
					while(!b_routescheduledetails_created)
					{
						try 
						{
							TimeUnit.SECONDS.sleep(10);	
							String FILENAME="routescheduledetails_created";
							fis=openFileInput(FILENAME);		
							fis.close();
							b_routescheduledetails_created=true;
						} 
						catch (Exception e) 
						{
							b_routescheduledetails_created=false;
						}
					}
					progressDialog.setProgress(74);
					while(!b_routepath_created)
					{
						try 
						{
							TimeUnit.SECONDS.sleep(10);	
							String FILENAME="routepath_created";
							fis=openFileInput(FILENAME);		
							fis.close();
							b_routepath_created=true;
						} 
						catch (Exception e) 
						{
							b_routepath_created=false;
						}
					}
					progressDialog.setProgress(86);
					while(!b_places_created)
					{
						try 
						{
							TimeUnit.SECONDS.sleep(10);	
							String FILENAME="places_created";
							fis=openFileInput(FILENAME);		
							fis.close();
							b_places_created=true;
						} 
						catch (Exception e) 
						{
							b_places_created=false;
						}
					}
					progressDialog.setProgress(98);
					// The index marker is polled every 5 seconds instead of 10.
					while(!b_index_created)
					{
						try 
						{
							TimeUnit.SECONDS.sleep(5);
							String FILENAME="index_created";
							fis=openFileInput(FILENAME);
							fis.close();
							b_index_created=true;
						} 
						catch (Exception e) 
						{
							b_index_created=false;
						}
					}
					progressDialog.setProgress(99);
					// Waits for "first_time" itself, with no sleep between attempts, before
					// filling the bar and dismissing the dialog.
					while(!file_exists)
					{
						try
						{
							String FILENAME="first_time";
							fis=openFileInput(FILENAME);
							fis.close();
							file_exists=true;
						}
						catch (Exception e) 
						{
							file_exists=false;
						}
					}
					progressDialog.setProgress(100);
					progressDialog.dismiss();
				}
			}).start();
		 }
	     // Setting 0 and then testing for 0 means PrepareMessageRoutes runs on every creation. Its
	     // onPostExecute sets the value to 1, which lets the message thread start reading routes.
	     gvref.InitializeMessage=0;
	     if(gvref.InitializeMessage==0)
	    {
	    	PrepareMessageRoutes pmr=new PrepareMessageRoutes(this);
	    	pmr.execute();
	    }
		tvfiller1=(TextView)findViewById(R.id.textViewfiller1); 
		tvfiller1.setText(Html.fromHtml("<u>Message Board</u>"));
		tvfiller=(TextView)findViewById(R.id.textViewfiller2);
		// getBestProvider(criteria, true) only considers enabled providers and returns null when
		// none match. The save-location button checks for that null.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);  
		criteria.setCostAllowed(true);
		ServiceProvider = lm.getBestProvider(criteria, true);
		RateApp=(ImageView)findViewById(R.id.rateimageView); 
		RateApp.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
			             String RatingText = "Thank you for rating the app.\nDo you want to continue ?";
			             AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitMainActivity.this);
			             alertDialog.setTitle("Rate App");
			             alertDialog.setMessage(RatingText);
			             alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			            	public void onClick(DialogInterface dialog, int which) {
			            		// Opens ProjectConstant.App_Link with whatever app handles
			            		// ACTION_VIEW for that URI.
			            		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(ProjectConstant.App_Link));
								startActivity(i);		
			            	         }
			                     });
			             alertDialog.setNegativeButton("No",new DialogInterface.OnClickListener() {
			            	public void onClick(DialogInterface dialog, int which) {
			            		dialog.dismiss();
					               }
			                });
			          alertDialog.create().show();
			        }
			   });
		SaveCurrentLoc=(ImageView)findViewById(R.id.savecurrentlocationView);  
		SaveCurrentLoc.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				 String DisclaimerText = "Application user will have full privileges for saving and managing geo locations of his or her favorite places."
			             		+"Therefore, user will be solely accountable for the confidentiality and maintenance of such data."
			             		+"Under no circumstances, can any third party or the developer, be held responsible for any damage arising out of theft or loss of such geo location data.";
				 // Without a provider no fix can be requested, so only a toast is shown.
				 if(ServiceProvider!=null)
				 {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitMainActivity.this);
				    alertDialog.setTitle("DISCLAIMER:Save Current Location");
				    alertDialog.setMessage(DisclaimerText);
				    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				    	prgdialog=new ProgressDialog(SFMuniTransitMainActivity.this);
				    	prgdialog.setMessage("Acquiring Geo Location..Please Wait");
						prgdialog.show();
				    	// The flag is set before the request so the fix that arrives takes the
				    	// save-favorite branch of the listener.
				    	savefavlocationflag=1;
				    	// A null Looper makes the callback run on the calling thread, which here
				    	// is the UI thread.
				    	lm.requestSingleUpdate(ServiceProvider,locationListener,null);
				              }
				        });
				    alertDialog.create().show();					
				 }
				 else
				 {
					 Toast.makeText(getApplicationContext(), "No services active to acquire geo location", Toast.LENGTH_SHORT).show();
				 }
			}		
	    });
		// Called from onCreate on the UI thread, so this runs at once. It asks for one fix while
		// savefavlocationflag is 0, which stores the bounding box. If ServiceProvider is null the
		// request throws, the exception is printed, and no fix arrives.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try
				{
					lm.requestSingleUpdate(ServiceProvider,locationListener,null);
				}
			    catch (Exception e) 
			    {
			        e.printStackTrace();
			    }
			}     
		});
		// FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, so the
		// repeating alarm is only scheduled when none is registered yet.
		alarmDReminderEvents = (PendingIntent.getBroadcast(this, 0, new Intent("com.solsavel.SFMuniTransitDReminderNotificationReceiver"), PendingIntent.FLAG_NO_CREATE) != null);
        if (!alarmDReminderEvents) 
        {
           AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
           final int alarmType = AlarmManager.RTC_WAKEUP; 
           final long timeOrLengthofWait = 30000L; 
           String ALARM_ACTION="com.solsavel.SFMuniTransitDReminderNotificationReceiver";
           Intent intentToFire = new Intent(ALARM_ACTION);         
           PendingIntent alarmIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intentToFire, 0);
           // With RTC_WAKEUP the trigger time 30000L is 30 s after the epoch, which is already
           // past, so the first broadcast is due at once and repeats every 30 s after that.
           alarmManager.setRepeating(alarmType,30000L, timeOrLengthofWait,alarmIntent);
        }
	}
	/**
	 * Builds dialogs for showDialog. Id 0 gives an empty alert, id 1 gives the horizontal setup
	 * progress bar, and any other id gives null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) 
        {
            case 0:
            	dialog = new AlertDialog.Builder(SFMuniTransitMainActivity.this).create();
                break;
            case 1:
            	progressDialog = new ProgressDialog(this);
                progressDialog.setIcon(R.drawable.ic_bus); 
                progressDialog.setTitle("App set up in progress.Please Wait...");
            	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog = progressDialog;
                break;
            default:
                dialog = null;
        }
        return dialog;
    }
	@Override
    public void onResume() 
	{
		super.onResume();
		mAdView.resume();
		// Marks the message board as ready, so a new thread starts reading routes as soon as
		// file_exists is true.
		gvref.InitializeMessage=1;
		try
		{
			if(updateUIThread!=null)
			{
				updateUIThread.interrupt();
			}	
		}
		catch (Exception e) 
		{
		}
	     // Created on the UI thread, so handleMessage runs there and can safely set tvfiller's
	     // text from the bulletin the worker thread built.
	     @SuppressLint("HandlerLeak") final Handler handler = new Handler() 
	     {
	        @SuppressLint("HandlerLeak")
			@Override
	        public void handleMessage(Message msg) 	
	        {
                try
                {
    				// An empty MessageText leaves the board unchanged. Any exception from the
    				// check is printed and that update is skipped.
    				if(!gvref.MessageText.equalsIgnoreCase("")&&(gvref.MessageText!=null))
    				{
    					SetMessageBody(tvfiller);
    				}
                }
                catch (Exception e) 
                {
                	e.printStackTrace();
                }
	        }
	     };
	     // Keeps going until InitializeMessage reaches 2 or the thread is interrupted. While the
	     // value is 0, or file_exists is false, the loop repeats without reading anything.
	     // Otherwise it opens the database and reads the route cursor.
	     updateUIThread= new Thread(new Runnable() { 
	          public void run() 
	          {
	              while(gvref.InitializeMessage<2&&(!Thread.currentThread().isInterrupted()))
	              {
	            	  if(gvref.InitializeMessage==1)
	            	  {
	            		  if(!Thread.currentThread().isInterrupted() && file_exists)
	            		  {
	            			  SFMuniTransitDbUtilities dbobj = new SFMuniTransitDbUtilities(SFMuniTransitMainActivity.this);
	            			  dbobj.open();
	            			  Cursor curroutes=dbobj.getroutesData(0,null);
	            			  curroutes.moveToFirst();
	            			  // Takes one route every 8 s, reading the route name from column 0
	            			  // and the tag from column 1, then posts an update. With 50 routes a
	            			  // full pass takes about 400 s before the outer loop reopens the
	            			  // database and starts again.
	            			  for(int i=0;i<curroutes.getCount();i++)
	            			  {
		            			  try 
		            			  {
									TimeUnit.SECONDS.sleep(8);
			            			RouteTag=curroutes.getString(1);
			            			RouteName=curroutes.getString(0);
			            			PrepareMessageBody(); 	              	    
			            			if(!Thread.currentThread().isInterrupted())
				              	    {
				        	        	handler.sendEmptyMessage(0);
				              	    }
			            			curroutes.moveToNext();
								} 
		            			catch (InterruptedException e) 
		            			{
									dbobj.close();
									e.printStackTrace();
									Thread.currentThread().interrupt();
								}
	            			  }
	            			  curroutes.close();
	            			  dbobj.close();
	            		  }	            			  
	            	  }
	              }
	              // Drops any queued update so the board is not changed after the thread ends.
	              handler.removeCallbacksAndMessages(null);
	          }
	      });
        updateUIThread.start();
}
@Override
public void onPause() 
{
	mAdView.pause();
   super.onPause();
   // Stops any pending single-fix request. onResume does not request a new fix.
   lm.removeUpdates(locationListener);
   try
   {
	   if(updateUIThread!=null)
	   {
		   updateUIThread.interrupt();
	   }	
   }
   catch (Exception e) 
   {
	 
   }
} 
@Override 
public void onDestroy() 
{
	mAdView.destroy();
   super.onDestroy();
   lm.removeUpdates(locationListener);
   // 2 ends the message thread's outer loop even if the interrupt is missed.
   gvref.InitializeMessage=2;
   try
   {
	   if(updateUIThread!=null)
	   {
		   updateUIThread.interrupt();
	   }	
   }
   catch (Exception e) 
   {
	 
   }
   finish();
}
@Override 
public void onStop() 
{
   super.onStop();
   lm.removeUpdates(locationListener);
   // onResume sets this back to 1 when the activity returns, and it then starts a fresh thread.
   gvref.InitializeMessage=2;
   try
   {
	   if(updateUIThread!=null)
	   {
		   updateUIThread.interrupt();
	   }	
   }
   catch (Exception e) 
   {
	 
   }
}
/**
 * The screen is locked to portrait in onCreate, so only the default handling is needed here.
 */
@Override
public void onConfigurationChanged(Configuration newConfig) 
{
    super.onConfigurationChanged(newConfig);
}
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	// API 11 and above get a single action-bar icon that toggles the menu fragment; older versions
	// inflate the XML option menu.
	if(android.os.Build.VERSION.SDK_INT>10)
	{
		CreateMenu(menu);
	}
	else
	{
		MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.actransit_menu, menu);
	}
	return true;
}
private void CreateMenu(Menu menu) { 

	// Item id 0 is the only item, so MenuChoice does not check its id on this path.
	MenuItem mnu_icon = menu.add(0, 0, 0, "Menu_Icon");
	{          
		mnu_icon.setIcon(R.drawable.menuicon);
		mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	} 
}  
@Override
public boolean onOptionsItemSelected(MenuItem item) { 
		return MenuChoice(item);
} 

/**
 * Returns true in every case except an unknown item id on the older-API path.
 */
private boolean MenuChoice(MenuItem item) { 
	if(android.os.Build.VERSION.SDK_INT>10)
	{
		FragmentManager fragmentManager;
	    // When no fragment with this tag is attached, findFragmentByTag returns null. The
	    // isVisible call then throws, and the catch branch adds a new fragment. The first tap
	    // therefore opens the menu, and a tap while it is visible removes it.
	    SFMuniTransitMenuFragmentActivity menufragment = (SFMuniTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
	    try
	    {
	        if(menufragment.isVisible())
	        {
	        	fragmentManager = getFragmentManager();
	        	FragmentTransaction ft = fragmentManager.beginTransaction();
	        	ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
	        	ft.remove(menufragment);
	        	ft.commit();  
	        }  
	        else
	        {
	        	fragmentManager = getFragmentManager();
	        	FragmentTransaction ft = fragmentManager.beginTransaction();
	        	ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
	        	SFMuniTransitMenuFragmentActivity menufragmt=new SFMuniTransitMenuFragmentActivity();
	        	ft.add(android.R.id.content,menufragmt, "MENU_FRAGMENT");
	        	ft.commit();
	        }
	    }
	    catch (Exception e) 
	    {
	    	fragmentManager = getFragmentManager();
        	FragmentTransaction ft = fragmentManager.beginTransaction();
        	ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        	SFMuniTransitMenuFragmentActivity menufragmt=new SFMuniTransitMenuFragmentActivity();
        	ft.add(android.R.id.content,menufragmt, "MENU_FRAGMENT");
        	ft.commit(); 
		}
	}
	else
	{
		// Uses the network state recorded once in onCreate; it is not checked again here.
		if(data_connection_flag)
	        {
	        	switch (item.getItemId()) 
	        	{
	        		case R.id.rtarrivals:
	        			// The route-based items share PrepareRouteData and differ only in
	        			// ActivityFlag, which its onPostExecute reads to choose the screen.
	        			ActivityFlag=2;
	        			PrepareRouteData prdd=new PrepareRouteData(this);
	        			prdd.execute();
	        			return true; 
	        		case R.id.managefavorites:
	        			 Intent i = new Intent("com.solsavel.SFMuniTransitManageFavoriteLocationsActivity");
	        			 startActivity(i);
	        			 finish();
	        		  	 return true;
	        		// Unlike the other launches, this one does not call finish, so the main screen
	        		// stays underneath the map.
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
	        		case R.id.exit:  
	        			// Sends the user to the home screen, finishes this activity and ends the
	        			// process.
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
	        	String ConnectivityText = "Please enable data or WiFi connection for proper functionality of this app";
	        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(SFMuniTransitMainActivity.this);
	             alertDialog.setTitle("Connectivity");
	             alertDialog.setMessage(ConnectivityText);
	             alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            	 public void onClick(DialogInterface dialog, int which) {
	            		 dialog.dismiss();
	            	}
	            });
	             alertDialog.create().show();	        	
	        }		
	}	
	return true; 
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event)  {
    // Back is consumed, so this screen cannot be left with the back key. The menu's exit item is
    // the way out.
    if (keyCode == KeyEvent.KEYCODE_BACK )
    {
    	return true;
    }
    return super.onKeyDown(keyCode, event);
}
/**
 * Runs on the message thread. MessagesRoutesWrapper(RouteTag) is called, then the results are read
 * back from gvref. For example, route "N" with message "X" and two stops A and B gives "Route Name
 * : N\n\nX\n\nAffected Stops : \n\nA\nB\n". The stop section is added only when
 * MessagesStopsListCount is positive.
 */
public void PrepareMessageBody()
{
	try
	{
		String StopsList="";
		dbnew=new SFMuniTransitDbUtilities(this);
		SFMuniTransitFeedUtilities proutefeedobj=new SFMuniTransitFeedUtilities(dbnew,gvref);
		proutefeedobj.MessagesRoutesWrapper(RouteTag);
		for(int i=0;i<gvref.messagestopslist.size();i++)
		{
			StopsList+=gvref.messagestopslist.get(i)+"\n";
		}
		BulletinBody="Route Name : "+RouteName+"\n\n"+gvref.MessageText;
		if(gvref.MessagesStopsListCount>0)
		{
			BulletinBody+="\n\n"+"Affected Stops : "+"\n\n"+StopsList;
		}
	}
	catch (Exception e) 
	{
		e.printStackTrace();
	}
}
/**
 * Called on the UI thread by the handler in onResume. It shows whatever BulletinBody holds at that
 * moment.
 */
public void SetMessageBody(TextView tv)
{
	try
	{
		tv.setText(BulletinBody);
	}

	catch (Exception e) 
	{
		e.printStackTrace();
	}
   
}
/**
 * Rebuilds the database and feed helpers off the UI thread. Its only visible effect is setting
 * InitializeMessage to 1 when it finishes.
 */
private class PrepareMessageRoutes extends AsyncTask<Void, Object, String>
{
    private String task = "Success";
    private SFMuniTransitMainActivity activityref;

    public PrepareMessageRoutes(SFMuniTransitMainActivity activityref) 
    {
        this.activityref = activityref;
    }
    @Override
    protected void onPreExecute() 
    {
    }	    	            
    @Override 
    protected String doInBackground(Void... params) 
    {
        try
		{
    		try 
            {
            	// Errors are printed and swallowed, so onPostExecute runs and sets the flag
            	// whether or not this succeeds.
            	dbnew=new SFMuniTransitDbUtilities(SFMuniTransitMainActivity.this);
            	new SFMuniTransitFeedUtilities(dbnew,gvref);
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
			}    		
		}
		catch (Throwable e) 
		{}
	  	      
        return task;
    }
    @Override 
    protected void onProgressUpdate(Object... params) {
    }
    @Override
    protected void onPostExecute(String result) 
    { 
    	gvref.InitializeMessage=1;  
    }
}

/**
 * Shows a loading dialog, rebuilds the helpers in the background, then opens the screen chosen by
 * ActivityFlag and finishes this activity.
 */
private class PrepareRouteData  extends AsyncTask<Void, Object, String>
{
    private String task = "Success";
    private SFMuniTransitMainActivity activityref;

    public PrepareRouteData(SFMuniTransitMainActivity activityref) 
    {
        this.activityref = activityref;
    }
    @Override
    protected void onPreExecute() 
    {
         this.activityref.dialog = new ProgressDialog(activityref);
	     this.activityref.dialog.setMessage("Loading Route List..Please Wait");
	     this.activityref.dialog.show();
    } 
         
    @Override 
    protected String doInBackground(Void... params) 
    {
        try
		{
    		try 
            {
            	dbnew=new SFMuniTransitDbUtilities(SFMuniTransitMainActivity.this);
            	new SFMuniTransitFeedUtilities(dbnew,gvref);
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
			}    		
		}
		catch (Throwable e) 
		{}
	  	      
        return task;
    }
    @Override 
    protected void onProgressUpdate(Object... params) {
    }
    @Override
    protected void onPostExecute(String result) 
    { 
    	// The dialog is built in onPreExecute, so it is not null here.
    	if(activityref.dialog.isShowing())
    	{  
    		activityref.dialog.dismiss(); 
        } 
		if(data_connection_flag)
        {
			// An ActivityFlag other than 0, 1 or 2 dismisses the dialog without opening anything.
			if(ActivityFlag==0)
			{
				  Intent i = new Intent("com.solsavel.SFMuniTransitRouteSelectionActivity");
		          startActivity(i);
		          finish();
			}
			else if(ActivityFlag==1)
			{
				Intent i = new Intent("com.solsavel.SFMuniTransitVehicleTrackActivity");
		        startActivity(i);
		        finish();
			}
			else if(ActivityFlag==2)
			{
				Intent i = new Intent("com.solsavel.SFMuniTransitRealTimeBrowseByRouteStopActivity");
		        startActivity(i);
		        finish();
			}
        }
        else
        {
        	String ConnectivityText = "Please enable data or WiFi connection for proper functionality of this app";
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityref);
             alertDialog.setTitle("Connectivity");
             alertDialog.setMessage(ConnectivityText);
             alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	         dialog.dismiss();                     
                     }
              });
             alertDialog.create().show();	
        }	
    }
}
/**
 * Receives the single fixes requested in onCreate and by the save-location button;
 * savefavlocationflag decides what is done with each one.
 */
private class MyLocationListener implements LocationListener 
{
	@Override
	public void onLocationChanged(Location loc) 
	{
		 if(loc!=null)
		 {
			 try
			 {
				 // Computes points radial_map_distance away from the fix to the north, south, east
				 // and west using destlocation. It stores them, together with the fix itself, in
				 // default shared preferences for other screens to read.
				 if(savefavlocationflag==0)
				 {
					 new SFMuniTransitFeedUtilities(dbnew,gvref);
					 favlatitude=(float)loc.getLatitude();                
					 favlongitude=(float)loc.getLongitude();
					 // destlocation is called with radial_map_distance at bearings 0, 180, 90 and 270
					 // degrees. The results become LATMAX, LATMIN, LONMAX and LONMIN around the
					 // current fix.
					 latmax=SFMuniTransitFeedUtilities.destlocation(favlatitude, favlongitude, ProjectConstant.radial_map_distance, 0.0, "LAT");
				     latmin=SFMuniTransitFeedUtilities.destlocation(favlatitude, favlongitude, ProjectConstant.radial_map_distance, 180.0, "LAT");
				     lonmax=SFMuniTransitFeedUtilities.destlocation(favlatitude, favlongitude, ProjectConstant.radial_map_distance, 90.0, "LON");
				     lonmin=SFMuniTransitFeedUtilities.destlocation(favlatitude, favlongitude, ProjectConstant.radial_map_distance, 270.0, "LON");
				     SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				     SharedPreferences.Editor ed = p.edit(); 
				     ed.putFloat("CURRENTLAT", favlatitude);
				     ed.putFloat("CURRENTLON", favlongitude);
				     ed.putFloat("LATMAX", latmax); 
			         ed.putFloat("LATMIN", latmin);
			         ed.putFloat("LONMAX", lonmax);
			         ed.putFloat("LONMIN", lonmin);
				     ed.commit();
				 }
				 else
				 {
					 // The save request's progress dialog is closed before the result is checked,
					 // so it disappears whether or not the fix is usable.
					 if(prgdialog.isShowing())
					 {
						 prgdialog.dismiss();
					 }
					 favlatitude=(float)loc.getLatitude();
					 favlongitude=(float)loc.getLongitude();
					 // A fix of exactly 0, 0 is treated as a failed fix and is not saved.
					 if((favlatitude==0)&&(favlongitude==0))
					 {
						  Toast.makeText(getApplicationContext(), "Could not acquire geo location.Position cannot be saved.", Toast.LENGTH_LONG).show();
					 }
					 else
					 {
						 // Hands the coordinates to the save activity as float extras without
						 // finishing this screen.
						 Intent i=new Intent("com.solsavel.SFMuniTransitSaveFavoriteLocationActivity");
						 i.putExtra("FavoriteLatitude",favlatitude); 
						 i.putExtra("FavoriteLongitude",favlongitude);
						 startActivity(i);
					 }
				 }
			 }
			 catch (Exception e) 
			 {
				 e.printStackTrace();
			}
		 }
	}
	
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
}
